/*
 * Opens Information & Setting from MainPage's options menu and follows its six rows to their
 * screens. It checks that the language, font size and English filter chosen there show on
 * MainPage's tabs once MainPage is back in front. The helpers act out the lifecycle by hand:
 * openMenu pauses and stops MainPage as the new screen covers it, and back finishes the opened
 * screens and then restarts, starts and resumes MainPage, which is when the settings are picked
 * up. Server texts are checked with the stub and again after the server is stopped.
 */
package branolor.isd.sop.govbookstore.information_and_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import branolor.isd.sop.govbookstore.R;
import host.AppHost;

/** Information & Setting from MainPage's menu, and the settings back on MainPage. */
@RunWith(RobolectricTestRunner.class)
public class InformationAndSettingTest {

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** The menu's Information & Setting item, as the user picks it; MainPage goes to the back. */
	private static Activity openMenu(Activity mainPage, String title) {
		// onPrepareOptionsMenu runs after creation, as the system would run it; item 0's title is
		// checked against the expected language before the item is picked.
		RoboMenu menu = new RoboMenu(mainPage);
		mainPage.onCreateOptionsMenu(menu);
		mainPage.onPrepareOptionsMenu(menu);
		assertEquals(title, menu.getItem(0).getTitle().toString());
		mainPage.onOptionsItemSelected(menu.getItem(0));
		Instrumentation device = InstrumentationRegistry.getInstrumentation();
		// Pausing and then stopping MainPage leaves it in the state from which back() can restart
		// it.
		device.callActivityOnPause(mainPage);
		device.callActivityOnStop(mainPage);
		return AppHost.launchNext(1000);
	}

	private static Activity row(Activity info, int position) {
		shadowOf((ListView) info.findViewById(R.id.infoAndSettingListView)).performItemClick(position);
		return AppHost.launchNext(3000);
	}

	/** Back from the given screens to MainPage, which comes to the front again. */
	private static void back(Activity mainPage, Activity... screens) {
		for (Activity screen : screens) {
			screen.finish();
		}
		Instrumentation device = InstrumentationRegistry.getInstrumentation();
		// Restart, start and resume, in that order, is the path Android takes when a stopped
		// activity returns to the front.
		device.callActivityOnRestart(mainPage);
		device.callActivityOnStart(mainPage);
		device.callActivityOnResume(mainPage);
	}

