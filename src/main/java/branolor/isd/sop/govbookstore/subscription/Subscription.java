package branolor.isd.sop.govbookstore.subscription;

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
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.adapter.SubscriptionAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Paged subscription list. Rows live in the static globalMenuItems, so every instance shares them,
 * and pages are appended through PAGENO_valueList as the user scrolls.
 */
public class Subscription extends ListFragment {

	static final String SUBSCRIPTIONXMLName = "xmlSob1301.do";

	public static final String KEY_SUBCODE = "subCode";
	public static final String KEY_NAME = "name";
	public static final String KEY_ISSUE = "issue";
	public static final String KEY_UNITPRICE = "unitPrice";
	public static final String KEY_SUBPRICE = "subscriptionPrice";
	static final String KEY_ITEM = "subscription";
	public static final String KEY_COUNT = "count";
	public static final String KEY_LANG = "language";
	/* On Click Value for Fragment Activity */
	public static final String ONCLICK_CLASSNAME = "classname";
	public static final String ONCLICK_URL = "URL";
	public static final String ONCLICK_POSITION = "position";
	public static final String ONCLICK_NEXTURL = "nextURL";
	public static final String ONCLICK_CURRENTPAGE = "currentPage";
	public static final String ONCLICK_NEXTPAGE = "nextPage";
	public static final String ONCLICK_LOADMORE = "loadMore";

	public static final String CLASSNAME = "Subscription";

	private String URL = "";
	String currentSubscriptionUrl = "";
	String nextSubscriptionUrl = "";
	// Static, like globalMenuItems, so a new instance that shows the cached list pages on from it.
	static int currentPage;
	static int nextPage;
	static int totalPage;
	static boolean loadMore;
	boolean targetIsClickInBoolean;
	SubscriptionAdapter subscriptionAdapter = null;

	/**
	 * Keep Arraylist at global level to reference it from other activities
	 */
	public static ArrayList<HashMap<String, String>> globalMenuItems = new ArrayList<HashMap<String, String>>();

