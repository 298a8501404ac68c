/*
 * Shows a list of important notices fetched as XML from the app's server. onCreate sizes the
 * header banner to a tenth of the screen height, picks the title and request URL by the language
 * Common reports, then downloads and parses the XML. Each notice element becomes a one-entry map
 * under the key "notice", and the list of maps feeds ImportantNoticesAdapter. Any failure in
 * fetching or parsing ends in loadWithError, which shows a short toast and leaves the list without
 * an adapter.
 */
package branolor.isd.sop.govbookstore.information_and_setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.adapter.ImportantNoticesAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImportantNotices extends Activity {
	// XML node keys
	static final String XMLName= ".xml";
	/**
	 * Endpoint path appended to the app_url string resource; the query string is added per
	 * language in onCreate.
	 */
	static final String INDEXXMLName= "xmlSob0101.do";
	/**
	 * Serves both as the tag name searched for in the XML and as the map key each list row is
	 * stored under.
	 */
	public static final String KEY_NOTICE = "notice"; // parent node
	
	// set global variable
	private TextView important_notices_title_TextView;
	private ListView Important_notices_infoListView;
	
	// parseXml setting
	public static ArrayList<HashMap<String,String>> globalMenuItems = new ArrayList<HashMap<String,String>>();
	
	// Set global variable
	private String URL="";
	private String currentUrl;
	// adapter setting
	 ImportantNoticesAdapter importantNoticesAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.important_notices);
		
		URL = getString(R.string.app_url);
		
		// Declare Display Metrics
		DisplayMetrics aDisplaymetrics=new DisplayMetrics();
		// Initialize aDisplaymetrics with default display metrics associated with this object
		this.getWindowManager().getDefaultDisplay().getMetrics(aDisplaymetrics);		
		// Get display height
		int aDeviceHeight = aDisplaymetrics.heightPixels;
		// Declare adjusted layout height
		float adjustedRelativeLayoutHeight = 0;
		// Set adjusted layout height according to device height
		adjustedRelativeLayoutHeight = (aDeviceHeight * 10) / 100;
		
		// The height above is computed in integer arithmetic before the float store, so it
		// truncates: 1925 px gives 19250 / 100 = 192 px for the header.
		RelativeLayout bannerRelativeLayout = (RelativeLayout)findViewById(R.id.header);    
	    bannerRelativeLayout.getLayoutParams().height = (int)adjustedRelativeLayoutHeight;
	    Common common = new Common();
	    String language = common.checkLanguage(this);
	    ImageView banner = (ImageView) findViewById(R.id.banner1); 
	    common.changeBannerLanguage(banner, language);
	    float Textsize = common.showfontsize(this);
	    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// getActionBar is available only from Honeycomb on, so the bar is hidden only on those
		// versions.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		}
		
		important_notices_title_TextView= (TextView) findViewById(R.id.Important_notices_title_TextView);
		important_notices_title_TextView.setTextSize(Textsize);
		Important_notices_infoListView = (ListView) findViewById(R.id.Important_notices_infoListView);
		
		// currentUrl is set only for en and zh; en requests xmlSob0101.do?language=en after the
		// base URL, and zh also adds country=TW.
		if (language.equals("en")) {
			important_notices_title_TextView.setText(R.string.Important_Notices_Title_en);
			currentUrl = URL + INDEXXMLName + "?language=en";
		} else if (language.equals("zh")){
			important_notices_title_TextView.setText(R.string.Important_Notices_Title_zh);
			currentUrl = URL + INDEXXMLName + "?country=TW&language=zh";
		}
		
		// parseXml setting
		try {
			ArrayList<HashMap<String,String>> inItems = new ArrayList<HashMap<String,String>>();		
			XMLParser parser = new XMLParser();		 
	    	// The check below tests the empty string first, and "".equals(null) is false, so a
	    	// null response does not throw there; both cases go to the IllegalStateException
	    	// handler.
	    	String xml = parser.getXmlFromUrl(currentUrl);
	    	// check null or not
	    	if ("".equals(xml) || xml == null) {
	    		throw new IllegalStateException();	    		
	    	} 
	    	
	    	Document doc = parser.getDomElement(xml); // getting DOM element
			
			// Tags are matched anywhere in the document, in document order, so rows follow the
			// server's order; zero matches give an empty list and an empty screen with no toast.
			NodeList nl = doc.getElementsByTagName(KEY_NOTICE);
			// looping through all notice nodes
			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value
				map.put(KEY_NOTICE, common.escapeHTML(parser.getElementValue(e)));
				inItems.add(map);	
			}
	    	
			// set the data behind the list view
			importantNoticesAdapter = new ImportantNoticesAdapter(this, inItems);
			Important_notices_infoListView.setAdapter(importantNoticesAdapter);
		} catch (IllegalStateException e) {
			// An empty or null response lands here and only shows the toast; every other exception
			// is first logged under the tag Exception Error.
			loadWithError(this);
		} catch (Exception e) {
			Log.d("Exception Error", e + "");
			loadWithError(this);
		}
	}
	
	/**
	 * Shows the disconnection message in the language Common reports; for any language other than
	 * en or zh nothing is shown.
	 */
	public void loadWithError(Context context) {
		Common common = new Common();
		String language = common.checkLanguage(context);
		if ("en".equals(language)) {
			Toast.makeText(context, R.string.Disconnect_To_Internet_en, Toast.LENGTH_SHORT).show();
		} else if ("zh".equals(language)) {
			Toast.makeText(context, R.string.Disconnect_To_Internet_zh, Toast.LENGTH_SHORT).show();
		}
	}
}
