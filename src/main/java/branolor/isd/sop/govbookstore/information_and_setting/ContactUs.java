/*
 * Shows the Contact Us screen, built the same way as the About screen. The banner height is set to
 * a tenth of the screen height, the banner and title are localized, and the info-and-setting XML
 * is downloaded for the device language. The text of the first ContactUs element under the first
 * information element goes through Common.escapeHTML into the info view. Failures are caught and
 * reported by loadWithError.
 */
package branolor.isd.sop.govbookstore.information_and_setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContactUs extends Activity {
	
	private String URL = ""; 
	private TextView contact_us_title_TextView; 
	private TextView contact_us_info_TextView; 
	private String currentUrl;
	// XML node keys
	static final String KEY_ITEM = "ContactUs";
	static final String KEY_INFO = "information";
	static final String INFORMATIONANDSETTINGXMLName = "xmlInfoAndSetting.do";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
		URL = getString(R.string.app_url);
        
	    DisplayMetrics aDisplaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(aDisplaymetrics);
	    int aDeviceHeight = aDisplaymetrics.heightPixels;
	    // Integer arithmetic before the cast: a 1280 px screen gives 128, and 1285 px also gives
	    // 128 because 12850/100 truncates.
	    float adjustedRelativeLayoutHeight = aDeviceHeight*10/100;
	 	//To fix the dimension of the Relative layout
	 	RelativeLayout bannerRelativeLayout = (RelativeLayout)findViewById(R.id.header);
	 	bannerRelativeLayout.getLayoutParams().height = (int)adjustedRelativeLayoutHeight;
	    
		Common common = new Common();
		String language = common.checkLanguage(this);
		ImageView banner =  (ImageView)findViewById(R.id.banner1);
		common.changeBannerLanguage(banner, language);
		
		
	    
	    float Textsize = common.showfontsize(this);

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	    // The action bar API is only present from Honeycomb on, so the call is skipped on older
	    // releases.
	    if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
	    		getActionBar().hide();
	    }
	    
	    contact_us_title_TextView = (TextView) findViewById(R.id.Contact_us_title_TextView);
	    contact_us_title_TextView.setTextSize(Textsize);
	    contact_us_info_TextView = (TextView) findViewById(R.id.Contact_us_info_TextView);
	    contact_us_info_TextView.setTextSize(Textsize);
		if ("en".equals(language)) {
			contact_us_title_TextView.setText(R.string.Contact_Us_Title_en);
			
		} else if ("zh".equals(language)) {
			contact_us_title_TextView.setText(R.string.Contact_Us_Title_zh);
			
		}
		
		// currentUrl starts null here, and only en and zh assign it, so other languages pass null
		// to the parser.
		if (language.equals("en"))
		{
			currentUrl = URL+INFORMATIONANDSETTINGXMLName+"?language=en";
		}
		else if(language.equals("zh"))
		{
			currentUrl = URL+INFORMATIONANDSETTINGXMLName+"?country=TW&language=zh";
		}
		
		try{
		    XMLParser parser = new XMLParser();
		    String xml = parser.getXmlFromUrl(currentUrl); // getting XML from URL
			
			if("".equals(xml)||xml == null){
				
				throw new IllegalStateException();
				
			}else{
			    Document doc = parser.getDomElement(xml); // getting DOM element
				NodeList nl = doc.getElementsByTagName(KEY_INFO);
				
				// item(0) is null when the response has no information element, so the following
				// call throws into the catch.
				Element e = (Element) nl.item(0);

				NodeList title = e.getElementsByTagName(KEY_ITEM);
				Element line = (Element) title.item(0);

				contact_us_info_TextView.setText(common.escapeHTML(parser.getCharacterDataFromElement(line)));
				
			}
		
		}
		catch (Exception e)
		{
			
		        // Every failure lands here, leaving the title set and the info text as the layout
		        // defines it.
		        loadWithError(this);
			
		}
	}
	
	
	
    /**
     * Shows the localized disconnect toast; no toast for languages other than en and zh.
     */
    public void loadWithError(Context context){
    	
		Common common = new Common();
		
		String language = common.checkLanguage(context);
         
		if("en".equals(language)){
		Toast.makeText(context,R.string.Disconnect_To_Internet_en, Toast.LENGTH_SHORT).show();
		}else if("zh".equals(language)){
		Toast.makeText(context,R.string.Disconnect_To_Internet_zh, Toast.LENGTH_SHORT).show();
		}
			      
	}
    
}
