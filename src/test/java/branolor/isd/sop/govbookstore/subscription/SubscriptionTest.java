/*
 * Checks the Subscription tab's paged list and its swipeable details pager against the catalogue
 * server. Tests reach the list through AppHost and wait for its first page with list. They page on
 * by selecting the last row and delivering the idle scroll state by hand. open clicks a row to
 * show the details pager, and shown reads the current page's details once its inner list has a
 * row. texts flattens a row's visible texts into one "|"-joined string for comparison.
 */
package branolor.isd.sop.govbookstore.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.adapter.SubscriptionPageAdapter;
import host.AppHost;

/** The Subscription tab's list, paged, and the details of each subscription, swiping between them. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void listShowsSubscriptionsPageByPage() throws Exception {
		// Tab index 3 holds the subscriptions; the first page has ten rows, the server's page
		// size.
		ListView list = list(AppHost.tab(AppHost.mainPage(), 3));
		assertEquals(10, list.getCount());
		assertEquals("Monthly Digest of Statistics|Issues: 12|Unit Price: HK$40|Subscription Price: HK$400",
				texts(list.getChildAt(0)));
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// The idle scroll state at the last row asks for page two, and a count of 12 means that
		// page held two rows.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(12, list.getCount());
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		// Rows exist as child views only while on screen, so row 11 is found by its offset from
		// the first visible row.
		assertEquals("Public Finance Review|Issues: 1|Unit Price: HK$90|Subscription Price: HK$90",
				texts(list.getChildAt(11 - list.getFirstVisiblePosition())));
	}

	@Test
	public void rowOpensDetailsAndSwipingShowsTheNextAndPreviousOnes() throws Exception {
		// Row 9 is the last row of the first page, so moving on needs the next page.
		ViewPager pager = open(9);
		assertEquals("Environment Update|Abstract|Air, water and waste in figures.|Language|English and Chinese"
				+ "|Frequency|Monthly|Year|2025|Issues|12|Unit Price|HK$20|Subscription Price|HK$200", shown(pager));
		// the last code of the list's first page: swiping on fetches the next page, then shows it
		AppHost.swipe(pager, 1);
		AppHost.swipe(pager, 1);
		assertTrue(shown(pager).startsWith("Tourism Statistics|"));
		AppHost.swipe(pager, 1);
		AppHost.swipe(pager, 1);
		assertTrue(shown(pager).startsWith("Public Finance Review|"));
		// the last subscription: the count of the page fetched says there are no more to ask for
		AppHost.stopServer();
		// Against the stopped server a request would fail with a toast, so an unchanged toast
		// count shows that none was sent.
		int toasts = ShadowToast.shownToastCount();
		AppHost.swipe(pager, 1);
		assertTrue(shown(pager).startsWith("Public Finance Review|"));
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The server restarts so that the details pages swiped back to can load.
		AppHost.serve("stubs/catalogue.xml");
		for (int i = 0; i < 3; i++) {
			AppHost.swipe(pager, -1);
		}
		assertTrue(shown(pager).startsWith("Population Bulletin|"));
		// each details page's worker thread ends once its subscription is loaded
		assertTrue(AppHost.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("SubscriptionDetailsAsynctask$WorkThread")), 5000));
	}

	@Test
	public void aNewMainPageShowsTheLoadedListAndPagesOn() throws Exception {
		// Tab 3 was already shown and loaded on the first MainPage, and the new MainPage's list
		// must still start at ten rows and page on.
		ListView list = list(AppHost.tab(AppHost.secondMainPage(3), 3));
		assertEquals(10, list.getCount());
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(12, list.getCount());
	}

	@Test
	public void recreatedScreenKeepsTheDetailsShown() throws Exception {
		AppHost.serve("stubs/catalogue.xml");
		ActivityController<SubscriptionFragmentActivity> screen = Robolectric
				.buildActivity(SubscriptionFragmentActivity.class).setup();
		ListView list = list(screen.get());
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SubscriptionViewPageFragment", SubscriptionFragmentActivity.getCurrentClassName());
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SubscriptionViewPageFragment", SubscriptionFragmentActivity.getCurrentClassName());
	}

	@Test
	public void serverDownOnFirstLoadShowsTheConnectionMessage() throws Exception {
		Activity mainPage = AppHost.mainPage();
		AppHost.stopServer();
		ListView list = (ListView) AppHost.tab(mainPage, 3).findViewById(android.R.id.list);
		// Nothing is listed, and the connection message is the latest toast.
		assertEquals(0, list.getCount());
		assertEquals("Unable to connect to the server. Please check your Internet connection.",
				ShadowToast.getTextOfLatestToast());
	}

	/** Opens a row of the list's first page and returns the details pager. */
	private static ViewPager open(int row) throws Exception {
		Activity tab = AppHost.tab(AppHost.mainPage(), 3);
		ListView list = list(tab);
		// Selecting the row first brings it on screen so that a child view exists to click; the
		// row must be on the first page, the only one loaded.
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewPager) tab.findViewById(R.id.pager);
	}

	/** The details on the pager's current page, once loaded. */
	private static String shown(ViewPager pager) {
		View page = ((SubscriptionPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		// Waits until the details list has a row, then reads only that first row.
		AppHost.waitUntil(() -> ((ListView) page.findViewById(android.R.id.list)).getChildCount() > 0, 5000);
		return texts(((ListView) page.findViewById(android.R.id.list)).getChildAt(0));
	}

	private static ListView list(Activity tab) {
		ListView list = (ListView) tab.findViewById(android.R.id.list);
		// Waits up to five seconds for the first page; on timeout the list is returned as it is.
		AppHost.waitUntil(() -> list.getCount() > 0, 5000);
		return list;
	}

	/** The shown texts of a row, joined by "|". */
	private static String texts(View v) {
		// An invisible view gives "" along with everything under it.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		// Visible views that are not TextViews are read as ViewGroups.
		String s = "";
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			// Empty texts add no separator: children "Issues: 12", "" and "HK$40" give "Issues:
			// 12|HK$40".
			s += s.isEmpty() || t.isEmpty() ? t : "|" + t;
		}
		return s;
	}
}