	private static CharSequence text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText();
	}

	private static CharSequence text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText();
	}

	/** The Top Sellers tab's first row once its list shows the given name. */
	private static TextView topSeller(Activity tab, String name) {
		// One-element holder, so that the lambda can hand the row it found back out.
		TextView[] first = new TextView[1];
		assertTrue(AppHost.waitUntil(() -> {
			ListView list = (ListView) tab.findViewById(android.R.id.list);
			// Row 0 is built through the adapter with no view to reuse, which works whether or not
			// the list has laid out its rows; an empty list gives null and the wait goes on.
			first[0] = list.getCount() == 0 ? null
					: (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
			return first[0] != null && name.equals(first[0].getText().toString());
		}, 8000));
		return first[0];
	}

	/** The publication ids of a tab's list rows, as its rows carry them. */
	private static String ids(Activity tab) {
		ListView list = (ListView) tab.findViewById(android.R.id.list);
		String ids = "";
		// Each id gets a leading space, so three rows give " 101 102 103"; a missing or empty list
		// gives "".
		for (int i = 0; list != null && i < list.getCount(); i++) {
			ids += " " + text(list.getAdapter().getView(i, null, list), R.id.id);
		}
		return ids;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper lets work posted by the button's handler run before the next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuOpensSixRowsEachToItsScreen() throws Exception {
		Activity info = openMenu(AppHost.mainPage(), "Information & Setting");
		ListView rows = (ListView) info.findViewById(R.id.infoAndSettingListView);
		assertEquals(6, rows.getCount());
		Class<?>[] screens = { About.class, Language.class, Setting.class, ImportantNotices.class,
				PrivacyPolicy.class, ContactUs.class };
		for (int i = 0; i < 6; i++) {
			shadowOf(rows).performItemClick(i);
			// Row i opens screens[i], so the array's order is the list's order.
			assertEquals(screens[i].getName(), AppHost.nextStarted(1000).getComponent().getClassName());
		}
		// Row views are plain TextViews, so the row's title is read directly.
		assertEquals("Privacy Policy", ((TextView) rows.getAdapter().getView(4, null, rows)).getText());
	}

	@Test
	public void aboutContactAndPrivacyShowTheServerTextsOrTheDisconnectMessage() throws Exception {
		Activity info = openMenu(AppHost.mainPage(), "Information & Setting");
		// rows, texts and starts are parallel: About is at row 0, Contact Us at row 5 and Privacy
		// Policy at row 4.
		int[] rows = { 0, 5, 4 };
		int[] texts = { R.id.About_info_TextView, R.id.Contact_us_info_TextView, R.id.Private_policy_info_TextView };
		String[] starts = { "The bookstore sells government publications", "Telephone: 2345 6789",
				"We keep no personal data. Your settings stay on your phone." };
		for (int i = 0; i < 3; i++) {
			assertTrue(text(row(info, rows[i]), texts[i]).toString().startsWith(starts[i]));
		}
		AppHost.stopServer();
		for (int i = 0; i < 3; i++) {
			// Resetting the toast record makes each row prove its own disconnect toast rather than
			// the previous row's.
			ShadowToast.reset();
			assertEquals("", text(row(info, rows[i]), texts[i]).toString());
			assertEquals("Unable to connect to the server. Please check your Internet connection.",
					ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void importantNoticesListsTheNotices() throws Exception {
		Activity info = openMenu(AppHost.mainPage(), "Information & Setting");
		ListView notices = (ListView) row(info, 3).findViewById(R.id.Important_notices_infoListView);
		assertEquals(2, notices.getCount());
		assertEquals("The bookstore is closed on public holidays.",
				text(notices.getAdapter().getView(0, null, notices), R.id.rowTextView));
		AppHost.stopServer();
		// Without the server, the notices list reopens empty.
		assertEquals(0, ((ListView) row(info, 3).findViewById(R.id.Important_notices_infoListView)).getCount());
		assertEquals("Unable to connect to the server. Please check your Internet connection.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chineseConfirmedComesBackOnMainPageAndNoKeepsIt() throws Exception {
		Activity mainPage = AppHost.mainPage();
		Activity tab = AppHost.tab(mainPage, 0);
		topSeller(tab, "Population Census 2021: Main Results");
		Activity info = openMenu(mainPage, "Information & Setting");
		Activity language = row(info, 1);
		assertTrue(((RadioButton) language.findViewById(R.id.enRadioButton)).isChecked());
		language.findViewById(R.id.zhRadioButton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Language", shadowOf(ask).getTitle());
		assertEquals("Change the language?", shadowOf(ask).getMessage());
		// Yes closes the Language screen; the next launch is the same screen rebuilt in Chinese.
		click(ask, AlertDialog.BUTTON_POSITIVE);
		assertTrue(language.isFinishing());

		// The screen opens again in Chinese; going back to English is asked in Chinese, and No keeps it.
		language = AppHost.launchNext(1000);
		assertEquals("語言", text(language, R.id.languageTitle));
		assertTrue(((RadioButton) language.findViewById(R.id.zhRadioButton)).isChecked());
		language.findViewById(R.id.enRadioButton).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("語言", shadowOf(ask).getTitle());
		assertEquals("是否更改語言？", shadowOf(ask).getMessage());
		// No leaves Chinese in place, and the reopened screen still has it checked.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		language = AppHost.launchNext(1000);
		assertTrue(((RadioButton) language.findViewById(R.id.zhRadioButton)).isChecked());

		// The screens are finished front to back before MainPage returns, which is when its tabs,
		// banner and menu switch to Chinese.
		back(mainPage, language, info);
		topSeller(tab, "二零二一年人口普查：主要結果");
		TabHost tabs = (TabHost) mainPage.findViewById(android.R.id.tabhost);
		assertEquals("暢銷書", text(tabs.getTabWidget().getChildTabViewAt(0), R.id.textView));
		assertEquals("搜尋", text(tabs.getTabWidget().getChildTabViewAt(4), R.id.textView));
		ImageView banner = (ImageView) mainPage.findViewById(R.id.banner1);
		assertEquals(R.drawable.banner2, shadowOf(banner.getDrawable()).getCreatedFromResId());
		// The menu title that openMenu checks is now the Chinese one.
		assertEquals("關於", text(row(openMenu(mainPage, "資訊及設定"), 0), R.id.About_title_TextView));
	}

	@Test
	public void fontSizeFromTheSeekBarShowsInScreensAndLists() throws Exception {
		Activity mainPage = AppHost.mainPage();
		Activity tab = AppHost.tab(mainPage, 0);
		// 16 is the text size at the default progress of 50.
		assertEquals(16f, topSeller(tab, "Population Census 2021: Main Results").getTextSize(), 0);
		Activity info = openMenu(mainPage, "Information & Setting");
		Activity setting = row(info, 2);
		SeekBar bar = (SeekBar) setting.findViewById(R.id.Fontsize_seekBar);
		assertEquals(50, bar.getProgress());
		// The user drags the thumb to the right end: 16 + 50% of 16.
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up at x equal to the bar's width set the thumb at its maximum, 100; the size
		// goes from 16 to 24 on the setting's own title.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth(), y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
		assertEquals(24f, ((TextView) setting.findViewById(R.id.Setting_title_TextView)).getTextSize(), 0);
		// Finishing and reopening the screen shows that the progress is kept, not just held in the
		// open view.
		setting.finish();
		setting = row(info, 2);
		assertEquals(100, ((SeekBar) setting.findViewById(R.id.Fontsize_seekBar)).getProgress());

		back(mainPage, setting, info);
		assertEquals(24f, topSeller(tab, "Population Census 2021: Main Results").getTextSize(), 0);
		ListView rows = (ListView) openMenu(mainPage, "Information & Setting").findViewById(R.id.infoAndSettingListView);
		// The Information & Setting rows use the new size too.
		assertEquals(24f, ((TextView) rows.getAdapter().getView(0, null, rows)).getTextSize(), 0);
	}

	@Test
	public void englishFilterToggleKeepsOnlyEnglishEditions() throws Exception {
		Activity mainPage = AppHost.mainPage();
		Activity tab = AppHost.tab(mainPage, 0);
		topSeller(tab, "Population Census 2021: Main Results");
		Activity info = openMenu(mainPage, "Information & Setting");
		Activity setting = row(info, 2);
		assertFalse(((ToggleButton) setting.findViewById(R.id.Filter_by_english_toggleButton)).isChecked());
		// A click turns the filter on; reopening the screen below checks that it stayed on.
		setting.findViewById(R.id.Filter_by_english_toggleButton).performClick();
		setting.finish();
		setting = row(info, 2);
		assertTrue(((ToggleButton) setting.findViewById(R.id.Filter_by_english_toggleButton)).isChecked());

		back(mainPage, setting, info);
		// Page 1 of each list without 114, 103 and 117, which have no English edition.
		assertTrue(AppHost.waitUntil(() -> ids(tab).equals(" 108 101 111 105 102 113 109 112 115 116"), 8000));
		// New Releases, tab 1, applies the same filter to its page.
		Activity releases = AppHost.tab(mainPage, 1);
		assertTrue(AppHost.waitUntil(() -> ids(releases).equals(" 113 125 101 115 105 116 111 109 118 107"), 8000));
	}
}
