/*
 * Opens MainPage through a new release so that Top Sellers begins on a details screen, then
 * touches the first tab. It then walks the tabs and checks each one's first fragment and all five
 * tab icons. FIRST, CONTAINER, ICON and SELECTED are all indexed by tab position 0 to 4, so a tab
 * that is added or moved needs the same change in all four arrays.
 */
package branolor.isd.sop.govbookstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branolor.isd.sop.govbookstore.categories.Categories;
import branolor.isd.sop.govbookstore.new_releases.NewReleases;
import branolor.isd.sop.govbookstore.search.Search;
import branolor.isd.sop.govbookstore.subscription.Subscription;
import branolor.isd.sop.govbookstore.top_sellers.TopSellers;
import host.AppHost;

/** Each tab shows its first screen with its icon highlighted; touching a tab resets it. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	private static final Class<?>[] FIRST = { TopSellers.class, NewReleases.class, Categories.class,
			Subscription.class, Search.class };
	private static final int[] CONTAINER = { R.id.topsellersfragmentactivity, R.id.newreleasesfragmentactivity,
			R.id.categoriesfragmentactivity, R.id.subscriptionfragmentactivity, R.id.searchfragmentactivity };
	private static final int[] ICON = { R.drawable.tabbar1, R.drawable.tabbar2, R.drawable.tabbar3,
			R.drawable.tabbar4, R.drawable.tabbar5 };
	private static final int[] SELECTED = { R.drawable.tabbar1_02, R.drawable.tabbar2_02, R.drawable.tabbar3_02,
			R.drawable.tabbar4_02, R.drawable.tabbar5_02 };

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void eachTabShowsItsFirstScreenAndTouchingResetsIt() throws Exception {
		// Top Sellers starts on a new release's details; touching its tab returns it to its list.
		AppHost.serve("stubs/catalogue.xml");
		ListView releases = (ListView) AppHost.startApp().findViewById(R.id.newRelease_ListView);
		releases.performItemClick(releases.getChildAt(0), 0, 0);
		Activity mainPage = AppHost.launchNext(1000);
		TabWidget tabs = (TabWidget) mainPage.findViewById(android.R.id.tabs);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (1, 1) on tab 0 is the touch that must reset Top Sellers to its
		// list.
		tabs.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Tab 0 is visited again last, so its first screen and highlight are checked after the
		// other tabs have been shown.
		for (int i : new int[] { 0, 1, 2, 3, 4, 0 }) {
			FragmentActivity tab = (FragmentActivity) AppHost.tab(mainPage, i);
			assertEquals(FIRST[i], tab.getSupportFragmentManager().findFragmentById(CONTAINER[i]).getClass());
			for (int j = 0; j < 5; j++) {
				ImageView icon = (ImageView) tabs.getChildAt(j).findViewById(R.id.tabImageView);
				// Only the shown tab's icon uses its _02 drawable; the other four keep their plain
				// icon.
				assertEquals(j == i ? SELECTED[j] : ICON[j], shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
	}
}
