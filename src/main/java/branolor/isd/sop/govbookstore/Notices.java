/*
 * Screen that fetches an XML feed of notices and new releases in the user's language, fills two
 * list views from it, and leads on to MainPage. Each notice element becomes a one-key map for the
 * important-notices list; each newRelease element becomes a map of id, name, abstract and image
 * URLs for the second list, whose title shows only when at least one release exists. Tapping a
 * release stores its id and language in default shared preferences, then starts MainPage and
 * finishes. The close icon stores an empty id instead. An empty feed or any exception while
 * loading opens ErrorPage.
 */
package branolor.isd.sop.govbookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import branolor.isd.sop.govbookstore.adapter.ImportantNoticesAdapter;
import branolor.isd.sop.govbookstore.adapter.NoticesNewReleaseAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.other.ErrorPage;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class Notices extends Activity {

	private ListView  Important_notices_infoListView, newRelease_ListView;
	private TextView  important_notices_title_TextView, new_releases_title_TextView;

	private RelativeLayout new_releases_title;
	/*--Data import from XML Strings--*/
	private String URL = "";
	/**
	 * Feed name appended to URL; the language query string follows it.
	 */
	static final String INDEXXMLName = "xmlSob0101.do";
	
	/**
	 * Full feed address, assigned only by the en and zh branches in onCreate.
	 */
	private String currentUrl;

	public static final String KEY_ACTIVITY = "notice";
	/**
	 * KEY_ID and KEY_LANG name the selected publication id and language in default shared
	 * preferences.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";

	public static final String KEY_LANG = "language";
	/**
	 * Tag name of notice elements, and also the only key in each important-notice map.
	 */
	public static final String KEY_NOTICE = "notice";

	/**
	 * The image keys hold URL joined with the element's relative image path.
	 */
	public static final String KEY_IMAGE_LARGE = "imageLarge";
	public static final String KEY_IMAGE_COVER = "imageCover";
	public static final String KEY_IMAGE_THUMBNAIL = "imageThumbnail";
	public static final String KEY_ABSTRACT = "abstract";
	/**
	 * Always stored as an empty string in each release map.
	 */
	private static final String KEY_IMAGE_PATH = "imagePath";
	private static final String KEY_NEWRELEASE = "newRelease";

	/**
	 * Both adapters stay null until the feed has been parsed in onCreate.
	 */
	ImportantNoticesAdapter importantNoticesAdapter = null;
	NoticesNewReleaseAdapter newRelease_Adapter = null;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notices);
		
		
		URL = getString(R.string.app_url);

		/*--Create banner size with device--*/
		DisplayMetrics aDisplaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(aDisplaymetrics);
		int aDeviceHeight = aDisplaymetrics.heightPixels;
		// Banner height is 10% of screen height, computed in integer math before widening: 1915 px
		// gives 19150 / 100 = 191.
		float adjustedRelativeLayoutHeight = (aDeviceHeight*10)/100;
		
		RelativeLayout bannerRelativeLayout = (RelativeLayout) findViewById(R.id.header);
		bannerRelativeLayout.getLayoutParams().height = (int) adjustedRelativeLayoutHeight;

		Common common = new Common();

		/*--Set Language in banner--*/ 

		String language = common.checkLanguage(Notices.this);

		/* Banner Image Setup */ 
		ImageView banner = (ImageView) findViewById(R.id.banner1);
		// The banner image is chosen from the language returned by checkLanguage.
		common.changeBannerLanguage(banner,language);
		
		/*Set Text Size*/
		float Textsize = common.showfontsize(Notices.this);

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// getActionBar exists only from Honeycomb (API 11) on, so the call is guarded.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
			getActionBar().hide();
		}

		important_notices_title_TextView =  (TextView) findViewById(R.id.Important_notices_title_TextView);
		important_notices_title_TextView.setTextSize(Textsize);

		Important_notices_infoListView = (ListView) findViewById(R.id.Important_notices_infoListView);
		newRelease_ListView = (ListView) findViewById(R.id.newRelease_ListView);


		new_releases_title_TextView =  (TextView) findViewById(R.id.New_releases_title_TextView);
		new_releases_title_TextView.setTextSize(Textsize);
		new_releases_title = (RelativeLayout) findViewById(R.id.relativeLayout2);
		
		/*Cancel Button*/
		final ImageView ivCloseButton = (ImageView) findViewById(R.id.closeIcon);
		ivCloseButton.setImageResource(R.drawable.closebutton);

		/*-Language Check-*/
		if (language.equals("en")){
			important_notices_title_TextView.setText(R.string.Notices_Important_Notices_Title_en);
			new_releases_title_TextView.setText(R.string.Notices_New_Release_Title_en);
			currentUrl = URL+INDEXXMLName+"?language=en";
		}
		else if (language.equals("zh")){
			important_notices_title_TextView.setText(R.string.Notices_Important_Notices_Title_zh);
			new_releases_title_TextView.setText(R.string.Notices_New_Release_Title_zh);
			// The Chinese feed request adds country=TW alongside the language.
			currentUrl = URL+INDEXXMLName+"?country=TW&language=zh";
		}
		


		try {
			/*Set up Important Notices information*/
			ArrayList<HashMap<String, String>> inItems = new ArrayList<HashMap<String, String>>();
			ArrayList<HashMap<String, String>> nrItems = new ArrayList<HashMap<String, String>>();
			XMLParser parser = new XMLParser();
			// The fetch runs inside onCreate, so the lists are built only after it returns.
			String xml = parser.getXmlFromUrl(currentUrl); 
			// An empty or null response throws IllegalStateException, which the first catch turns
			// into the error page.
			if ( "".equals(xml) || xml == null )
				throw new IllegalStateException();

			Document doc = parser.getDomElement(xml); 

			// The text of each notice element becomes one map under KEY_NOTICE, kept in document
			// order.
			NodeList nl = doc.getElementsByTagName(KEY_NOTICE);
			for (int i = 0; i < nl.getLength(); i++) {
				 /* creating new HashMap*/
		         HashMap<String, String> map = new HashMap<String, String>();
		         Element e = (Element) nl.item(i);
		         /* adding each child node to HashMap key*/
		         map.put(KEY_NOTICE, parser.getElementValue(e));
		         /* adding HashList to ArrayList*/
		         inItems.add(map);
		     }
			importantNoticesAdapter = new ImportantNoticesAdapter(Notices.this,  inItems);
			Important_notices_infoListView.setAdapter( importantNoticesAdapter);
			
			NodeList n2 = doc.getElementsByTagName(KEY_NEWRELEASE);
			/*Show the New Release section only when there are new releases*/
			if(n2.getLength()>0)
			{
				new_releases_title.setVisibility(View.VISIBLE);

				// With releases present, the notices list is fixed at 150 dp converted to pixels,
				// e.g. 300 px at density 2.0, leaving room for the releases list.
				ViewGroup.LayoutParams params = Important_notices_infoListView.getLayoutParams();params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				        150, getResources().getDisplayMetrics());
			}
			else
			{
				// Without releases the title is removed from layout and the notices list keeps its
				// layout height.
				new_releases_title.setVisibility(View.GONE);
			}
			for (int i = 0; i < n2.getLength(); i++) {
				 /* creating new HashMap*/
		         HashMap<String, String> map = new HashMap<String, String>();
		         Element e = (Element) n2.item(i);
		         // The id comes from the pubId attribute; DOM getAttribute gives an empty string
		         // when it is absent.
		         map.put(KEY_ID, e.getAttribute("pubId"));
		         map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
		         map.put(KEY_ABSTRACT, parser.getValue(e, KEY_ABSTRACT));
		         // Each image path gets the base URL prefixed so the adapter receives a full
		         // address.
		         map.put(KEY_IMAGE_THUMBNAIL, URL + parser.getValue(e, KEY_IMAGE_THUMBNAIL));
		         map.put(KEY_IMAGE_COVER, URL + parser.getValue(e, KEY_IMAGE_COVER));
		         map.put(KEY_IMAGE_LARGE, URL + parser.getValue(e, KEY_IMAGE_LARGE));
		         map.put(KEY_IMAGE_PATH, "");
		         /* adding HashList to ArrayList*/
		         nrItems.add(map);
		     }		
			newRelease_Adapter = new NoticesNewReleaseAdapter(Notices.this,  nrItems);
			newRelease_ListView.setAdapter( newRelease_Adapter);
			
			/*-Set Items' click function, then intent into Main Page-*/
			newRelease_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
				@Override
				public void onItemClick(AdapterView < ? > arg0, View view, int position, long id) {
					Common common = new Common();
					 Bundle bundle_temp = new Bundle(); 
					 String aId = "";
					 String aLang = "";
					 if (view != null) 
					 {	
					 	TextView idView = (TextView) view.findViewById(R.id.id);
                        // The id is read back from the row's R.id.id text view rather than from
                        // nrItems.
                        aId = (String) idView.getText();
                        aLang = common.checkLanguage(view.getContext());
                        
					 }

                     bundle_temp.putString(KEY_ID, aId);
                     bundle_temp.putString(KEY_LANG, aLang);
                     //creating new intent object
                     Intent intent = new Intent();
                     //set current screen context along with action to be performed
                     intent.setClass(view.getContext(), MainPage.class);
                     
                     SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(view.getContext());
                     SharedPreferences.Editor editor = sharedPref.edit();
                     editor.putString(KEY_ID, aId);
                     editor.putString(KEY_LANG, aLang);
                     // commit writes synchronously, so the id and language are stored before
                     // MainPage is started.
                     editor.commit();
                     startActivity(intent);
                     // Finishing removes Notices from the back stack after choosing a release.
                     finish();
				}
			});

			
			/*Cancel Button setup*/
			ivCloseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ivCloseButton.setFocusable(false);
					Intent intent = new Intent();
					//set current screen context along with action to be performed
					intent.setClass(view.getContext(), MainPage.class);
					Common common = new Common();
					 Bundle bundle_temp = new Bundle(); 

					 String aId = "";
					 String aLang = "";
					 if (view != null) 
					 {					
					 TextView idView = (TextView) view.findViewById(R.id.id);
                     // An empty id is stored here, so any previously selected publication id is
                     // overwritten.
                     aId = "";
                     aLang = common.checkLanguage(view.getContext());
					 }
                     bundle_temp.putString(KEY_ID, aId);
                     bundle_temp.putString(KEY_LANG, aLang);
                     
                     SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(view.getContext());
                     SharedPreferences.Editor editor = sharedPref.edit();
                     editor.putString(KEY_ID, aId);
                     editor.putString(KEY_LANG, aLang);
                     editor.commit();
                     // Unlike the item click, Notices is not finished, so it stays on the back
                     // stack behind MainPage.
                     startActivity(intent);
				}
			});
		} 
		catch (IllegalStateException e) {
			// Reached when the feed text is empty or null.
			Intent newIntent = new Intent(Notices.this, ErrorPage.class);
			startActivity(newIntent);
		} catch (Exception e) {
			// Any other failure, including parse errors, is logged at debug level and leads to the
			// same error page.
			Log.d("Exception Error", e+"");
			startActivity(new Intent(Notices.this, ErrorPage.class));
		}


	}

}
