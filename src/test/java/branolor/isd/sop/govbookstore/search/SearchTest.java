/*
 * Checks the Search tab end to end against the catalogue server. Tests reach the tab through
 * AppHost, fill the form with type and select, and read the results through search, which clicks
 * Search and waits for the result fragment. They return to the form with back. Each helper that
 * starts asynchronous work idles the main looper, so posted handlers and fragment transactions
 * finish before the next assertion.
 */
package branolor.isd.sop.govbookstore.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import branolor.isd.sop.govbookstore.adapter.BookDetailsPageAdapter;
import host.AppHost;

/** The quick search of the Search tab, its results page by page, a result's details. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static final String NO_CONNECTION = "Unable to connect to the server. Please check your Internet connection.";

	@After
	public void stopServer() {
		// Runs after every test, even one that failed midway, so the fixed port is free for the
		// next test's server.
		AppHost.stopServer();
	}

	@Test
	public void quickSearchByKeywordInAnyOrOneCategoryThenClearAll() throws Exception {
		// Tab index 4 holds the search form, and mainPage has already served the sample catalogue.
		Activity tab = AppHost.tab(AppHost.mainPage(), 4);
		assertEquals("All|Law and Government|Statistics|History and Culture|Maps",
				items(tab, R.id.searchCategorySpinner));
		type(tab, R.id.searchEditText, "law");
		// The server returns matches newest first, so the ids come in release-date order, not in
		// id order.
		assertEquals("101 105 103 102 104", search(tab));
		back(tab);
		// Position 2 is "Statistics" in the list asserted above, so only that category is
		// searched.
		select(tab, R.id.searchCategorySpinner, 2);
		type(tab, R.id.searchEditText, "report");
		assertEquals("111 109", search(tab));
		back(tab);
		type(tab, R.id.searchEditText, "zzz");
		assertEquals("", search(tab));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.noResultInc).getVisibility());
		assertEquals("No result", text(tab, R.id.noResultInc));
		back(tab);
		tab.findViewById(R.id.clearAllButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(tab, R.id.searchEditText));
		assertEquals(0, ((AdapterView<?>) tab.findViewById(R.id.searchCategorySpinner)).getSelectedItemPosition());
		// An empty keyword in any category matches every book, so this is the first page: ten
		// rows, the server's page size.
		assertEquals("113 125 101 114 115 105 116 111 103 117", search(tab));
	}

	@Test
	public void resultsLoadTheNextPageAtTheEndAndOpenTheBooksDetails() throws Exception {
		Activity tab = AppHost.tab(AppHost.mainPage(), 4);
		type(tab, R.id.searchEditText, "history");
		assertEquals("113 125 114 115 116 117 118 107 119 120", search(tab));
		ListView list = (ListView) tab.findViewById(android.R.id.list);
		// Reaching the last row loads the next page and appends it to the same list, here four
		// more rows.
		scrollToEnd(list);
		assertEquals("113 125 114 115 116 117 118 107 119 120 121 122 123 124", ids(list));
		// After a shorter final page no further page is requested, so the count stays 14.
		scrollToEnd(list);
		assertEquals(14, list.getCount());
		// Child views exist only for rows on screen, so the row's view is found by its offset from
		// the first visible position; row 12 is id 123.
		list.performItemClick(list.getChildAt(12 - list.getFirstVisiblePosition()), 12, 12);
		assertEquals("Lighthouses and Forts", shownBook(tab));
	}

	@Test
	public void recreatedScreenKeepsTheResults() throws Exception {
		AppHost.serve("stubs/catalogue.xml");
		ActivityController<SearchFragmentActivity> screen = Robolectric.buildActivity(SearchFragmentActivity.class).setup();
		type(screen.get(), R.id.searchEditText, "report");
		// The ids are not needed here; the call is made for its wait on the results screen.
		search(screen.get());
		// Recreating the activity, as on rotation, must bring back the results screen, and back
		// must still lead to the form.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SearchResult", SearchFragmentActivity.getCurrentClassName());
		back(screen.get());
		assertEquals("Search", SearchFragmentActivity.getCurrentClassName());
	}

	@Test
	public void aServerThatIsDownGivesTheMessage() throws Exception {
		Activity mainPage = AppHost.mainPage();
		// The server stops after the main page is up but before the tab opens, so the tab's first
		// request fails.
		AppHost.stopServer();
		Activity tab = AppHost.tab(mainPage, 4);
		assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
		assertEquals("All", items(tab, R.id.searchCategorySpinner));
		// Clears earlier toasts, so the next assertion can only see a toast caused by the search.
		ShadowToast.reset();
		type(tab, R.id.searchEditText, "law");
		assertEquals("", search(tab));
		assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
		back(tab);
		ShadowToast.reset();
		tab.findViewById(R.id.advancedSearchTitle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
		assertEquals("All", items(tab, R.id.searchBdSpinner));
	}

	/** Clicks the form's Search button and returns the ids of the result rows. */
	static String search(Activity tab) {
		tab.findViewById(R.id.searchButton).performClick();
		AppHost.waitUntil(() -> "SearchResult".equals(SearchFragmentActivity.getCurrentClassName()), 5000);
		return ids((ListView) tab.findViewById(android.R.id.list));
	}

	/**
	 * Reads the ids of all rows, shown or not, by asking the adapter for a fresh view of each row
	 * with no view to reuse; an empty list gives "".
	 */
	static String ids(ListView list) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ids.append(' ').append(((TextView) row.findViewById(R.id.id)).getText());
		}
		return ids.toString().trim();
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// No real fling happens, so the idle scroll state that the list's listener acts on is
		// delivered by hand; the second idle runs what the listener posted.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The name on the details page that the pager shows, once its request has answered. */
	static String shownBook(Activity tab) {
		// The details page fills in the name only after its request answers, so an empty or
		// missing name means it has not loaded yet.
		AppHost.waitUntil(() -> shownName(tab) != null && shownName(tab).length() > 0, 5000);
		return shownName(tab).toString();
	}

	private static CharSequence shownName(Activity tab) {
		ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
		View page = ((BookDetailsPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		View name = page == null ? null : page.findViewById(R.id.bookDetailsName);
		return name == null ? null : ((TextView) name).getText();
	}

	static void back(Activity tab) {
		// Idling lets the fragment transaction started by back finish before the caller looks at
		// the screen.
		tab.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity tab, int id, String text) {
		((EditText) tab.findViewById(id)).setText(text);
	}

	static void select(Activity tab, int id, int position) {
		((AdapterView<?>) tab.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the items with "|" and no leading separator, e.g. "All|Maps"; an empty spinner gives
	 * "".
	 */
	static String items(Activity tab, int id) {
		AdapterView<?> spinner = (AdapterView<?>) tab.findViewById(id);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.append(i == 0 ? "" : "|").append(spinner.getItemAtPosition(i));
		}
		return items.toString();
	}
}
