/*
 * Opens the advanced search from the Search tab and fills its form with SearchTest's helpers. As
 * used here, select picks a spinner position and type fills a field. items joins a spinner's
 * entries with |, search runs the form and returns the result ids joined by spaces, and back
 * returns to the form. The tests check the summary text under each section, that sections narrow
 * the results together, and that the form keeps its values after a search and back.
 */
package branolor.isd.sop.govbookstore.search;

import static branolor.isd.sop.govbookstore.search.SearchTest.back;
import static branolor.isd.sop.govbookstore.search.SearchTest.items;
import static branolor.isd.sop.govbookstore.search.SearchTest.search;
import static branolor.isd.sop.govbookstore.search.SearchTest.select;
import static branolor.isd.sop.govbookstore.search.SearchTest.text;
import static branolor.isd.sop.govbookstore.search.SearchTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branolor.isd.sop.govbookstore.R;
import host.AppHost;

/** The advanced search, opened from the Search tab. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchTest {

	/**
	 * The seven section summaries in form order; a fresh form reads "All/All|All|All|All|All
	 * Months|All|All" through summaries.
	 */
	private static final int[] SUMMARIES = { R.id.categoryAdSearchItemResult, R.id.titleAdSearchItemResult,
			R.id.bdAdSearchItemResult, R.id.authorAdSearchItemResult, R.id.releaseDateAdSearchItemResult,
			R.id.abstractAdSearchItemResult, R.id.keywordAdSearchItemResult };

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void sectionsNarrowTogetherShowTheirSummariesAndBackKeepsThem() throws Exception {
		Activity tab = advancedSearch();
		assertEquals("All|Legal Affairs Office|Statistics Office|Heritage Office", items(tab, R.id.searchBdSpinner));
		// The sub-category spinner stays disabled until a category is chosen; category 2 offers
		// Population and Economy.
		assertFalse(tab.findViewById(R.id.searchSubCategorySpinner).isEnabled());
		select(tab, R.id.searchCategorySpinner, 2);
		assertEquals("All|Population|Economy", items(tab, R.id.searchSubCategorySpinner));
		select(tab, R.id.searchSubCategorySpinner, 1);
		// The summary joins category and sub-category with /.
		assertEquals("Statistics/Population", text(tab, R.id.categoryAdSearchItemResult));
		assertEquals("109 108 110", search(tab));
		back(tab);
		assertEquals("Statistics/Population", text(tab, R.id.categoryAdSearchItemResult));
		// Category 3 has no sub-categories, so the sub-category spinner is disabled again and its
		// summary reads History and Culture/All.
		select(tab, R.id.searchCategorySpinner, 3);
		assertFalse(tab.findViewById(R.id.searchSubCategorySpinner).isEnabled());
		select(tab, R.id.searchBdSpinner, 3);
		type(tab, R.id.authorAdSearchEditText, "Chan");
		type(tab, R.id.searchReleaseDateYearEditText, "2025");
		// Only the four touched sections are read; the author text shows as a contain match, and
		// an unset month as All Months.
		String summaries = "History and Culture/All|Heritage Office|Contain: Chan|2025-All Months";
		assertEquals(summaries, filledSummaries(tab));
		assertEquals("113 114 117", search(tab));
		back(tab);
		assertEquals(summaries, filledSummaries(tab));
		// Month 5 reads May and narrows 113 114 117 to 114 alone.
		select(tab, R.id.searchReleaseDateMonthSpinner, 5);
		assertEquals("2025-May", text(tab, R.id.releaseDateAdSearchItemResult));
		assertEquals("114", search(tab));
	}

	@Test
	public void titleAbstractAndKeywordMatchByContainOrExact() throws Exception {
		Activity tab = advancedSearch();
		type(tab, R.id.titleAdSearchEnglishTitleEditText, "guide");
		assertEquals("105 107 106", search(tab));
		back(tab);
		// The right button switches the English title to exact match, which no title meets for
		// guide, so the list is empty and No result shows.
		click(tab, R.id.titleAdSearchEnglishTitleSelectRightButton);
		assertEquals("English Exact Match: guide ,Chinese Contain: ", text(tab, R.id.titleAdSearchItemResult));
		assertEquals("", search(tab));
		assertEquals("No result", text(tab, R.id.noResultInc));
		back(tab);
		assertEquals("English Exact Match: guide ,Chinese Contain: ", text(tab, R.id.titleAdSearchItemResult));
		type(tab, R.id.titleAdSearchEnglishTitleEditText, "");
		type(tab, R.id.titleAdSearchChineseTitleEditText, "指南");
		// The Chinese title field alone finds the same three publications.
		assertEquals("105 107 106", search(tab));
		back(tab);
		type(tab, R.id.titleAdSearchChineseTitleEditText, "");
		type(tab, R.id.abstractAdSearchEnglishAbstractEditText, "photographs");
		type(tab, R.id.abstractAdSearchChineseAbstractEditText, "地圖");
		// With both abstract fields filled, only 116 matches.
		assertEquals("English Contain: photographs ,Chinese Contain: 地圖", text(tab, R.id.abstractAdSearchItemResult));
		assertEquals("116", search(tab));
		back(tab);
		type(tab, R.id.abstractAdSearchEnglishAbstractEditText, "");
		type(tab, R.id.abstractAdSearchChineseAbstractEditText, "");
		type(tab, R.id.keywordAdSearchEditText, "archae");
		assertEquals("125 121", search(tab));
		back(tab);
		click(tab, R.id.keywordAdSearchSelectRightButton);
		// Exact match on archae drops both contain matches, 125 and 121.
		assertEquals("Exact Match: archae", text(tab, R.id.keywordAdSearchItemResult));
		assertEquals("", search(tab));
	}

	@Test
	public void clearAllResetsTheForm() throws Exception {
		Activity tab = advancedSearch();
		String fresh = "All/All|All|All|All|All Months|All|All";
		assertEquals(fresh, summaries(tab, SUMMARIES));
		select(tab, R.id.searchCategorySpinner, 1);
		select(tab, R.id.searchBdSpinner, 1);
		select(tab, R.id.searchReleaseDateMonthSpinner, 3);
		type(tab, R.id.authorAdSearchEditText, "Wong");
		click(tab, R.id.authorAdSearchSelectRightButton);
		type(tab, R.id.keywordAdSearchEditText, "law");
		// This combination matches nothing, so Clear All is tested from a narrowed form.
		assertEquals("", search(tab));
		back(tab);
		click(tab, R.id.clearAllButton);
		assertEquals(fresh, summaries(tab, SUMMARIES));
		// Clear All also cuts the sub-category list back to All and disables it.
		assertEquals("All", items(tab, R.id.searchSubCategorySpinner));
		assertFalse(tab.findViewById(R.id.searchSubCategorySpinner).isEnabled());
		assertEquals("", text(tab, R.id.authorAdSearchEditText));
		// An empty form returns the first page of ten.
		assertEquals("113 125 101 114 115 105 116 111 103 117", search(tab));
		back(tab);
		// A second back leaves the form for the Search screen, where the advanced search title
		// shows again.
		back(tab);
		assertTrue(tab.findViewById(R.id.advancedSearchTitle).isShown());
	}

	private static Activity advancedSearch() throws Exception {
		// Tab 4 is Search; clicking its title opens the form.
		Activity tab = AppHost.tab(AppHost.mainPage(), 4);
		click(tab, R.id.advancedSearchTitle);
		return tab;
	}

	private static void click(Activity tab, int id) {
		tab.findViewById(id).performClick();
		// Idling the main looper runs the work the click posts before the test reads the form.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String filledSummaries(Activity tab) {
		return summaries(tab, R.id.categoryAdSearchItemResult, R.id.bdAdSearchItemResult,
				R.id.authorAdSearchItemResult, R.id.releaseDateAdSearchItemResult);
	}

	private static String summaries(Activity tab, int... ids) {
		StringBuilder summaries = new StringBuilder();
		for (int id : ids) {
			// The first id adds no separator, so the parts join as a|b|c.
			summaries.append(id == ids[0] ? "" : "|").append(text(tab, id));
		}
		return summaries.toString();
	}
}