	// Related to resMainInc and ressearch_noresultincInc
	public TextView tvNoResultInc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.subscription, container, false);

		ListView ls = (ListView) v.findViewById(android.R.id.list);

		URL = getString(R.string.app_url);

		ls.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Fetches the next page only when scrolling stops on the last row and more
					// pages remain. The toast shows only if, after that load, yet more pages
					// remain.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& loadMore == true) {
						loadMoreItem();
						if (loadMore == true) {
							printLoadCompleted(view.getContext());
						}
					}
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
	/**
	 * Delegated activites to Fragment before Fragment onCreate 
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.onCreate(savedInstanceState);

		// Related to resMainInc and ressearch_noresultincInc
		tvNoResultInc = (TextView) getActivity().findViewById(R.id.noResultInc);
		tvNoResultInc.setVisibility(View.GONE);

		final Context subscriptionContext = getActivity();
		final Common common = new Common();
		String language = common.checkLanguage(subscriptionContext);
		float Textsize = common.showfontsize(subscriptionContext);
		// A non-empty cached list is shown as is unless the language changed or "reset" is "Y". A
		// detail click always reuses it.
		int globalMenuItemsInt = getGlobalMenuItems().size();

		// A "reset" argument forces the list to be reloaded.
		Bundle bundle = getArguments();

		if (bundle != null) {
			String resetInc = bundle.getString("reset");
			if ("Y".equals(resetInc)) {
				globalMenuItemsInt = 0;
			}
		}

		// reuse the cached list or load it again
		if ((globalMenuItemsInt > 0
				&& common.checkLatestLangChange(subscriptionContext, language) == false)
				|| targetIsClickInBoolean == true) {

			// adding data to universal menulist and display it from adapter
			subscriptionAdapter = new SubscriptionAdapter(this,
					globalMenuItems);
			setListAdapter(subscriptionAdapter);
			setXMLUrl();
		} else {

			if (language.equals("en")) // english version.
			{
				// The first fetch is always page 1; for any other language the URL keeps its
				// previous value.
				currentSubscriptionUrl = URL
						+ SUBSCRIPTIONXMLName
						+ "?language=en&PAGENO_valueList="
						+ 1;
			} else if (language.equals("zh")) // chinese version.
			{
				currentSubscriptionUrl = URL
						+ SUBSCRIPTIONXMLName
						+ "?country=TW&language=zh&PAGENO_valueList="
						+ 1;
			}

			try {

				ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
				XMLParser parser = new XMLParser();
				String xml = parser
						.getXmlFromUrl(currentSubscriptionUrl); // getting XML
				if ("".equals(xml) || xml == null) {
					throw new IllegalStateException();
				}
				Document doc = parser.getDomElement(xml); // getting DOM element

				Element subscriptions = doc.getDocumentElement(); // Root

				// Get total count by language from root node.
				String totalCountString = subscriptions
						.getAttribute(KEY_COUNT);
				// get total items (>1)
				NodeList nl = doc.getElementsByTagName(KEY_ITEM);
				totalPage = common.getTotalPage(totalCountString,
						nl.getLength());

				// looping through all item nodes <item>
				for (int i = 0; i < nl.getLength(); i++) {

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					Element e = (Element) nl.item(i);

					// adding each key to HashMap
					String subCode = e.getAttribute(KEY_SUBCODE);
					map.put(KEY_SUBCODE, subCode);

					// adding each value to HashMap
					map.put(KEY_NAME, parser.getValue(e, KEY_NAME));

					map.put(KEY_ISSUE, parser.getValue(e, KEY_ISSUE));

					map.put(KEY_UNITPRICE,
							parser.getValue(e, KEY_UNITPRICE));

					map.put(KEY_SUBPRICE,
							parser.getValue(e, KEY_SUBPRICE));

					// adding HashList to ArrayList
					menuItems.add(map);
				}

				// Clears and refills the same static list rather than replacing it, so adapters
				// holding that list see the new rows.
				globalMenuItems.clear();
				globalMenuItems.addAll(menuItems);
				subscriptionAdapter = new SubscriptionAdapter(this,
						globalMenuItems);
				setListAdapter(subscriptionAdapter);
				
				// setPaging for pagination 
				setPaging(1, totalPage);

				// A count that gives 0 pages shows the full-screen no-result text over the empty
				// list.
				if (totalPage == 0) {
					showNoResult(subscriptionContext, language, Textsize);
				}

			} catch (IllegalStateException e) {
				Log.d("Exception Error IllegalStateException", "" + e);
				Activity aActivity = getActivity();
				loadWithError(aActivity);
			} catch (NullPointerException e) {
				Log.d("Exception Error NullPointerException", "" + e);
				Activity aActivity = getActivity();
				loadWithError(aActivity);
			} catch (Exception e) {
				Log.d("Exception Error", "" + e);
				Activity aActivity = getActivity();
				loadWithError(aActivity);
			}
		}
	}

	/**
	 * On Resume to reset listView when back to this page from other pages
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Assumes an adapter exists; every path through onActivityCreated sets one, loadWithError
		// included.
		subscriptionAdapter.notifyDataSetChanged();
	}

	/**
	 * Click action of listView.
	 * Pass data to SubscriptionViewPageFragment
	 */
	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
		// ListView Clicked item index
		super.onListItemClick(l, view, position, id);

		Common common = new Common();
		Bundle data = new Bundle();
		String aSubCode = "";
		String aLang = "";
		if (view != null) {

			TextView subCodeView = (TextView) view.findViewById(R.id.subCode);
			aSubCode = (String) subCodeView.getText();
			aLang = common.checkLanguage(getActivity());
		}
		data.putString(KEY_SUBCODE, aSubCode);
		data.putString(KEY_LANG, aLang);
		data.putString(ONCLICK_CLASSNAME, CLASSNAME);
		
		// Path which back to this activity
		data.putString(ONCLICK_URL, URL + SUBSCRIPTIONXMLName);
		// Paging state goes to the detail page so that coming back can carry on from the same
		// page.
		data.putInt(ONCLICK_POSITION, position);
		data.putString(ONCLICK_NEXTURL, nextSubscriptionUrl);
		data.putInt(ONCLICK_CURRENTPAGE, currentPage);
		data.putInt(ONCLICK_NEXTPAGE, nextPage);
		data.putBoolean(ONCLICK_LOADMORE, loadMore);

		// Activity Change flag
		targetIsClickInBoolean = true;

		SubscriptionFragmentActivity.changeFragmentWithData(
				new SubscriptionViewPageFragment(), data);
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Only checks that an active network exists, not that the server can be reached.
		if (ni == null) {
			return false;
		} else
			return true;
	}

	/**
	 * Divide result into different Page to reduce the reading loading size
	 * 
	 */
	public void setPaging(int aCurrentPage, int totalPage) {

		// LoadMoreFlag = true if currentPage less than totalPage, else loadMore
		// is false.
		currentPage = aCurrentPage;
		// Page 1 of 3 gives nextPage 2 and loadMore true; page 3 of 3 keeps nextPage 3 and
		// loadMore false, and so does page 1 of 0.
		if (aCurrentPage >= totalPage) {
			loadMore = false;
			nextPage = aCurrentPage;
		} else {
			loadMore = true;
			nextPage = aCurrentPage + 1;
		}
		setXMLUrl();
	}

	// Set XML url value.
	public void setXMLUrl() {

		final Context subscriptionContext = getActivity();
		final Common common = new Common();
		String language = common.checkLanguage(subscriptionContext);

		if (language.equals("en")) // english version
		{
			currentSubscriptionUrl = URL
					+ SUBSCRIPTIONXMLName
					+ "?language=en&PAGENO_valueList=" + currentPage;
			nextSubscriptionUrl = URL + SUBSCRIPTIONXMLName
					+ "?language=en&PAGENO_valueList=" + nextPage;
		} else if (language.equals("zh")) // chinese version
		{
			currentSubscriptionUrl = URL
					+ SUBSCRIPTIONXMLName
					+ "?country=TW&language=zh&PAGENO_valueList="
					+ currentPage;

			nextSubscriptionUrl = URL + SUBSCRIPTIONXMLName
					+ "?country=TW&language=zh&PAGENO_valueList=" + nextPage;
		}
	}

	/**
	 * LoadMoreItem, add to globalMenuItems global array and display to adapter
	 */
	public void loadMoreItem() {
		// Rows are appended to the shared list one by one, so a failure part way leaves some rows
		// added until loadWithError clears everything. This path has no empty-reply check.
		try {
			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

			XMLParser parser = new XMLParser();
			String xml = parser
					.getXmlFromUrl(nextSubscriptionUrl); // getting XML
			Document doc = parser.getDomElement(xml); // getting DOM element

			Element subscriptions = doc.getDocumentElement(); // Root
			String totalCountString = subscriptions
					.getAttribute(KEY_COUNT);
			NodeList nl = doc.getElementsByTagName(KEY_ITEM);

			// looping through all item nodes <item>
			for (int i = 0; i < nl.getLength(); i++) {

				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();

				Element e = (Element) nl.item(i);

				// adding each key to HashMap
				String subCode = e.getAttribute(KEY_SUBCODE);
				map.put(KEY_SUBCODE, subCode);

				// adding each value to HashMap
				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));

				map.put(KEY_ISSUE, parser.getValue(e, KEY_ISSUE));

				map.put(KEY_UNITPRICE,
						parser.getValue(e, KEY_UNITPRICE));

				map.put(KEY_SUBPRICE,
						parser.getValue(e, KEY_SUBPRICE));

				// adding HashList to ArrayList
				globalMenuItems.add(map);
			}

			// setPaging for pagination 
			setPaging(nextPage, totalPage);
			subscriptionAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			Activity aActivity = getActivity();
			loadWithError(aActivity);
		}
	}

	public void printLoadCompleted(Context context) {
		Common common = new Common();

		String language = common.checkLanguage(context);

		if ("en".equals(language)) {
			// English

			Toast.makeText(
					context,
					context.getResources().getText(
							R.string.Load_Completed_en),
					Toast.LENGTH_SHORT).show();
		}

		else if ("zh".equals(language)) {
			// Chinese

			Toast.makeText(
					context,
					context.getResources().getText(
							R.string.Load_Completed_zh),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void loadWithError(Context context) {
		// on catched error, show noting
		globalMenuItems.clear();
		// Empties the shared static list, so the next visit has no cache and fetches page 1 again.
		subscriptionAdapter = new SubscriptionAdapter(this, globalMenuItems);
		setListAdapter(subscriptionAdapter);

		Common common = new Common();

		String language = common.checkLanguage(context);

		if ("en".equals(language)) {
			// English

			Toast.makeText(
					context,
					context.getResources().getText(
							R.string.Disconnect_To_Internet_en),
					Toast.LENGTH_SHORT).show();
		}

		else if ("zh".equals(language)) {
			// Chinese

			Toast.makeText(
					context,
					context.getResources().getText(
							R.string.Disconnect_To_Internet_zh),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Get Universal Menu Item
	 */
	public static ArrayList<HashMap<String, String>> getGlobalMenuItems() {
		return globalMenuItems;
	}

	/**
	 * Set Universal Menu Item
	 */
	public static void setGlobalMenuItems(
			ArrayList<HashMap<String, String>> globalMenuItems) {
		// Replaces the reference; adapters built on the old list keep showing the old one.
		Subscription.globalMenuItems = globalMenuItems;
	}

	// No Result Page Setting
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
		// set full screen of height
		tvNoResultInc.setHeight(display.getHeight());
	}
}
