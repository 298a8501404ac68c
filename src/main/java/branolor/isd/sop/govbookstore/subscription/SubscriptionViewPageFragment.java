/*
 * Shows subscription details in a ViewPager that starts with a window of up to three pages over
 * the full list of subscription codes. onCreate takes the codes from Subscription's global menu
 * items and builds the window around the tapped position. The page listener tracks the shown
 * code's index in IdPosition and, when a swipe settles on an edge page, adds the neighbouring code
 * to the adapter. When the codes run out and loadMore is set, loadMoreItem fetches the next result
 * page, appends its codes and advances the paging state through setPaging and setXMLUrl.
 */
package branolor.isd.sop.govbookstore.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.adapter.SubscriptionPageAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubscriptionViewPageFragment extends Fragment {

	public ViewPager mPager;
	public SubscriptionPageAdapter mAdapter;
	public int position;
	public static final String SUBSCRIPTIONCLASSNAME = "Subscription";
	public final static String ONCLICK_POSITION = "position";
	public final static String ONCLICK_CLASSNAME = "classname";
	public final static String ONCLICK_URL = "URL";
	public final static String ONCLICK_NEXTURL = "nextURL";
	public final static String ONCLICK_CURRENTPAGE = "currentPage";
	public final static String ONCLICK_NEXTPAGE = "nextPage";
	public final static String ONCLICK_LOADMORE = "loadMore";
	public String className;

	public ArrayList<String> al = new ArrayList<String>();

	String url;
	String nextURL;
	String filterByEngCriteria = "";

	/**
	 * currentPage is the last result page loaded. nextPage and loadMore tell loadMoreItem which
	 * page to fetch next and whether there is one.
	 */
	int currentPage;
	int nextPage;

	int totalPage;
	boolean loadMore;

	public final static String KEY_COUNT = "count";
	static final String KEY_ITEM = "subscription"; // parent node

	/**
	 * idArrayList holds every code loaded so far, in list order. displayIdArrayList holds only the
	 * codes the pager adapter was built with.
	 */
	public ArrayList<String> idArrayList = new ArrayList<String>();
	public ArrayList<String> displayIdArrayList = new ArrayList<String>();

	/**
	 * displayPosition is the pager index to open at, and IdPosition is the idArrayList index of
	 * the shown code. focusedPage and lastFocusedPage are pager indices that turn page changes
	 * into IdPosition steps.
	 */
	public int displayPosition;
	public int IdPosition;
	private int focusedPage;
	private int lastFocusedPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		//Get the position, classname, url, next url and page.
		int position = bundle.getInt(ONCLICK_POSITION);
		className = bundle.getString(ONCLICK_CLASSNAME);
		url = bundle.getString(ONCLICK_URL);
		nextURL = bundle.getString(ONCLICK_NEXTURL);
		currentPage = bundle.getInt(ONCLICK_CURRENTPAGE);
		nextPage = bundle.getInt(ONCLICK_NEXTPAGE);
		loadMore = bundle.getBoolean(ONCLICK_LOADMORE);
		Common common = new Common();
		idArrayList.clear();
		idArrayList = common
				.getSubCodeArrayList(Subscription.getGlobalMenuItems());
		
		initialDisplayIdArrayList(position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.subscription_details_page_fragment, container, false);

		mAdapter = new SubscriptionPageAdapter(getChildFragmentManager(),
				view.getContext(), displayIdArrayList);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mPager.setCurrentItem(displayPosition, true);
		mPager.setOffscreenPageLimit(3);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				focusedPage = position; // focusedPage = focused page in 0, 1, 2

				// For example, with IdPosition 5 shown on page 1, swiping to page 2 gives 5 + (2 -
				// 1) = 6.
				IdPosition = IdPosition
						+ (focusedPage - lastFocusedPage); // IdPosition = index in the full id list
				lastFocusedPage = position; // lastFocusedPage = focused page in 0, 1, 2
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int scrollState) {
				switch (scrollState) {
				case ViewPager.SCROLL_STATE_IDLE:
					// Only the settled state is handled, so the window grows once per finished
					// swipe, not during the drag.
					int currentCount = mAdapter.getCount();
					
					// On the leftmost page, with earlier codes available, the previous code is
					// prepended. The 1 passed to updateAdapter marks a prepend, and 0 marks an
					// append.
					if (focusedPage == 0 && IdPosition != 0) {
						if (IdPosition < idArrayList.size() - 1) {
							String tempId = idArrayList.get(IdPosition - 1);
							ArrayList<String> al1 = new ArrayList<String>();
							al1.add(tempId);
							IdPosition--;
							mAdapter.updateAdapter(al1, 1, tempId);
							mPager.setAdapter(mAdapter);
							// Prepending pushes the shown page one index to the right, so
							// focusedPage moves up by the number of ids added.
							focusedPage = focusedPage + al1.size();
							mPager.setCurrentItem(focusedPage, true);
						} else {
							if (loadMore) {
								loadMoreItem();
								// If the fetch added no codes or failed, there is no next code,
								// and the handler stops here.
								if (IdPosition + 1 >= idArrayList.size()) {
									break;
								}
								String tempId = idArrayList.get(IdPosition + 1);
								ArrayList<String> al1 = new ArrayList<String>();
								al1.add(tempId);
								mAdapter.updateAdapter(al1, 0, tempId);
								mPager.setAdapter(mAdapter);
								mPager.setCurrentItem(focusedPage, true);
							}
						}

					} else if (focusedPage == currentCount - 1) { 
						// On the rightmost page, the next code is appended if it is already
						// loaded. Otherwise the next result page is fetched first.
						if (IdPosition < idArrayList.size() - 1) { 

							String tempId = idArrayList.get(IdPosition + 1);
							ArrayList<String> al1 = new ArrayList<String>();
							al1.add(tempId);
							mAdapter.updateAdapter(al1, 0, tempId);
							mPager.setAdapter(mAdapter);
							mPager.setCurrentItem(focusedPage, true);
							mAdapter.notifyDataSetChanged();
						} else {
							if (loadMore) {
								loadMoreItem();
								if (IdPosition + 1 >= idArrayList.size()) {
									break;
								}
								String tempId = idArrayList.get(IdPosition + 1);
								ArrayList<String> al1 = new ArrayList<String>();
								al1.add(tempId);
								mAdapter.updateAdapter(al1, 0, tempId);
								mPager.setAdapter(mAdapter);

								mPager.setCurrentItem(focusedPage, true);
							}
						}
					}

					break;

				default:
					break;
				}
			}
		});

		return view;
	}

	/**
	 * Picks up to three codes around position and the pager index to open at. For example, with 10
	 * codes, position 9 gives codes 7 to 9 and index 2, and position 4 gives codes 3 to 5 and
	 * index 1. With two codes both are shown, and with none the window is empty and
	 * displayPosition keeps its old value.
	 */
	public void initialDisplayIdArrayList(int position) { 

		IdPosition = position;
		ArrayList<String> aIdArrayList = getIdArrayList();
		displayIdArrayList.clear();
		if (aIdArrayList.size() >= 3) {
			if (position == 0) {
				for (int i = 0; i < 3; i++) {
					String tempId = aIdArrayList.get(i);
					displayIdArrayList.add(tempId);

				}
				displayPosition = 0;
			} else if (position == aIdArrayList.size() - 1) {
				for (int i = position - 2; i < aIdArrayList.size(); i++) {
					String tempId = aIdArrayList.get(i);
					displayIdArrayList.add(tempId);
				}
				displayPosition = 2;
			} else {
				for (int i = position - 1; i < position + 2; i++) {
					String tempId = aIdArrayList.get(i);
					displayIdArrayList.add(tempId);
				}
				displayPosition = 1;
			}
		} else if (aIdArrayList.size() == 2) {
			for (int i = 0; i < 2; i++) {
				String tempId = aIdArrayList.get(i);
				displayIdArrayList.add(tempId);
			}
			if (position == 0) {
				displayPosition = 0;
			} else {
				displayPosition = 1;
			}
		} else if (aIdArrayList.size() == 1) {
			for (int i = 0; i < 1; i++) {
				String tempId = aIdArrayList.get(i);
				displayIdArrayList.add(tempId);
			}
			displayPosition = 0;
		}
		
		// The starting page is the focused one, and the first onPageSelected delta counts from it.
		focusedPage = displayPosition;
		lastFocusedPage = displayPosition;
	}

	public ArrayList<String> getIdArrayList() {
		return idArrayList;
	}

	public void setIdArrayList(ArrayList<String> idArrayList) {
		this.idArrayList = idArrayList;
	}

	public void loadMoreItem() {

		// Any failure here ends in the disconnect toast and skips setPaging, so the paging state
		// stays as it was. A currentPage of 0 throws ArithmeticException in the page-size division
		// and ends the same way.
		try {

			XMLParser parser = new XMLParser();

			String xml = parser.getXmlFromUrl(nextURL);

			Document doc = parser.getDomElement(xml); // getting DOM element

			// The pages loaded so far were all full, so they give the page size that the count
			// is cut into.
			totalPage = new Common().getTotalPage(doc.getDocumentElement().getAttribute(KEY_COUNT),
					idArrayList.size() / currentPage);
			
			NodeList nl = doc.getElementsByTagName(KEY_ITEM);

			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element aE = (Element) nl.item(i);
				String subCode = aE
						.getAttribute("subCode");
				// Codes come from each subscription element's subCode attribute and go after the
				// existing ones, so the indices already held in IdPosition stay valid.
				idArrayList.add(subCode);

			}

			setPaging(nextPage, totalPage);

		} catch (Exception e) {

			Activity aActivity = getActivity();
			loadWithError(aActivity);

		}
	}

	/**
	 * For example, page 3 of 5 sets loadMore true and nextPage 4, while page 5 of 5 sets loadMore
	 * false and keeps nextPage at 5. nextURL is then rebuilt for the new nextPage.
	 */
	public void setPaging(int aCurrentPage, int totalPage) {
		currentPage = aCurrentPage;
		if (aCurrentPage >= totalPage) {
			loadMore = false;
			nextPage = aCurrentPage;

		} else {
			loadMore = true;
			nextPage = aCurrentPage + 1;
		}

		setXMLUrl();
	}

	/**
	 * nextURL is the page list url plus the language query and nextPage. For a language other than
	 * en or zh, nextURL keeps its old value.
	 */
	public void setXMLUrl() {
		Context viewPageFragmentContext = this.getActivity();
		Common common = new Common();
		String language = common
				.checkLanguage(viewPageFragmentContext);

		if (common.showFilter_by_english(viewPageFragmentContext)) {
			filterByEngCriteria = "&filterByEnglish=1";

		} else {
			filterByEngCriteria = "&filterByEnglish=0";
		}

		if (language.equals("en")) {

			nextURL = url
					+ "?language=en&PAGENO_valueList=" + nextPage;

		} else if (language.equals("zh")) {

			nextURL = url + "?country=TW&language=zh&PAGENO_valueList="
					+ nextPage;
		}

	}

	/**
	 * Shows the disconnect toast in the app's language. For any other language it shows nothing.
	 */
	public void loadWithError(Context context) {
		Common common = new Common();
		String language = common
				.checkLanguage(context);
		if ("en".equals(language)) {
			Toast.makeText(context, R.string.Disconnect_To_Internet_en,
					Toast.LENGTH_SHORT).show();
		} else if ("zh".equals(language)) {
			Toast.makeText(context, R.string.Disconnect_To_Internet_zh,
					Toast.LENGTH_SHORT).show();
		}
	}
}
