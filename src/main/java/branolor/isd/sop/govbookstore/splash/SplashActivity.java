package branolor.isd.sop.govbookstore.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import branolor.isd.sop.govbookstore.MainPage;
import branolor.isd.sop.govbookstore.Notices;
import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SplashActivity extends Activity {
	private static String TAG = SplashActivity.class.getName();
	private static long SLEEP_TIME = 3; // Sleep for some time
	private String URL = "";
	private String language = "";
	private String currentUrl;
	private static final String KEY_NOTICE = "notice";
	private static final String KEY_NEWRELEASE = "newRelease";
	static final String INDEXXMLName = "xmlSob0101.do";
	private IntentLauncher launcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Removes title bar and notification bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash);

		URL = getString(R.string.app_url);

		// Check language
		final Common common = new Common();

		language = common.checkLanguage(this);

		// Set current language of this app
		common.setLatestLang(this, language, true);

		// Start timer and launch main activity
		launcher = new IntentLauncher();
		launcher.start();
	}

	@Override
	protected void onDestroy() {
		// A splash that is left, or made again on rotation, opens no screen of its own.
		launcher.interrupt();
		super.onDestroy();
	}

	/**
	 * Returns true only when the feed has at least one notice or newRelease element. An empty
	 * reply, a parse failure or any other exception returns false, so startup falls back to
	 * MainPage.
	 */
	public boolean getHasValueNoticesItems(String language) {

		boolean output = false;

		// Any language other than en or zh leaves currentUrl at its previous value.
		if (language.equals("en")) // english version
		{
			currentUrl = URL + INDEXXMLName + "?language=en";

		} else if (language.equals("zh")) // chinese version
		{
			currentUrl = URL + INDEXXMLName + "?country=TW&language=zh";
		}

		try {

			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(currentUrl); // getting XML
			if("".equals(xml)||xml==null){
				throw new IllegalStateException();
			}
			Document doc = parser.getDomElement(xml); // getting DOM element

			// get Notice
			NodeList nl = doc.getElementsByTagName(KEY_NOTICE);

			// get newRelease
			NodeList n2 = doc.getElementsByTagName(KEY_NEWRELEASE);

			// query 
			if ((nl.getLength()) > 0 || (n2.getLength()) > 0) {
				output = true; // has values of notices or new release.
			}
		} catch (IllegalStateException e) {
			Log.d("Exception Error", "" + e);
		} catch (Exception e) {
			Log.d("Exception Error", "" + e);
		}
		return output;
	}

	/**
	 * Runs on its own thread so the network fetch in getHasValueNoticesItems stays off the UI
	 * thread; it picks Notices or MainPage and then finishes the splash.
	 */
	private class IntentLauncher extends Thread {
		@Override
		/**
		 * Sleep for some time and than start new activity.
		 */
		public void run() {
			// Gives this thread a Looper; it is quit before loop() below, so the thread ends after
			// the activity switch.
			Looper.prepare();

			try {
				// Sleeping
				Thread.sleep(SLEEP_TIME * 1000);
			} catch (Exception e) {
				Log.e(TAG, "" + e);
				return;
			}
			// The fetch starts only after the sleep, so the splash lasts 3 s plus the request
			// time.
			boolean hasValue = getHasValueNoticesItems(language);
			if (isInterrupted()) {
				return;
			}

			Intent intent;

			if (hasValue) { // has values
				intent = new Intent(SplashActivity.this, Notices.class);
			} else { // has no values
				intent = new Intent(SplashActivity.this, MainPage.class);
			}
			SplashActivity.this.startActivity(intent);
			SplashActivity.this.finish();

			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
