/*
 * Shared helpers that the app's screens create with "new" to read and default stored settings,
 * build page counts, pick density-specific image paths, clean text from the database, and track
 * whether settings changed since they were last applied. The current settings live in the private
 * "SETTING" preferences file, and the getters write a default back when a value is missing. The
 * "latest" values live in the default shared preferences: a caller checks for a change with one
 * method and then records the new value with the matching setter. A static window reference and a
 * static cached password are shared by every instance, so touch blocking only works after
 * setMainWindow has been called.
 */
package branolor.isd.sop.govbookstore.other;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import branolor.isd.sop.govbookstore.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class Common extends Activity{
	
	/**
	 * Static, so a window stored through any instance is seen by every other instance; it stays
	 * null until setMainWindow is called.
	 */
	public static Window mainWindow;
	
	/**
	 * Static cache for checkPassword; it is filled from the raw resource the first time it is
	 * empty or null.
	 */
	public static String aDefaultPassword;
	
	/**
	 * Keys beginning with "setting" are used in the private "SETTING" preferences file.
	 */
	public static final String CURRENT_LANG = "settingLang";
	
	public static final String CURRENT_PASSWORD = "settingPassword";
	
	public static final String CURRENT_FONTSIZE = "settingFontSize";
	
	public static final String CURRENT_FILTERBYENG = "settingFilterByEng";
	
	/**
	 * Keys beginning with "latest" are used in the default shared preferences, not in the
	 * "SETTING" file.
	 */
	public static final String LATEST_LANG = "latestLang";
	
	public static final String LATEST_FONTSIZE = "latestFontSize";
	
	public static final String LATEST_FILTERBYENG = "latestFilterByEng";
	
	/**
	 * Density codes that getDeviceDensity returns and getImagePath compares against.
	 */
	private final String sizeSmall = "S";
	private final String sizeMedium = "M";
	private final String sizeLarge = "L";
    
    /**
     * Holds the value read from storage by the last setLatestLang or checkLatestLangChange call,
     * which is the stored value, not the argument passed in.
     */
    public String latestLang = "";
    
    public String DEFAULTLANG = "en";
    
    /**
     * Kept as text and parsed with Float.parseFloat wherever a numeric font size is needed, giving
     * 16.0.
     */
    public String DEFAULTFONTSIZE = "16";

    public String DEFAULTFILTERBYENGON = "on";

    public String DEFAULTFILTERBYENGOFF = "off";
    
    public String DEFAULTPASSWORD = "";
    
    public Boolean latestFilterByEng;
    
    public float latestFontSize;
    
    private String KEY_SEED = "KEY_SEED_PLACEHOLDER";
    
	/**************************************
	 Function Name : checkLanguage(Context)
	 Modification : create checkLanguage function to get setting page language
	***************************************/	
	public String checkLanguage(Context context){
		SharedPreferences sharedPref;
		String lang = "";
		SharedPreferences.Editor editor;
		try{
			// MODE_PRIVATE is inherited from Context through Activity.
			sharedPref = context.getSharedPreferences("SETTING", MODE_PRIVATE);
			editor = sharedPref.edit();

			lang = sharedPref.getString(CURRENT_LANG, "");
			// A missing key returns the "" default, so a first run writes "en" to storage with a
			// synchronous commit and returns it.
			if("".equals(lang) || lang==null){
				editor.putString(CURRENT_LANG, DEFAULTLANG);
				editor.commit();
				lang = DEFAULTLANG;
			}
		} catch (Exception e){
			Log.d("Exception Occur: ", "" + e);
			// On any failure the default is returned without being stored.
			lang = DEFAULTLANG;
		}
		
		return lang;
	
	}
	
	/**************************************
	 Function Name : changeBannerLanguage(ImageView, String)
	 Modification : Set Banner Language
	***************************************/	
	public void changeBannerLanguage(ImageView banner, String language){
		// Any language other than "en" or "zh" leaves the current image unchanged; a null language
		// throws.
		if(language.equals("en")){
			banner.setImageResource(R.drawable.banner1);
		}else if(language.equals("zh")){
			banner.setImageResource(R.drawable.banner2);
		}
	}
	
	/**************************************
	 Function Name : getPageNumber(String)
	 Modification : Get the number per page, default is 1
	***************************************/	
	public int getPageNumber(String numberPerPageString){
		int numberPerPage = 1;
		// Input that cannot be parsed, including null, falls back to 1; a parsed value such as "0"
		// or "-3" is returned unchanged.
		try{
			numberPerPage = Integer.parseInt(numberPerPageString);
		}catch (Exception e){
		}
		return numberPerPage;
	}
	
	/**************************************
	 Function Name : closeDatabase(SQLiteDatabase)
	 Modification : Close the database
	***************************************/	
	public void closeDatabase(SQLiteDatabase db){
		if(db != null){
			db.close();
		}
	}
	
    /**************************************
    Function Name : showfontsize(Context)
    Modification : Get the setting font size, store the default one if not set
   ***************************************/
	public float showfontsize(Context context){
		SharedPreferences sharedPref;
		float fontsize = 0;
		float showSize = 0;
		SharedPreferences.Editor editor;
		try{
			sharedPref = context.getSharedPreferences("SETTING", MODE_PRIVATE);
			editor = sharedPref.edit();
			
			// A stored size of 0 is treated as "not set", so 16 is written back and returned.
			fontsize = sharedPref.getFloat(CURRENT_FONTSIZE, 0);
			if (fontsize == 0){
				editor.putFloat(CURRENT_FONTSIZE, Float.parseFloat(DEFAULTFONTSIZE));
				editor.commit();
				
				showSize = Float.parseFloat(DEFAULTFONTSIZE);
			}else{
				showSize = fontsize;
			}
		}catch (Exception e){
			Log.d("Exception Occur: ", "" + e);
			showSize = Float.parseFloat(DEFAULTFONTSIZE);
		}
		return showSize;
	}
	
	/**************************************
    Function Name : showDefaultfontsize()
    Modification : Get the default font size
   ***************************************/
	public float showDefaultfontsize(){
		return Float.parseFloat(DEFAULTFONTSIZE);
	}
	
	/**************************************
	 Function Name : getTotalPage(String)
	 Modification : Get the total of page
	***************************************/	
	public int getTotalPage(String totalCountString, int firstPageRecordCount){
		int totalCount = 0;
		int totalPage = 0;
		try{
			totalCount = Integer.parseInt(totalCountString);
		}catch (Exception e){
		}
		// The quotient keeps the dividend's scale of 0 and rounds up, so 25 records at 10 per page
		// give 2.5, which becomes 3 pages. A divisor of 0 throws ArithmeticException, which is
		// caught, so the method returns 0; an unparsable count also yields 0 pages.
		try {
			BigDecimal bTotalCount = new BigDecimal(totalCount);
			BigDecimal bPageNumber = new BigDecimal(firstPageRecordCount);
			BigDecimal bTotalPage = bTotalCount.divide(bPageNumber, BigDecimal.ROUND_CEILING);
			totalPage = bTotalPage.intValue();
		}catch(Exception e){
		}
		return totalPage;
	}
	
	
    /**************************************
    Function Name : showFilter_by_english
    Modification : showfilterby english status
   ***************************************/
	public boolean showFilter_by_english(Context context){
		SharedPreferences sharedPref;
		SharedPreferences.Editor editor;
		String filterByEngStatus = "";
		boolean resultStatus = false;
		
		try{
			sharedPref = context.getSharedPreferences("SETTING", MODE_PRIVATE);
			editor = sharedPref.edit();
			
			// A missing value is stored as "off". Any stored text other than "on" or "off" gives
			// false, as does an exception.
			filterByEngStatus = sharedPref.getString(CURRENT_FILTERBYENG, "");

			if("".equals(filterByEngStatus) || filterByEngStatus == null){
				editor.putString(CURRENT_FILTERBYENG, DEFAULTFILTERBYENGOFF);
				editor.commit();
				
				filterByEngStatus = DEFAULTFILTERBYENGOFF;
			}
		
			if(filterByEngStatus.equals("on")){
				resultStatus = true;
			}else if(filterByEngStatus.equals("off")){
				resultStatus = false;
			}
			
		} catch (Exception e){
			Log.d("Exception Occur: ", "" + e);
		}
		
		return resultStatus;
	}
	
	
    /**************************************
    Function Name : getDeviceDensity(Context)
    Modification : Get the device density
   ***************************************/	
	public String getDeviceDensity(Context context){
		String deviceDensity = "";
		DisplayMetrics metrics= context.getResources().getDisplayMetrics();
		// Mapped with the platform thresholds: up to 120 dpi gives "S", up to 160 gives "M", and
		// anything above gives "L". For example, 240 or 480 dpi both give "L".
		int density = metrics.densityDpi;
		// low density
		if(density <= DisplayMetrics.DENSITY_LOW){
			deviceDensity = sizeSmall;
			// medium density
		}else if(density <= DisplayMetrics.DENSITY_MEDIUM){
			deviceDensity = sizeMedium;
			// high density
		}else if(density <= DisplayMetrics.DENSITY_HIGH){
			deviceDensity = sizeLarge;
			// XHIGH density
		}else if(density <= DisplayMetrics.DENSITY_XHIGH){
			deviceDensity = sizeLarge;
			// XXHIGH density and above
		}else{
			deviceDensity = sizeLarge;
		}
		if("".equals(deviceDensity) || deviceDensity == null){
			deviceDensity = sizeSmall;
		}

		
		return deviceDensity;
	}
	
    /**************************************
    Function Name : getImagePath(String, String, String, String)
    Modification : Get the image path (baseon the device density)
   ***************************************/
	public String getImagePath(String deviceDensity, String imagePathSmall, String imagePathMedium, String imagePathLarge){
		// Uses the path for the requested density when it is non-empty. Otherwise it falls back to
		// the first non-empty path in small, medium, large order, and to "" when all three are
		// empty. For example, density "L" with an empty large path and a small path "a.png"
		// returns "a.png". deviceDensity must not be null.
		String imagePath = "";
		String defaultImagePath = "";
		
		if(!"".equals(imagePathSmall) && imagePathSmall != null){
			defaultImagePath = imagePathSmall;
		}else if(!"".equals(imagePathMedium) && imagePathMedium != null){
			defaultImagePath = imagePathMedium;
		}else if(!"".equals(imagePathLarge) && imagePathLarge != null){
			defaultImagePath = imagePathLarge;
		}else{
			defaultImagePath = "";
		}
		
		if(deviceDensity.equals(sizeSmall)){
			if(!"".equals(imagePathSmall) && imagePathSmall != null){
				imagePath = imagePathSmall;
			}else{
				imagePath = defaultImagePath;
			}
		}else if(deviceDensity.equals(sizeMedium)){
			if(!"".equals(imagePathMedium) && imagePathMedium != null){
				imagePath = imagePathMedium;
			}else{
				imagePath = defaultImagePath;
			}
		}else if(deviceDensity.equals(sizeLarge)){
			if(!"".equals(imagePathLarge) && imagePathLarge != null){
				imagePath = imagePathLarge;
			}else{
				imagePath = defaultImagePath;
			}
		}else{
			imagePath = defaultImagePath;
		}
		
		return imagePath;
	}
	
    /**************************************
    Function Name : escapeHTML(String)
    Modification : Escape the db HTML content to native Android
   ***************************************/
	public String escapeHTML(String dbContent)
	{
		// The first fromHtml pass turns markup and entities into plain text. The trimmed text is
		// then entity-escaped so the second pass reads it as literal text. For example,
		// "&lt;b&gt;" becomes "<b>", is escaped back to "&lt;b&gt;", and comes out as the text
		// "<b>" instead of being read as a bold tag.
		Spanned spannedResult = Html.fromHtml(dbContent);
		String result = spannedResult.toString();
		result = result.trim();
		result = StringEscapeUtils.escapeHtml4(result);
		spannedResult = Html.fromHtml(result);
		result = spannedResult.toString();
		return result;
	}
   
    /**************************************
    Function Name : escapeCharacter(String)
    Modification : Escape character
   ***************************************/
	public String escapeCharacter(String content)
	{
		// Trimming comes first so leading and trailing whitespace does not turn into "+". XML
		// escaping happens before the replacement, so "Tom & Jerry" becomes "Tom+&amp;+Jerry".
		// Each whitespace character becomes its own "+".
		content = content.trim();
		content = StringEscapeUtils.escapeXml(content);
		content = content.replaceAll("\\s","+");
        return content;
	}
	
	
    /**************************************
    Function Name : setLatestLang(Context, String, boolean)
    Modification : Set Latest Language from setting
   ***************************************/	
	public void setLatestLang(Context context, String latestLang, boolean updateInc){
		SharedPreferences sharedPref;
		SharedPreferences.Editor editor;
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// The field receives the previously stored value before any write, so after the call it
		// still holds the old language.
		this.latestLang = sharedPref.getString(LATEST_LANG, "");
		
		editor = sharedPref.edit();
		// When updateInc is false the method only refreshes the field and writes nothing.
		if(updateInc){
			editor.putString(LATEST_LANG, latestLang);
			editor.commit();
		}

	}
	
    /**************************************
    Function Name : checkLatestLangChange(Context, String)
    Modification : Check the language changed status 
   ***************************************/	
	public boolean checkLatestLangChange(Context context, String latestLang){
		boolean isChanged = true;
		SharedPreferences sharedPref;
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored default is "", so the first check with any non-empty language reports a
		// change.
		this.latestLang = sharedPref.getString(LATEST_LANG, "");
		if(this.latestLang.equals(latestLang)){
			isChanged = false;
		}

		return isChanged;
	}

	
    /**************************************
    Function Name : getIdArrayList(ArrayList<HashMap<String, String>>)
    Modification : Get All Id List
   ***************************************/	
	public ArrayList<String> getIdArrayList(ArrayList<HashMap<String, String>> initData){
		ArrayList<String> allId = new ArrayList<String>();
    	// Keeps one entry per row in order, including null where a row has no "id" key, so indexes
    	// line up with initData.
    	for(int i = 0 ; i < initData.size() ; i++){
    		String id = initData.get(i).get("id");
    		allId.add(id);
    	}
		return allId;
    	
    }
    
    /**************************************
    Function Name : getSubCodeArrayList(ArrayList<HashMap<String, String>>)
    Modification : Get All subCode List
   ***************************************/
	public ArrayList<String> getSubCodeArrayList(ArrayList<HashMap<String, String>> initData){
		ArrayList<String> allsubCode = new ArrayList<String>();
    	// As in getIdArrayList, rows without "subCode" contribute null, so positions match the
    	// input rows.
    	for(int i = 0 ; i < initData.size() ; i++){
    		String subCode = initData.get(i).get("subCode");
    		allsubCode.add(subCode);
    	}
		return allsubCode;
    	
    }

    /**************************************
    Function Name : checkLatestFilterByEngChange(Context, Boolean)
    Modification : Check latestFilterByEng changed or not
   ***************************************/	
	public boolean checkLatestFilterByEngChange(Context context, Boolean latestFilterByEng){
		boolean isChanged = true;
		SharedPreferences sharedPref;
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as false. Passing null compares unequal, so it is reported as
		// changed.
		this.latestFilterByEng = sharedPref.getBoolean(LATEST_FILTERBYENG, false);
		if(this.latestFilterByEng.equals(latestFilterByEng)){
			isChanged = false;
		}

		return isChanged;
	}
	
    /**************************************
    Function Name : setLatestFilterByEng(Context, Boolean, boolean)
    Modification : set latestFilterByEng
   ***************************************/	
	public void setLatestFilterByEng(Context context, Boolean latestFilterByEng, boolean updateInc){
		SharedPreferences sharedPref;
		SharedPreferences.Editor editor;
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// As with setLatestLang, the field gets the old stored flag; the argument is written only
		// when updateInc is true.
		this.latestFilterByEng = sharedPref.getBoolean(LATEST_FILTERBYENG, false);
		
		editor = sharedPref.edit();
		if(updateInc){
			editor.putBoolean(LATEST_FILTERBYENG, latestFilterByEng);
			editor.commit();
		}

	}
	
    /**************************************
    Function Name : checkLatestFontSizeChange(Context, float)
    Modification : check latestFontSize changed or not
   ***************************************/	
	public boolean checkLatestFontSizeChange(Context context, float latestFontSize){
		boolean isChanged = true;
		SharedPreferences sharedPref;
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as 0. The comparison is an exact float match, so 16.0 against a
		// stored 16.0 reports no change, while any nonzero size on a first run reports a change.
		this.latestFontSize = sharedPref.getFloat(LATEST_FONTSIZE, 0);
		if(this.latestFontSize == latestFontSize){
			isChanged = false;
		}

		return isChanged;
	}
	
	
    /**************************************
    Function Name : setLatestFontSize(Context, float, boolean)
    Modification : set latestFontSize
   ***************************************/	
	public void setLatestFontSize(Context context, float latestFontSize, boolean updateInc){
		SharedPreferences sharedPref;
		SharedPreferences.Editor editor;
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// The field keeps the previously stored size; the new size is committed only when
		// updateInc is true.
		this.latestFontSize = sharedPref.getFloat(LATEST_FONTSIZE, 0);
		
		editor = sharedPref.edit();
		if(updateInc){
			editor.putFloat(LATEST_FONTSIZE, latestFontSize);
			editor.commit();
		}
	}
	
	
    /**************************************
    Function Name : setMainWindow(Window)
    Modification : set current Window
   ***************************************/	
	public void setMainWindow(Window mainWindow){
		// Written to the static field, so the window becomes visible to every Common instance.
		Common.mainWindow = mainWindow;
	}
	
	
    /**************************************
    Function Name : getMainWindow
    Modification : get current Window
   ***************************************/		
	public Window getMainWindow(){
		return mainWindow;
	}
	
	
    /**************************************
    Function Name : disableTouchOnScreen
    Modification : Disable the Widget touch event
   ***************************************/	
	public void disableTouchOnScreen(){
		// FLAG_NOT_TOUCHABLE stops the window from receiving touch events until
		// enableTouchOnScreen clears it. A NullPointerException is thrown if no window has been
		// set.
		getMainWindow().addFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
	}
	
    /**************************************
    Function Name : enableTouchOnScreen
    Modification : enable the Widget touch event
   ***************************************/	
	public void enableTouchOnScreen(){
		getMainWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
	}
	
    /**************************************
    Function Name : getServerKey
    Modification : read Server Key
   ***************************************/	
	public String getServerKey() {
		String serverKey = "";
		try {
			String filename="res/raw/server_key";
			int num;

			// Loads the file through the class loader as a classpath resource, not through
			// Android's Resources. It reads 1024-character chunks of UTF-8 into a StringWriter and
			// returns "" if the resource is absent or reading fails.
			ClassLoader cl = this.getClass().getClassLoader();
			InputStream inputStream = cl.getResourceAsStream(filename);

			if (inputStream != null) {
				Writer writer = new StringWriter();
				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8192);
					while ((num = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, num);
					}
				} finally {
					inputStream.close();
				}

				serverKey = writer.toString();
			}
		}catch (Exception e){
    		Log.d("Exception serverKey", "" + e);
    	}
	
		return serverKey;
	}
	/**************************************
    Function Name : getServerPassword
    Modification : read Server Password
   ***************************************/	
	public String getServerPassword() {
		String serverPassword = "";
		try {
			String filename="res/raw/server_common_key";
			int num;

			// Same read loop as getServerKey but for a different resource; a missing resource or
			// any error yields "".
			ClassLoader cl = this.getClass().getClassLoader();
			InputStream inputStream = cl.getResourceAsStream(filename);

			if (inputStream != null) {
				Writer writer = new StringWriter();
				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8192);
					while ((num = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, num);
					}
				} finally {
					inputStream.close();
				}

				serverPassword = writer.toString();
			}
		}catch (Exception e){
    		Log.d("Exception serverPassword", "" + e);
    	}
	
		return serverPassword;
	}
	
	/**************************************
	 Function Name : checkPassword()
	 Modification : Get the cached default password, load it if not set
	***************************************/	
	public String checkPassword(){
		String password = "";
		try{
			password = aDefaultPassword;
			// "".equals(null) is false, so the null check still catches an unset cache. The
			// resource is read twice on the first load, once for the cache and once for the return
			// value. If it reads as "", the cache stays empty and the resource is read again on
			// the next call.
			if("".equals(password) || password==null){
				aDefaultPassword = getDefaultPassword();
				password = getDefaultPassword();
			}
		} catch (Exception e){
			Log.d("Exception Occur: ", "" + e);
			password = getDefaultPassword();
		}
		
		return password;
	}

	
	
	/**************************************
    Function Name : getDefaultPassword
    Modification : Get Default Password
   ***************************************/	
	public String getDefaultPassword(){
		String password = "";
		try{
			// getServerPassword already catches its own exceptions, so this normally returns
			// whatever that method returned, including "".
			password = getServerPassword();
		}catch(Exception e){
			
		}
		return password;
	}	
}
