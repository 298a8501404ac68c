/*
 * Loads the details of one subscription on a background thread and shows them as a one-row list.
 * onActivityCreated reads the subscription code and language from the fragment arguments and
 * starts a WorkThread. The thread's run() calls loadContent, which fetches XML from the base URL
 * and turns the first subscription element into a map. The result goes to a Handler, which sets a
 * new SubscriptionDetailsAdapter, or calls loadWithError when loading failed. URL is set in
 * onCreateView, which the fragment lifecycle runs before onActivityCreated starts the thread.
 */
package branolor.isd.sop.govbookstore.subscription;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.adapter.SubscriptionDetailsAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubscriptionDetailsAsynctask extends ListFragment {

	// XML detail keys
	public static final String KEY_NAME = "name";
	public static final String KEY_ABSTRACT = "abstract";
	public static final String KEY_FREQUENCY = "frequency";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_YEAR = "year";
	public static final String KEY_ISSUE = "issue";
	public static final String KEY_SUBPRICE = "subscriptionPrice";
	public static final String KEY_UNITPRICE = "unitPrice";
	// XML node keys
	static final String KEY_ITEM = "subscription"; // parent node
	//XML file name
	static final String SUBSCRIPTIONXMLName = "xmlSob1302.do";
	//Query condition
	public static final String KEY_QUERY_SUBCODE = "subCode";
	/**
	 * These are argument keys read in onActivityCreated. The language value also picks the query
	 * string, the adapter language and the toast text.
	 */
	public static final String KEY_QUERY_LANG = "language";

	/**
	 * Set from the arguments. loadContent builds its request from this field, not from its aId
	 * parameter.
	 */
	String aSubCode;
	String aLang;

	//set the handler status code
	private static final int COMPLETED = 0;

	/**
	 * Base address from the app_url string resource, filled in onCreateView. loadContent appends
	 * the XML file name and the query to it.
	 */
	private String URL = "";
	String currentSubscriptionUrl = ""; 

	/**
	 * Null until the first load either succeeds or fails, so onResume refreshes the list only
	 * after that.
	 */
	SubscriptionDetailsAdapter subscriptionDetailsAdapter = null;


	//Store the menu details(All data in Hashmap format) for getting data 
	public ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

	public ListView lv;
	public TextView tvNoResultInc;

	public Thread thread;
	private ProgressBar bar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(
						R.layout.subscription_details_asynctask, container,
						false);

		lv = (ListView) view.findViewById(android.R.id.list);

		URL = getString(R.string.app_url);


		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		super.onCreate(savedInstanceState);

		// The no-result view is in the activity's layout, not this fragment's, so it is looked up
		// through getActivity() and hidden until showNoResult shows it.
		tvNoResultInc = (TextView) getActivity().findViewById(R.id.noResultInc);
		tvNoResultInc.setVisibility(View.GONE);

		//Get subscription code and language
		Bundle bundle = getArguments();
		aSubCode = bundle.getString(KEY_QUERY_SUBCODE);
		aLang = bundle.getString(KEY_QUERY_LANG);
		float Textsize = 0;
		new WorkThread(aSubCode, aLang, Textsize).start();
	}


	//Refresh the list when the fragment resumes
	@Override
	public void onResume() {
		super.onResume();
		// Hiding the list, marking the adapter's data invalid and then changed, and showing the
		// list again makes the ListView rebuild its rows from the adapter.
		if (null != subscriptionDetailsAdapter) {
			lv.setVisibility(View.GONE);
			subscriptionDetailsAdapter.notifyDataSetInvalidated();
			subscriptionDetailsAdapter.notifyDataSetChanged();
			lv.setVisibility(View.VISIBLE);
			lv.requestLayout();
		}
	}

	//Display no search result
	public void showNoResult(Context context, String language, float Textsize) {
		WindowManager w = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = w.getDefaultDisplay();
		// For a language other than en or zh the view keeps its old text. The height is the full
		// display height in pixels, so the message fills the screen vertically.
		tvNoResultInc.setVisibility(View.VISIBLE);
		if ("en".equals(language)) {
			tvNoResultInc.setText(R.string.No_Result_en);
		} else if ("zh".equals(language)) {
			tvNoResultInc.setText(R.string.No_Result_zh);
		}
		tvNoResultInc.setTextSize(Textsize);
		tvNoResultInc.setHeight(display.getHeight());
	}


	/**
	 * Replaces the adapter with one over the emptied menuItems, so rows from an earlier load
	 * disappear. It then shows the disconnect toast; for a language other than en or zh no toast
	 * appears.
	 */
	public void loadWithError(Context context) {
		Common common = new Common();
		String language = common.checkLanguage(context);
		menuItems.clear();

		subscriptionDetailsAdapter = new SubscriptionDetailsAdapter(this, menuItems, language);
		subscriptionDetailsAdapter.notifyDataSetInvalidated();
		setListAdapter(subscriptionDetailsAdapter);
		// Display connection error message
		if ("en".equals(language)) {
			Toast.makeText(context, R.string.Disconnect_To_Internet_en, Toast.LENGTH_SHORT).show();
		} else if ("zh".equals(language)) {
			Toast.makeText(context, R.string.Disconnect_To_Internet_zh, Toast.LENGTH_SHORT).show();
		}
	}

	public ArrayList<HashMap<String, String>> loadContent(String aId, String language, float Textsize) {
		ArrayList<HashMap<String, String>> aMenuItems = new ArrayList<HashMap<String, String>>();

		try {
			// For a language other than en or zh, currentSubscriptionUrl keeps its previous value.
			// A null language throws NullPointerException, which the general catch turns into a
			// null result.
			if (language.equals("en")) {
				currentSubscriptionUrl = URL + SUBSCRIPTIONXMLName
						+ "?language=en&obSubPricePubCd=" + aSubCode;
			} else if (language.equals("zh")) {
				currentSubscriptionUrl = URL + SUBSCRIPTIONXMLName
						+ "?country=TW&language=zh&obSubPricePubCd="
						+ aSubCode;
			}

			XMLParser parser = new XMLParser();

			String xml = parser.getXmlFromUrl(currentSubscriptionUrl);

			// An empty or null response counts as a failure. It is logged below and null is
			// returned.
			if (("").equals(xml) || (null == xml)) {
				throw new IllegalStateException();
			}


			menuItems.clear();

			Document doc = parser.getDomElement(xml);

			NodeList nl = doc.getElementsByTagName(KEY_ITEM);

			// Only the first subscription element is read, so the list has at most one row. With
			// no such element, an empty list is returned.
			if (nl.getLength() > 0) {

				HashMap<String, String> map = new HashMap<String, String>();

				Element e = (Element) nl.item(0);
				// Read result
				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
				map.put(KEY_ABSTRACT, parser.getValue(e, KEY_ABSTRACT));
				map.put(KEY_LANGUAGE, parser.getValue(e, KEY_LANGUAGE));
				map.put(KEY_FREQUENCY, parser.getValue(e, KEY_FREQUENCY));
				map.put(KEY_YEAR, parser.getValue(e, KEY_YEAR));
				map.put(KEY_ISSUE, parser.getValue(e, KEY_ISSUE));
				map.put(KEY_UNITPRICE, parser.getValue(e, KEY_UNITPRICE));
				map.put(KEY_SUBPRICE, parser.getValue(e, KEY_SUBPRICE));
				aMenuItems.add(map);
			}
		} catch (IllegalStateException ie) {

			Log.d("IllegalStateException Error", ie + "");
			return null;
		} catch (Exception e) {
			return null;
		}

		return aMenuItems;
	}

	/**
	 * Carries the query values from the UI thread into the background load.
	 */
	private class WorkThread extends Thread {
		public String aId;
		public String language;
		public float Textsize;

		public WorkThread(String aId, String language, float Textsize) {
			this.aId = aId;
			this.language = language;
			this.Textsize = Textsize;
		}

		public void run() {
			// The looper is quit before Looper.loop() below, so run() returns after the load.
			Looper.prepare();

			try {
				ArrayList<HashMap<String, String>> menuItems = loadContent(aId,
						language, Textsize);
				// A failure sends no list, for the disconnect toast; an empty result sends no
				// message, so the list gets no new adapter.
				if (menuItems == null) {
					handler.sendEmptyMessage(COMPLETED);
				} else if (menuItems.size() > 0) {
					Message msg = new Message();
					msg.what = COMPLETED;
					msg.obj = menuItems;

					handler.sendMessage(msg);
				}

			} catch (Exception e) {

				Log.d("Exception", e + "");
			}

			Looper.myLooper().quit();
			Looper.loop();
		}

		/**
		 * The Handler is created while the WorkThread is constructed, and onActivityCreated does
		 * that on the main thread. So the Handler binds to the main looper, and handleMessage runs
		 * where the list adapter may be set.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					if (msg.what == COMPLETED) {
						// A null obj marks a failed load from run(). Any exception here, for
						// example from a detached fragment, is swallowed by the empty catch.
						if (msg.obj != null) {
							
							ArrayList<HashMap<String, String>> menuItems = (ArrayList<HashMap<String, String>>) msg.obj;

							subscriptionDetailsAdapter = new SubscriptionDetailsAdapter(SubscriptionDetailsAsynctask.this, menuItems,
									language);
							setListAdapter(subscriptionDetailsAdapter);

						} else {
							loadWithError(getActivity());
						}
					}
				} catch (Exception e) {
					
				}
			}
		};
	}
}
