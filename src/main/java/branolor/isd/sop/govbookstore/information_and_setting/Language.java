/*
 * Lets the user switch the app between English and Chinese with two radio buttons. onCreate checks
 * the button matching the value stored under settingLang in the SETTING preferences, then listens
 * for changes; a choice differing from the language Common reports opens a confirmation dialog.
 * Confirming stores the new value, updates the banner and restarts this screen. Cancelling just
 * restarts it, which puts the buttons back to the stored value, and Back re-checks the current
 * language's button.
 */
package branolor.isd.sop.govbookstore.information_and_setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.AppDatabaseHelper;

@SuppressLint("NewApi")
public class Language extends Activity {
	/**
	 * Preference key for the chosen language, read in onCreate and written when a change is
	 * confirmed.
	 */
	public static final String CURRENT_LANG = "settingLang";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language);
		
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
		
		// The header gets a tenth of the screen height with the fraction dropped: 800 px gives 80
		// px, and 805 px also gives 80.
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
		
		RadioGroup languageRadioGroup = (RadioGroup) findViewById(R.id.languageRadioGroup);
		RadioButton enRadioButton = (RadioButton)findViewById(R.id.enRadioButton);
		RadioButton zhRadioButton = (RadioButton)findViewById(R.id.zhRadioButton);
		TextView language_title_TextView= (TextView) findViewById(R.id.languageTitle);
		
		if ("en".equals(language)) {
			language_title_TextView.setText(R.string.Language_Title_en);
		} else if ("zh".equals(language)) {
			language_title_TextView.setText(R.string.Language_Title_zh);
		}
		language_title_TextView.setTextSize(Textsize);
		enRadioButton.setTextSize(Textsize);
		zhRadioButton.setTextSize(Textsize);

		// The stored choice is checked before the listener below is attached, so setting it here
		// never opens the dialog; with no stored value neither button is checked.
		SharedPreferences sharedPref = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		String languageQuery = sharedPref.getString(CURRENT_LANG, "");
		if ("en".equals(languageQuery)) {
			enRadioButton.setChecked(true);
		} else if ("zh".equals(languageQuery)) {
			zhRadioButton.setChecked(true);
		}

		languageRadioGroup.setOnCheckedChangeListener(
			new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup arg0, int id) {
					 Common common = new Common();
					 // The language is read again at each change rather than reused from onCreate,
					 // so the comparison uses what Common reports at that moment.
					 String language = common.checkLanguage(Language.this);
					 ImageView banner = (ImageView) findViewById(R.id.banner1);
					 String targetLanguage = "";
					 // targetLanguage stays empty for an id that matches neither button.
					 switch(id){
						case R.id.enRadioButton:
					         targetLanguage = "en";
					         break;
						case R.id.zhRadioButton:
							targetLanguage = "zh";
					         break;
					 }
					 // Back on the dialog checks the current language's button again, which asks
					 // nothing.
					 if (!language.equals(targetLanguage)) {
						 showLangChangeAlertDialog(Language.this, language, targetLanguage);
					 }
				 }		
		    });
	}

	/**
	 * Runs when the system brings the stopped activity back, and also directly through refresh
	 * after the dialog closes.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	
		// reopen this screen so the new language is applied
		Intent languageActivity = new Intent(this, Language.class);
		startActivity(languageActivity);
		finish();
	}

	/**
	 * Calls onRestart directly, which restarts the screen even though the system did not stop it.
	 */
	public void refresh() {
		onRestart();
	}
	
	private void showToast(String toastContent) {
		Toast.makeText(this, toastContent, Toast.LENGTH_SHORT).show();
	}
	
	private void updateLanguage(AppDatabaseHelper dbHelper, SQLiteDatabase db, String value) {
		dbHelper.update_Setting(db, "Language", value);
	}

	/**
	 * The title, message and buttons use the current language, not the target one. For any other
	 * language the title is the English string and the message and buttons are empty.
	 */
	private void showLangChangeAlertDialog(final Context context, String language, String aLanguage) {
		final String currentLanguage = language;
		final String targetLanguage = aLanguage;
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		// Looked up once here and captured as final so the Yes handler can update this banner
		// view.
		final ImageView banner = (ImageView) findViewById(R.id.banner1);

		// Setting Dialog Title
        String titleName = this.getString(R.string.Language_Title_en);
		// Setting Dialog Message
        String messageName = "";
        String yesButtonName = "";
        String noButtonName = "";
        if ("en".equals(language)) {
        	messageName = this.getString(R.string.Change_Language_Message_en);
        	yesButtonName = this.getString(R.string.Yes_en);
    		noButtonName = this.getString(R.string.No_en);
		} else if ("zh".equals(language)) {
			titleName = this.getString(R.string.Language_Title_zh);
			messageName = this.getString(R.string.Change_Language_Message_zh);
        	yesButtonName = this.getString(R.string.Yes_zh);
    		noButtonName = this.getString(R.string.No_zh);
		}
		

        alertDialog.setTitle(titleName);
        // Setting Dialog Message
        alertDialog.setMessage(messageName);
        // On pressing yes button
        alertDialog.setPositiveButton(yesButtonName, new DialogInterface.OnClickListener() {
            // The order matters: commit writes the preference synchronously before refresh starts
            // the new instance, so that instance's onCreate reads and checks the new value.
            public void onClick(DialogInterface dialog,int which) {
        		changeRadioButton(targetLanguage);
				SharedPreferences sharedPref = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(CURRENT_LANG, targetLanguage);
				editor.commit();

            	Common common = new Common();
	    		common.changeBannerLanguage(banner, targetLanguage);
	    		refresh();
	    	}
        });
        // on pressing cancel button
        alertDialog.setNegativeButton(noButtonName, new DialogInterface.OnClickListener() {
            // The No button stores nothing; the restarted screen checks whichever button matches
            // the stored preference, which undoes the user's tap.
            public void onClick(DialogInterface dialog, int which) {
            	refresh();
            }
        });
        
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            Log.d("Back", "Back");
		            changeRadioButton(currentLanguage);
		            dialog.dismiss();
		        }
		        // Returning true for every key, not only Back, means the dialog consumes all key
		        // events while it is shown.
		        return true;
		    }
		});
        
	    alertDialog.show();
	}

	/**
	 * Checks the button for en or zh; any other value leaves the group untouched. Checking a
	 * button fires the group's change listener set in onCreate.
	 */
	public void changeRadioButton(String lang) {
		RadioButton enRadioButton = (RadioButton)Language.this.findViewById(R.id.enRadioButton);
		RadioButton zhRadioButton = (RadioButton)Language.this.findViewById(R.id.zhRadioButton);
		if ("en".equals(lang)) {
			enRadioButton.setChecked(true);
		} else if ("zh".equals(lang)) {
			zhRadioButton.setChecked(true);
		}
	}
}
