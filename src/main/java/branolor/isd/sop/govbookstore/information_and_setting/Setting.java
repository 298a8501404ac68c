/*
 * Shows a settings screen that reads and writes two values in the "SETTING" shared preferences: a
 * float font size and an "on" or "off" English-filter string. onCreate sizes the header to a tenth
 * of the display height and hides the action bar where one exists. It then labels the views
 * through showlayout, maps the stored font size onto the seek bar and sets the toggle from the
 * stored string. Releasing the seek bar turns its position back into a font size, commits it and
 * relabels the screen at that size. Clicking the toggle commits its checked state.
 */
package branolor.isd.sop.govbookstore.information_and_setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.AppDatabaseHelper;

@SuppressLint("NewApi")
public class Setting extends Activity implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener {

	private TextView setting_title_TextView;
	private TextView fontsize_title_TextView;
	private TextView filter_by_english_title_TextView;

	private SeekBar bar;

	private ToggleButton filter_by_english_toggleButton;

	public static final String CURRENT_FONTSIZE = "settingFontSize";
	public static final String CURRENT_FILTERBYENG = "settingFilterByEng";
	/**
	 * onClick writes these two values, while onCreate compares the stored string against the
	 * literals "on" and "off", so changing them here alone would stop the toggle from being
	 * restored.
	 */
	public String FILTERBYENGON = "on";
	public String FILTERBYENGOFF = "off";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);

		DisplayMetrics aDisplaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(aDisplaymetrics);
		int aDeviceHeight = aDisplaymetrics.heightPixels;

		// The product and division are int arithmetic done before the float conversion, so a 1285
		// px display gives 12850 / 100 = 128.
		float adjustedRelativeLayoutHeight = aDeviceHeight * 10 / 100;

		RelativeLayout bannerRelativeLayout = (RelativeLayout) findViewById(R.id.header);

		bannerRelativeLayout.getLayoutParams().height = (int) adjustedRelativeLayoutHeight;

		Common common = new Common();

		String language = common.checkLanguage(Setting.this);

		ImageView banner = (ImageView) findViewById(R.id.banner1);
		common.changeBannerLanguage(banner, language);

		float Textsize = common.showfontsize(Setting.this);

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		// getActionBar is only called from Honeycomb on; the class-level SuppressLint keeps lint
		// from flagging the call against a lower minimum API.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		}

		// showlayout is what assigns filter_by_english_toggleButton, so it must run before the
		// toggle's listener is set further down.
		showlayout(Textsize, language);

		SharedPreferences sharedPref = Setting.this.getSharedPreferences(
				"SETTING", Context.MODE_PRIVATE);
		Float retriveFontSizeValue = sharedPref.getFloat(CURRENT_FONTSIZE, 0);
		String fontsizeQuery = Float.toString(retriveFontSizeValue);
		float defaultFontSize = Float.parseFloat(getString(R.string.default_font_size));
		// Map the stored font size to a seek bar position, the default size sitting at 50
		float number = (((Float.parseFloat(fontsizeQuery) - defaultFontSize) / defaultFontSize) * (float)100.0+(float)50.0);

		// Truncated to an int for the seek bar. If the default size were 16, a stored 20 gives (20
		// - 16) / 16 * 100 + 50 = 75. Nothing stored is not met here: showfontsize above stores
		// the default size, which sits at 50.
		int numberInInt = (int) number;
		bar = (SeekBar) findViewById(R.id.Fontsize_seekBar);
		bar.setOnSeekBarChangeListener(this);
		bar.setProgress(numberInInt);

		// With nothing stored the default is "", which matches neither branch, so the toggle keeps
		// the checked state it has in the layout.
		String Filter_by_englishQuery = sharedPref.getString(CURRENT_FILTERBYENG, "");
		
		filter_by_english_toggleButton.setOnClickListener(this);
		if (Filter_by_englishQuery.equals("on")) {
			filter_by_english_toggleButton.setChecked(true);
		} else if (Filter_by_englishQuery.equals("off")) {
			filter_by_english_toggleButton.setChecked(false);
		}
	}

	/**
	 * Looks up and sizes the three labels and the toggle on each call, then sets the label texts
	 * for "en" or "zh"; any other language leaves the layout's texts in place.
	 */
	public void showlayout(float Textsize, String language) {

		setting_title_TextView = (TextView) findViewById(R.id.Setting_title_TextView);
		setting_title_TextView.setTextSize(Textsize);
		fontsize_title_TextView = (TextView) findViewById(R.id.Fontsize_title_TextView);
		fontsize_title_TextView.setTextSize(Textsize);
		filter_by_english_title_TextView = (TextView) findViewById(R.id.Filter_by_english_title_TextView);
		filter_by_english_title_TextView.setTextSize(Textsize);

		filter_by_english_toggleButton = (ToggleButton) findViewById(R.id.Filter_by_english_toggleButton);
		filter_by_english_toggleButton.setTextSize(Textsize);

		if (language.equals("en")) {
			setting_title_TextView.setText(R.string.Setting_Title_en);
			fontsize_title_TextView.setText(R.string.Font_size_en);
			filter_by_english_title_TextView
					.setText(R.string.Filter_by_English_en);
		} else if (language.equals("zh")) {
			setting_title_TextView.setText(R.string.Setting_Title_zh);
			fontsize_title_TextView.setText(R.string.Font_size_zh);
			filter_by_english_title_TextView
					.setText(R.string.Filter_by_English_zh);
		}
	}

	/**
	 * Dragging saves nothing; only releasing the bar in onStopTrackingTouch stores a new size.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		 // The secondary progress marks the position that is about to be saved.
		 seekBar.setSecondaryProgress(seekBar.getProgress());
		float defaultFontSize = Float.parseFloat(getString(R.string.default_font_size));
		// Map the seek bar position back to a font size, position 50 giving the default size
		float number = ((seekBar.getProgress() -50)*defaultFontSize /(float)100.0)+defaultFontSize;
		
		SharedPreferences sharedPref = Setting.this.getSharedPreferences(
				"SETTING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		// If the default size were 16, position 75 gives (75 - 50) * 16 / 100 + 16 = 20, position
		// 0 gives 8 and position 100 gives 24, so sizes run from half to one and a half times the
		// default.
		editor.putFloat(CURRENT_FONTSIZE, number);
		// commit writes synchronously, so the size is stored before the screen is relabelled
		// below.
		editor.commit();

		Common common = new Common();

		// The size is read back through Common rather than taken from number, and the labels are
		// then redrawn at it.
		float Textsize = common.showfontsize(Setting.this);

		String language = common.checkLanguage(Setting.this);

		showlayout(Textsize, language);
	}

	/**
	 * Writes the value through the database helper under the "Fontsize" key, on a database the
	 * caller supplies.
	 */
	private void updateFontsize(AppDatabaseHelper dbHelper,
			SQLiteDatabase db, String value) {
		dbHelper.update_Setting(db, "Fontsize", value);
	}

	/**
	 * Writes the value through the database helper under the "Filter_by_english" key, on a
	 * database the caller supplies.
	 */
	private void updateFilter_by_english(AppDatabaseHelper dbHelper,
			SQLiteDatabase db, String value) {
		dbHelper.update_Setting(db, "Filter_by_english", value);
	}

	@Override
	public void onClick(View v) {

		SharedPreferences sharedPref = Setting.this.getSharedPreferences(
				"SETTING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// A ToggleButton has already flipped its checked state when the click listener runs, so
		// isChecked gives the new state.
		if (filter_by_english_toggleButton.isChecked()) {
			editor.putString(CURRENT_FILTERBYENG, FILTERBYENGON);
			editor.commit();
		} else {
			editor.putString(CURRENT_FILTERBYENG, FILTERBYENGOFF);
			editor.commit();
		}

	}
}
