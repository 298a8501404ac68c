/*
 * Shows the privacy policy text fetched as XML from the app's server. onCreate sizes the header,
 * sets the title and font size, and builds the request URL for en or zh. It then takes the text of
 * the first privatePolicy element inside the first information element, escapes it through Common
 * and puts it in the info TextView. Any failure leaves the text view as laid out and shows a short
 * disconnection toast.
 */
package branolor.isd.sop.govbookstore.information_and_setting;

import android.app.Activity;
import android.content.Context;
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

public class PrivacyPolicy extends Activity {
	// XML node keys
	static final String INFORMATIONANDSETTINGXMLName= "xmlInfoAndSetting.do";
	static final String KEY_INFO = "information"; // parent node
	/**
	 * Looked up only inside the first information element.
	 */
	static final String KEY_ITEM = "privatePolicy"; // child node
	
	// set global variable
	private TextView private_policy_title_TextView, private_policy_info_TextView;
	
	// Set global variable
	private String URL="";
	private String currentUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_policy);
		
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
		
		// Header height is a tenth of the display height with the fraction dropped, so 1280 px
		// gives 128 px.
		RelativeLayout bannerRelativeLayout = (RelativeLayout)findViewById(R.id.header);    
	    bannerRelativeLayout.getLayoutParams().height = (int)adjustedRelativeLayoutHeight;
	    Common common = new Common();
	    String language = common.checkLanguage(this);
	    ImageView banner = (ImageView) findViewById(R.id.banner1); 
	    common.changeBannerLanguage(banner, language);
	    float Textsize = common.showfontsize(this);
	    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		}
		
		private_policy_title_TextView = (TextView) findViewById(R.id.Private_policy_title_TextView);
		private_policy_title_TextView.setTextSize(Textsize);
		private_policy_info_TextView = (TextView) findViewById(R.id.Private_policy_info_TextView);
		private_policy_info_TextView.setTextSize(Textsize);
		
		if ("en".equals(language)) {
			private_policy_title_TextView.setText(R.string.Private_Policy_Title_en);
		} else if ("zh".equals(language)) {
			private_policy_title_TextView.setText(R.string.Private_Policy_Title_zh);
		}
		
		// The URL is built only for en and zh, with zh adding country=TW to the query.
		if (language.equals("en")) {
			currentUrl = URL + INFORMATIONANDSETTINGXMLName + "?language=en";
		} else if (language.equals("zh")){
			currentUrl = URL + INFORMATIONANDSETTINGXMLName + "?country=TW&language=zh";
		}
		
		try {
			XMLParser parser = new XMLParser();		 
	    	// The empty test below comes first, so a null response does not throw there; both
	    	// cases reach the catch through IllegalStateException.
	    	String xml = parser.getXmlFromUrl(currentUrl);
	    	// check null or not
	    	if ("".equals(xml) || xml == null) {
	    		throw new IllegalStateException();	    		
	    	} 
	    	
	    	Document doc = parser.getDomElement(xml); // getting DOM element
	    	NodeList nl = doc.getElementsByTagName(KEY_INFO);
	    	// NodeList.item returns null when the index is out of range, so a response with no
	    	// information element makes the next call throw a NullPointerException, which also
	    	// ends in the toast.
	    	Element e = (Element)nl.item(0);
			NodeList title = e.getElementsByTagName(KEY_ITEM);
			Element line = (Element) title.item(0);
			
			private_policy_info_TextView.setText(common.escapeHTML(parser.getCharacterDataFromElement(line)));
		} catch (Exception e) {
			loadWithError(this);
		}
	}
	
	/**
	 * The toast text follows the language Common reports; other languages get no toast.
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
