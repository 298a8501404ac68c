/*
 * Shows the information and settings menu: six localized titles in a list, each opening its own
 * screen when tapped. The titles come from itemTitle in the language Common reports. The click
 * handler maps list positions 0 to 5 to About, Language, Setting, ImportantNotices, PrivacyPolicy
 * and ContactUs, so the array order and the position checks must change together. onResume and
 * onPause rebuild the banner and the list, so a language chosen on the Language screen shows once
 * the user returns here.
 */
package branolor.isd.sop.govbookstore.information_and_setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.adapter.InfoAndSettingListAdapter;
import branolor.isd.sop.govbookstore.other.Common;

import java.util.ArrayList;
import java.util.Arrays;

public class InformationAndSetting extends Activity {
	private ListView infoAndSettingListView;
	private InfoAndSettingListAdapter infoAndSettingListAdapter = null;

	public float Textsize;
	public static FragmentManager fm; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_and_setting);
		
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
		
		// The header takes a tenth of the display height, rounded down by integer division: a 2560
		// px screen gives 256 px.
		RelativeLayout bannerRelativeLayout = (RelativeLayout)findViewById(R.id.header);    
	    bannerRelativeLayout.getLayoutParams().height = (int)adjustedRelativeLayoutHeight;
	    Common common = new Common();
	    String language = common.checkLanguage(this);
	    ImageView banner = (ImageView) findViewById(R.id.banner1); 
	    common.changeBannerLanguage(banner, language);
	    Textsize = common.showfontsize(this);
	    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// getActionBar is available only from Honeycomb on, so the bar is hidden only on those
		// versions.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		}
		
		infoAndSettingListView = (ListView) findViewById(R.id.infoAndSettingListView);
		
		// The titles are copied into an ArrayList rather than passing the fixed-size list that
		// Arrays.asList returns, so the adapter gets a resizable list.
		String[] items = itemTitle(language);
		ArrayList<String> itemList = new ArrayList<String>();		
		itemList.addAll(Arrays.asList(items));
		
		infoAndSettingListAdapter = new InfoAndSettingListAdapter(this, itemList);
		infoAndSettingListView.setAdapter(infoAndSettingListAdapter);
		
		// The listener belongs to the ListView, not the adapter, so it keeps working after
		// onResume and onPause swap in new adapters.
		infoAndSettingListView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				 // Positions follow the order of the array built in itemTitle; a position beyond 5
				 // does nothing.
				 @Override
		         public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					 // about
					 if (arg2 == 0) {
						 Intent newIntent = new Intent(InformationAndSetting.this, About.class);
						 InformationAndSetting.this.startActivity(newIntent);
					 } // language
					 else if (arg2 == 1) {
						 Intent newIntent = new Intent(InformationAndSetting.this, Language.class);						 
						 InformationAndSetting.this.startActivity(newIntent);
					 } //setting
					 else if (arg2 == 2) {
						 Intent newIntent = new Intent(InformationAndSetting.this, Setting.class);						 
						 InformationAndSetting.this.startActivity(newIntent);
					 }// important notices
					 else if (arg2 == 3) {
						 Intent newIntent = new Intent(InformationAndSetting.this, ImportantNotices.class);						 
						 InformationAndSetting.this.startActivity(newIntent);
					 }// private policy
					 else if (arg2 == 4) {
						 Intent newIntent = new Intent(InformationAndSetting.this, PrivacyPolicy.class);						 
						 InformationAndSetting.this.startActivity(newIntent);
					 }// contact us
					 else if (arg2 == 5) {
						 Intent newIntent = new Intent(InformationAndSetting.this, ContactUs.class);						 
						 InformationAndSetting.this.startActivity(newIntent);
					 }
				 }		
		    });
	}
	
	/**
	 * Runs after onCreate on every start, so the first launch builds the list twice; each later
	 * return re-reads the language and replaces the adapter with freshly localized titles.
	 */
	@Override
    protected void onResume() {
        //Handle when activity is resuming
        super.onResume();
        
        Common common = new Common();
	    String language = common.checkLanguage(this);
	    ImageView banner = (ImageView) findViewById(R.id.banner1); 
	    common.changeBannerLanguage(banner, language);
	    
	    String[] items = itemTitle(language);
		ArrayList<String> itemList = new ArrayList<String>();		
		itemList.addAll(Arrays.asList(items));
		
		infoAndSettingListAdapter = new InfoAndSettingListAdapter(this, itemList);
		infoAndSettingListView.setAdapter(infoAndSettingListAdapter);
    }
	
	/**
	 * Does the same rebuild as onResume when the screen is left, using the language in effect at
	 * that moment.
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    Common common = new Common();
	    String language = common.checkLanguage(this);
	    ImageView banner = (ImageView) findViewById(R.id.banner1); 
	    common.changeBannerLanguage(banner, language);
	    
	    String[] items = itemTitle(language);
		ArrayList<String> itemList = new ArrayList<String>();		
		itemList.addAll(Arrays.asList(items));
		
		infoAndSettingListAdapter = new InfoAndSettingListAdapter(this, itemList);
		infoAndSettingListView.setAdapter(infoAndSettingListAdapter);
	}
	
	/**
	 * Returns the six titles in click-position order. For a language other than en or zh every
	 * entry stays an empty string, so the list shows six blank rows that still open their screens.
	 */
	private String[] itemTitle(String language) {
		String AboutString = "";
		String LanguageString = "";
		String SettingString = "";
		String ImportantNoticesString = "";
		String PrivatePolicyString = "";
		String ContactUsString = "";
		
		if ("en".equals(language)) {
			AboutString = getString(R.string.About_Title_en);
			LanguageString = getString(R.string.Language_Title_en);
			SettingString = getString(R.string.Setting_Title_en);
			ImportantNoticesString = getString(R.string.Important_Notices_Title_en);
			PrivatePolicyString = getString(R.string.Private_Policy_Title_en);
			ContactUsString = getString(R.string.Contact_Us_Title_en);
		} else if ("zh".equals(language)) {
			AboutString = getString(R.string.About_Title_zh);
			LanguageString = getString(R.string.Language_Title_zh);
			SettingString = getString(R.string.Setting_Title_zh);
			ImportantNoticesString = getString(R.string.Important_Notices_Title_zh);
			PrivatePolicyString = getString(R.string.Private_Policy_Title_zh);
			ContactUsString = getString(R.string.Contact_Us_Title_zh);
		}
		String[] items = new String[] {AboutString, LanguageString, SettingString, 
									   ImportantNoticesString, PrivatePolicyString, ContactUsString};
		return items;
	}
}
