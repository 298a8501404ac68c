/*
 * Shows a paged list of publications parsed from an XML feed. onActivityCreated builds the page-1
 * URL from the language and the English-filter setting, downloads and parses it into the static
 * globalMenuItems list and sets paging. When the list already holds rows, no reset was asked for,
 * no setting changed and the user is coming back from a click, it reuses that list instead.
 * Scrolling to the bottom while loadMore is set makes loadMoreItem fetch nextNewReleasessUrl,
 * append its rows and advance paging through setPaging, which rebuilds both URLs with setXMLUrl.
 * The list and paging fields are static, so every instance shares them. A failed load goes through
 * loadWithError, which empties the list and shows a toast.
 */
package branolor.isd.sop.govbookstore.new_releases;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.adapter.NewReleasesAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.publication.BookDetailsViewPageFragment;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewReleases extends ListFragment {

	public static final String CLASSNAME = "NewReleases";
	static final String KEY_ITEM = "publication";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PRICE = "price";
	public static final String KEY_IMAGE_THUMBNAIL = "imageThumbnail";
	public static final String KEY_IMAGE_COVER = "imageCover";
	public static final String KEY_IMAGE_LARGE = "imageLarge";
	public static final String KEY_IMAGE_PATH = "imagePath";
	public static final String KEY_COUNT = "count";
	public static final String KEY_LANG = "language";
	public static final String KEY_RESET = "reset";

	public static final String ONCLICK_CLASSNAME = "classname";
	public static final String ONCLICK_URL = "URL";
	public static final String ONCLICK_POSITION = "position";
	public static final String ONCLICK_NEXTURL = "nextURL";
	public static final String ONCLICK_CURRENTPAGE = "currentPage";
	public static final String ONCLICK_NEXTPAGE = "nextPage";
	public static final String ONCLICK_LOADMORE = "loadMore";
	public static final String ONCLICK_SEARCHCRITERIA = "SearchCriteria";

	/**
	 * Set by onListItemClick so that when this instance's view is rebuilt on return from the
	 * details screen, onActivityCreated keeps the loaded list instead of fetching page 1 again.
	 */
	boolean targetIsClickInBoolean;

	/**
	 * Empty until onCreateView assigns the app URL string; every feed and image URL is built from
	 * it.
	 */
	private String URL = "";

	static final String NEWRELEASESXMLName = "xmlSob0501.do"; // XML URL

	String currentNewReleasesUrl = "";
	String nextNewReleasessUrl = "";
	/**
	 * These paging fields are static like globalMenuItems, so they outlive the fragment instance
	 * and stay in step with the shared list.
	 */
	static int currentPage;
	static int nextPage;
	static int totalPage;
	static boolean loadMore;
	String NEWRELEASESIMAGEURL = (URL + "images/");

	NewReleasesAdapter newReleasesAdapter = null;

	public TextView tvNoResultInc;
	/**
	 * Appended to every feed URL; onActivityCreated sets it to "&filterByEnglish=1" or
	 * "&filterByEnglish=0".
	 */
	String filterByEngCriteria = "";

	public static ArrayList<HashMap<String, String>> globalMenuItems = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.top_sellers, container, false);
		ListView ls = (ListView) v.findViewById(android.R.id.list);
		URL = this.getString(R.string.app_url);
		ls.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Fires only when the scroll stops with the last row visible, so a further
					// page is fetched at most once per stop.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (loadMore) {
							loadMoreItem();
							// A failed load has emptied the list through loadWithError.
							if (!getGlobalMenuItems().isEmpty()) {
								printLoadCompleted(view.getContext());
							}
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		super.onCreate(savedInstanceState);

		// Hide the no-result message
		tvNoResultInc = (TextView) getActivity().findViewById(R.id.noResultInc);
		tvNoResultInc.setVisibility(View.GONE);

		Context newReleasesContext = NewReleases.this.getActivity();
		Common common = new Common();
		String language = common.checkLanguage(newReleasesContext);
		float Textsize = common.showfontsize(newReleasesContext);

		// The filter flag becomes a query parameter: 1 when the English filter is on, 0 when it is
		// off.
		if (common.showFilter_by_english(newReleasesContext) == true) {
			filterByEngCriteria = "&filterByEnglish=1";
		} else {
			filterByEngCriteria = "&filterByEnglish=0";
		}

		int globalMenuItemsInt = getGlobalMenuItems().size();

		Bundle bundle = getArguments();
		if (bundle != null) {
			// An argument "reset" of "Y" forces a fresh page-1 load even when the shared list
			// already holds rows.
			String resetInc = bundle.getString(KEY_RESET);
			if ("Y".equals(resetInc)) {
				globalMenuItemsInt = 0;
			}
		}

		// Reload when the list is empty or reset, or when Common reports a change in language,
		// English filter or font size, but never on return from an item click.
		if ((globalMenuItemsInt <= 0
				|| common.checkLatestLangChange(newReleasesContext, language)
				|| common.checkLatestFilterByEngChange(newReleasesContext,
						common.showFilter_by_english(newReleasesContext))
				|| common.checkLatestFontSizeChange(newReleasesContext,
						common.showfontsize(newReleasesContext)))
				&& !targetIsClickInBoolean) {

			try {
				if (language.equals("en")) {
					currentNewReleasesUrl = URL + NEWRELEASESXMLName
							+ "?language=en&PAGENO_sob0501=" + 1
							+ filterByEngCriteria;
				} else if (language.equals("zh")) {
					currentNewReleasesUrl = URL + NEWRELEASESXMLName
							+ "?country=TW&language=zh&PAGENO_sob0501=" + 1
							+ filterByEngCriteria;
				}

				ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(currentNewReleasesUrl);

				// An empty or null response becomes an IllegalStateException, so it takes the same
				// error path as a parse failure.
				if ("".equals(xml) || xml == null) {
					throw new IllegalStateException();
				}

				Document doc = parser.getDomElement(xml);

				Element publication = doc.getDocumentElement();
				// totalPage comes from Common, given the root element's count attribute and the
				// number of rows on this first page.
				String totalCountString = publication.getAttribute(KEY_COUNT);

				NodeList nl = doc.getElementsByTagName(KEY_ITEM);

				totalPage = common.getTotalPage(totalCountString, nl.getLength());

				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);

					// The row id comes from the pubId attribute, while the other values come from
					// child elements read by the parser.
					String publicationID = e.getAttribute("pubId");

					map.put(KEY_ID, publicationID);

					// Adding each child node to HashMap key => value
					map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
					map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE));
					// Each image value from the feed is prefixed with the app URL string to form
					// the address stored in the row.
					map.put(KEY_IMAGE_THUMBNAIL,
							(URL + parser.getValue(e, KEY_IMAGE_THUMBNAIL)));
					map.put(KEY_IMAGE_COVER,
							(URL + parser.getValue(e, KEY_IMAGE_COVER)));
					map.put(KEY_IMAGE_LARGE,
							(URL + parser.getValue(e, KEY_IMAGE_LARGE)));
					map.put(KEY_IMAGE_PATH, "");

					// adding HashList to ArrayList
					menuItems.add(map);
				}

				// The static list object is refilled in place, and that same object is handed to
				// the new adapter below.
				getGlobalMenuItems().clear();
				getGlobalMenuItems().addAll(menuItems);

				newReleasesAdapter = new NewReleasesAdapter(this,
						globalMenuItems);

				setListAdapter(newReleasesAdapter);

				// Page 1 sets loadMore and both URLs; with totalPage 0 the list stays empty and
				// the no-result message is shown.
				setPaging(1, totalPage);

				if (totalPage == 0) {
					showNoResult(newReleasesContext, language, Textsize);
				}

			} catch (IllegalStateException e) {
				Log.d("Exception Error NullPointerException",
						new StringBuilder().append(e).toString());
				Activity aActivity = getActivity();
				loadWithError(aActivity);
			} catch (NullPointerException e) {
				Log.d("Exception Error NullPointerException",
						new StringBuilder().append(e).toString());
				Activity aActivity = getActivity();
				loadWithError(aActivity);
			} catch (Exception e) {
				Log.d("Exception Error", new StringBuilder().append(e)
						.toString());
				Activity aActivity = getActivity();
				loadWithError(aActivity);
			}

		} else {

			// The stored rows are reused, and the URLs are rebuilt for this instance from the
			// static page numbers and its own filter value.
			newReleasesAdapter = new NewReleasesAdapter(this, globalMenuItems);
			setListAdapter(newReleasesAdapter);
			// The paging fields are static like the list, but the next-page URL is per instance.
			setXMLUrl();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every path through onActivityCreated sets newReleasesAdapter, on success directly and on
		// failure through loadWithError.
		newReleasesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {

		super.onListItemClick(l, view, position, id);

		Common common = new Common();
		Bundle data = new Bundle();

		String aId = "";
		String aLang = "";

		// With no row view the id and language stay empty strings.
		if (view != null) {
			TextView idView = (TextView) view.findViewById(R.id.id);
			aId = (String) idView.getText();
			aLang = common.checkLanguage(getActivity());
		}

		data.putString(KEY_ID, aId);
		data.putString(KEY_LANG, aLang);
		data.putString(ONCLICK_CLASSNAME, CLASSNAME);
		// The details fragment gets the base feed URL without its query together with the current
		// paging state, so it can continue from the same page.
		data.putString(ONCLICK_URL, (URL + NEWRELEASESXMLName));
		data.putInt(ONCLICK_POSITION, position);
		data.putString(ONCLICK_NEXTURL, nextNewReleasessUrl);
		data.putInt(ONCLICK_CURRENTPAGE, currentPage);
		data.putInt(ONCLICK_NEXTPAGE, nextPage);
		data.putBoolean(ONCLICK_LOADMORE, loadMore);

		targetIsClickInBoolean = true;

		NewReleasesFragmentActivity.changeFragmentWithData(new BookDetailsViewPageFragment(), data);
	}

	/**
	 * Returns true whenever any active network info is reported, without checking whether that
	 * network is actually connected.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * On or past the last page, nextPage stays on the current page and loadMore becomes false. For
	 * example, (2, 5) gives nextPage 3 with loadMore true, while (5, 5) gives nextPage 5 and (1, 0)
	 * nextPage 1, both with loadMore false.
	 */
	public void setPaging(int aCurrentPage, int totalPage) {

		// Through this, the assignment writes the static currentPage, which is shared by every
		// instance.
		this.currentPage = aCurrentPage;

		if (aCurrentPage >= totalPage) {
			loadMore = false;
			this.nextPage = aCurrentPage;
		} else {
			loadMore = true;
			this.nextPage = aCurrentPage + 1;
		}

		setXMLUrl();
	}

	/**
	 * Builds the URLs for the current and next page; "zh" adds country=TW, and any language other
	 * than "en" or "zh" leaves both URLs unchanged.
	 */
	public void setXMLUrl() {

		Context newReleasesContext = NewReleases.this.getActivity();

		Common common = new Common();
		String language = common.checkLanguage(newReleasesContext);

		if (language.equals("en")) {
			currentNewReleasesUrl = URL + NEWRELEASESXMLName
					+ "?language=en&PAGENO_sob0501=" + this.currentPage
					+ filterByEngCriteria;
			nextNewReleasessUrl = URL + NEWRELEASESXMLName
					+ "?language=en&PAGENO_sob0501=" + this.nextPage
					+ filterByEngCriteria;
		} else if (language.equals("zh")) {
			currentNewReleasesUrl = URL + NEWRELEASESXMLName
					+ "?country=TW&language=zh&PAGENO_sob0501="
					+ this.currentPage + filterByEngCriteria;
			nextNewReleasessUrl = URL + NEWRELEASESXMLName
					+ "?country=TW&language=zh&PAGENO_sob0501=" + this.nextPage
					+ filterByEngCriteria;
		}
	}

	public void loadMoreItem() {
		try {

			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

			XMLParser parser = new XMLParser();

			// The empty-response check from onActivityCreated is not made here; any failure in
			// this method goes to loadWithError.
			String xml = parser.getXmlFromUrl(nextNewReleasessUrl);

			Document doc = parser.getDomElement(xml);

			Element publication = doc.getDocumentElement();

			NodeList nl = doc.getElementsByTagName(KEY_ITEM);

			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);

				String publicationID = e.getAttribute("pubId");

				map.put(KEY_ID, publicationID);

				// Adding each child node to HashMap key => value
				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
				map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE));
				map.put(KEY_IMAGE_THUMBNAIL,
						(URL + parser.getValue(e, KEY_IMAGE_THUMBNAIL)));
				map.put(KEY_IMAGE_COVER,
						(URL + parser.getValue(e, KEY_IMAGE_COVER)));
				map.put(KEY_IMAGE_LARGE,
						(URL + parser.getValue(e, KEY_IMAGE_LARGE)));
				map.put(KEY_IMAGE_PATH, "");

				// adding HashList to ArrayList
				getGlobalMenuItems().add(map);
			}

			// The page just loaded becomes the current page: at page 2 of 5, after a successful
			// load the call is setPaging(3, 5), which gives nextPage 4, and once page 5 has loaded
			// loadMore turns false.
			setPaging(nextPage, totalPage);
			newReleasesAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			Activity aActivity = getActivity();
			loadWithError(aActivity);
		}
	}

	/**
	 * The toast is shown only for "en" or "zh"; any other language shows nothing.
	 */
	public void printLoadCompleted(Context context) {

		Common common = new Common();
		String language = common.checkLanguage(context);

		if ("en".equals(language)) {
			Toast.makeText(context, R.string.Load_Completed_en,
					Toast.LENGTH_SHORT).show();
		} else if ("zh".equals(language)) {
			Toast.makeText(context, R.string.Load_Completed_zh,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empties the shared list, including pages loaded earlier, and sets a fresh adapter over it
	 * before showing the localized disconnect toast.
	 */
	public void loadWithError(Context context) {

		getGlobalMenuItems().clear();
		newReleasesAdapter = new NewReleasesAdapter(this, globalMenuItems);
		setListAdapter(newReleasesAdapter);

		Common common = new Common();
		String language = common.checkLanguage(context);

		if ("en".equals(language)) {
			Toast.makeText(context, R.string.Disconnect_To_Internet_en,
					Toast.LENGTH_SHORT).show();
		} else if ("zh".equals(language)) {
			Toast.makeText(context, R.string.Disconnect_To_Internet_zh,
					Toast.LENGTH_SHORT).show();
		}
	}

	public static ArrayList<HashMap<String, String>> getGlobalMenuItems() {
		return globalMenuItems;
	}

	/**
	 * This replaces the static list object that later loads and adapters work on.
	 */
	public static void setGlobalMenuItems(
			ArrayList<HashMap<String, String>> globalMenuItems) {
		NewReleases.globalMenuItems = globalMenuItems;
	}

	/**
	 * Shows the localized no-result text at the user's font size and makes it as tall as the
	 * display.
	 */
	public void showNoResult(Context context, String language, float Textsize) {
		WindowManager window = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();

		tvNoResultInc.setVisibility(View.VISIBLE);
		if ("en".equals(language)) {
			tvNoResultInc.setText(R.string.No_Result_en);
		} else if ("zh".equals(language)) {
			tvNoResultInc.setText(R.string.No_Result_zh);
		}
		tvNoResultInc.setTextSize(Textsize);
		tvNoResultInc.setHeight(display.getHeight());
	}
}
