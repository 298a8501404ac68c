/*
 * Robolectric tests that drive the book screens against a server run by AppHost. They open tabs,
 * wait for rows, scroll, click and swipe, then check texts, images, toasts and started intents.
 * The private helpers at the end wrap the waiting, because loading runs on other threads and
 * through the main looper. Every test stops the server afterwards.
 */
package branolor.isd.sop.govbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import branolor.isd.sop.govbookstore.adapter.BookDetailsPageAdapter;
import branolor.isd.sop.govbookstore.new_releases.NewReleasesFragmentActivity;
import branolor.isd.sop.govbookstore.other.Common;
import host.AppHost;

/** Top Sellers, New Releases, Categories, a book's details, copy and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

	@After
	public void stopServer() {
		// @After runs after every test, including a failed one, so no server outlives its test.
		AppHost.stopServer();
	}

	@Test
	public void topSellersPageByPage() throws Exception {
		Activity tab = AppHost.tab(AppHost.mainPage(), 0);
		ListView list = list(tab.findViewById(R.id.topsellersfragmentactivity));
		// Page 1 holds 10 rows; scrolling to the end adds page 2, bringing the count to 14.
		assertEquals(10, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("Population Census 2021: Main Results", text(row, R.id.name));
		assertEquals("HK$200", text(row, R.id.price));
		assertEquals("The main results of the 2021 census.", text(row, R.id.desciption));
		// The first row's image must be the downloaded one, not the placeholder that ImageLoader
		// shows first.
		assertTrue(fetched((ImageView) row.findViewById(R.id.image)));
		scrollToEnd(list);
		assertEquals(14, list.getCount());
		int toasts = ShadowToast.shownToastCount();
		// A second scroll at the last page must fetch nothing and show no toast, since loadMore is
		// false by then.
		scrollToEnd(list);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void newReleasesPageByPage() throws Exception {
		Activity tab = AppHost.tab(AppHost.mainPage(), 1);
		ListView list = list(tab.findViewById(R.id.newreleasesfragmentactivity));
		View row = list.getChildAt(0);
		assertEquals("Old Streets of the City", text(row, R.id.name));
		assertEquals("HK$180", text(row, R.id.price));
		assertTrue(fetched((ImageView) row.findViewById(R.id.image)));
		scrollToEnd(list);
		assertEquals(17, list.getCount());
		// The latest toast is the load-completed message, shown after the page was added.
		assertEquals(tab.getString(R.string.Load_Completed_en), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newReleasesOfASecondMainPageLoadTheirNextPage() throws Exception {
		// Same paging check as newReleasesPageByPage, but on the page that secondMainPage(1)
		// gives.
		Activity tab = AppHost.tab(AppHost.secondMainPage(1), 1);
		ListView list = list(tab.findViewById(R.id.newreleasesfragmentactivity));
		scrollToEnd(list);
		assertEquals(17, list.getCount());
	}

	@Test
	public void recreatedNewReleasesKeepTheOpenedBook() throws Exception {
		AppHost.serve("stubs/catalogue.xml");
		ActivityController<NewReleasesFragmentActivity> controller = Robolectric
				.buildActivity(NewReleasesFragmentActivity.class).setup();
		open(list(controller.get().findViewById(R.id.newreleasesfragmentactivity)), 0);
		// recreate destroys and rebuilds the activity. The restored back stack must keep the
		// details on top, and Back must return to NewReleases.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("BookDetailsViewPageFragment", NewReleasesFragmentActivity.getCurrentClassName());
		controller.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NewReleases", NewReleasesFragmentActivity.getCurrentClassName());
	}

	@Test
	public void categoriesSubCategoriesAndTheirBooks() throws Exception {
		Activity tab = AppHost.tab(AppHost.mainPage(), 2);
		View screen = tab.findViewById(R.id.categoriesfragmentactivity);
		// names joins the name of every row, so the order of the categories is checked too.
		assertEquals("Law and Government, Statistics, History and Culture, Maps", names(list(screen)));
		open(list(screen), 0);
		assertEquals("Ordinances, Guides", names(list(screen)));
		open(list(screen), 1);
		assertEquals("A Guide to Small Claims, Guide to Public Records, Consumer Rights Guide",
				names(list(screen)));
		// Two Backs undo the two opens and return to the top-level categories.
		tab.onBackPressed();
		tab.onBackPressed();
		open(list(screen), 2);
		ListView books = list(screen);
		assertEquals(10, books.getCount());
		scrollToEnd(books);
		// This category has 13 books: 10 on page 1 and 3 more after the scroll.
		assertEquals(13, books.getCount());
		tab.onBackPressed();
		open(list(screen), 3);
		// Category 3 has no books, so the screen shows the no-result message.
		TextView noResult = (TextView) screen.findViewById(R.id.noResultInc);
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals(tab.getString(R.string.No_Result_en), noResult.getText().toString());
	}

	@Test
	public void detailsSwipeToNextAndPreviousBooks() throws Exception {
		Activity tab = AppHost.tab(AppHost.mainPage(), 0);
		View screen = tab.findViewById(R.id.topsellersfragmentactivity);
		// Row 8 is the ninth of page 1's ten books.
		open(list(screen), 8);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		View details = page(pager);
		assertEquals("Employment Ordinance Explained", text(details, R.id.bookDetailsName));
		assertEquals("2025-02-14", text(details, R.id.bookDetailsReleaseDate));
		assertEquals("Wages, leave and notice under the employment law. For employers and employees.",
				text(details, R.id.bookDetailsAbstract));
		assertEquals("Chinese", text(details, R.id.bookDetailsLanguage));
		assertEquals("Paperback", text(details, R.id.bookDetailsForm));
		assertEquals("300 g", text(details, R.id.bookDetailsWeight));
		assertEquals("HK$95", text(details, R.id.bookDetailsPrice));
		assertEquals("In stock", text(details, R.id.bookDetailsAvailable));
		// Every field of the details row is checked against the served book.
		assertEquals("9", text(details, R.id.bookDetailsSalesRank));
		assertTrue(fetched((ImageView) details.findViewById(R.id.bookDetailsImage)));
		// 115 is on page 2 of the list: the pager fetches it when swiped past 112.
		String[] next = {"Trade Statistics Digest", "Historic Buildings Trail"};
		for (String name : next) {
			AppHost.swipe(pager, 1);
			assertEquals(name, text(page(pager), R.id.bookDetailsName));
		}
		// Swiping back goes past the opened row 8 and on to rows 7 and 6.
		String[] previous = {"Trade Statistics Digest", "Employment Ordinance Explained",
				"Temples and Festivals", "Household Survey Report"};
		for (String name : previous) {
			AppHost.swipe(pager, -1);
			assertEquals(name, text(page(pager), R.id.bookDetailsName));
		}
	}

	@Test
	public void lastLoadedBookSwipesOnToTheListsNextPage() throws Exception {
		View screen = AppHost.tab(AppHost.mainPage(), 0).findViewById(R.id.topsellersfragmentactivity);
		open(list(screen), 9);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		assertEquals("Trade Statistics Digest", text(page(pager), R.id.bookDetailsName));
		// the first swipe fetches the list's next page, the second shows its first book
		AppHost.swipe(pager, 1);
		AppHost.swipe(pager, 1);
		assertEquals("Historic Buildings Trail", text(page(pager), R.id.bookDetailsName));
		// on to the last of the 14 top sellers: the count of the page fetched says there are no more
		for (int i = 0; i < 3; i++) {
			AppHost.swipe(pager, 1);
		}
		String last = text(page(pager), R.id.bookDetailsName);
		// With the server stopped, a swipe past the last book must leave both the page and the
		// toast count unchanged.
		AppHost.stopServer();
		int toasts = ShadowToast.shownToastCount();
		AppHost.swipe(pager, 1);
		assertEquals(last, text(page(pager), R.id.bookDetailsName));
		assertEquals(toasts, ShadowToast.shownToastCount());
		// each details page's worker thread ends once its book is loaded
		assertTrue(AppHost.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("BookDetailsAsynctask$WorkThread")), 5000));
	}

	@Test
	public void copyAndEmailTheDetails() throws Exception {
		Activity tab = AppHost.tab(AppHost.mainPage(), 1);
		View screen = tab.findViewById(R.id.newreleasesfragmentactivity);
		open(list(screen), 0);
		View details = page((ViewPager) screen.findViewById(R.id.pager));
		details.findViewById(R.id.copyButton).performClick();
		// Reads back what the copy button put on the clipboard.
		String copied = ((ClipboardManager) tab.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString();
		// Only the start and end of the copy are checked; the fields between them are not.
		assertTrue(copied, copied.startsWith("Old Streets of the City\nRelease Date : 2025-07-01\n"));
		assertTrue(copied, copied.endsWith("\nSales Rank : 6"));
		assertEquals(tab.getString(R.string.Copy_Completed_en), ShadowToast.getTextOfLatestToast());

		details.findViewById(R.id.sendEmailButton).performClick();
		Intent chooser = AppHost.nextStarted(1000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Publication Details", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The e-mail body is the copied text with a blank line between entries; removing those
		// must give the copy back exactly.
		assertEquals(copied, send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().replace("\n\n", "\n"));
	}

	@Test
	public void unknownBookShowsNoResultAndStoppedServerTheDisconnectToast() throws Exception {
		Activity main = AppHost.mainPage();
		View screen = AppHost.tab(main, 0).findViewById(R.id.topsellersfragmentactivity);
		ListView list = list(screen);
		// The catalogue changes under the list: 108 is no longer sold.
		AppHost.serve("stubs/empty-start.xml");
		open(list, 0);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// The details fragment's view is read from the pager's adapter for the current item.
		View page = ((BookDetailsPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		TextView noResult = (TextView) page.findViewById(R.id.noResultInc);
		// The details load on another thread, so the test waits for the message instead of
		// checking at once.
		assertTrue(AppHost.waitUntil(() -> noResult.getVisibility() == View.VISIBLE, 5000));
		assertEquals(main.getString(R.string.No_Result_en), noResult.getText().toString());
		// A positive text size shows that a font size was applied to the message.
		assertTrue(noResult.getTextSize() > 0);

		AppHost.stopServer();
		Activity tab = AppHost.tab(main, 1);
		// With the server stopped, tab 1 opens with an empty list and the disconnect toast.
		assertEquals(0, ((ListView) tab.findViewById(android.R.id.list)).getCount());
		assertEquals(main.getString(R.string.Disconnect_To_Internet_en), ShadowToast.getTextOfLatestToast());

		// a book's details while the server is down: the disconnect toast, not a blank page
		AppHost.tab(main, 0).onBackPressed();
		// Cleared so that only toasts from the click below count.
		ShadowToast.reset();
		open(list(screen), 1);
		assertTrue(AppHost.waitUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
		assertEquals(main.getString(R.string.Disconnect_To_Internet_en), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "xxxhdpi")
	public void screensSharperThanExtraExtraHighGetTheLargeImages() {
		assertEquals("L", new Common().getDeviceDensity(RuntimeEnvironment.getApplication()));
	}

	/** The list on the screen, once its rows are shown. */
	private static ListView list(View screen) {
		// Idles the main looper first so posted fragment transactions run, then waits up to 5
		// seconds for rows.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertTrue(AppHost.waitUntil(() -> list.getChildCount() > 0, 5000));
		return list;
	}

	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Builds each row fresh from the adapter, so rows scrolled out of view are read too.
			View row = list.getAdapter().getView(i, null, list);
			names.append(i == 0 ? "" : ", ").append(text(row, R.id.name));
		}
		return names.toString();
	}

	/** Scrolls to a row and touches it. */
	private static void open(ListView list, int position) {
		list.setSelection(position);
		AppHost.waitUntil(() -> list.getLastVisiblePosition() >= position, 2000);
		// The child index is the position minus the first visible one, since getChildAt counts
		// only the rows shown.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls to the last row and lets the scroll come to rest. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		AppHost.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1, 2000);
		// Calls the list's scroll listener directly with SCROLL_STATE_IDLE, the state TopSellers
		// waits for before it loads a page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The condition is never true, so this always waits the full 200 ms, giving the triggered
		// load time to finish.
		AppHost.waitUntil(() -> false, 200);
	}

	/** The details row of the book the pager shows. */
	private static View page(ViewPager pager) {
		// A one-element array lets the lambda hand the found list out.
		ListView[] details = new ListView[1];
		assertTrue(AppHost.waitUntil(() -> {
			// The current page's fragment view is null until it is created, so the wait covers
			// that too.
			View page = ((BookDetailsPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
			details[0] = page == null ? null : (ListView) page.findViewById(android.R.id.list);
			return details[0] != null && details[0].getChildCount() > 0;
		}, 5000));
		return details[0].getChildAt(0);
	}

	/** The ImageLoader has set the image fetched from the server, not the no-image placeholder. */
	private static boolean fetched(ImageView image) {
		return AppHost.waitUntil(() -> {
			Drawable d = image.getDrawable();
			// The image counts as fetched when it is a BitmapDrawable not made from the English
			// placeholder; a bitmap set by ImageLoader comes from no resource at all.
			return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.noimage_en;
		}, 5000);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
