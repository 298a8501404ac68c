/*
 * Shows the details of one subscription: the code passed in the fragment arguments selects a query
 * on the server, the returned XML is parsed, and the first subscription element becomes the single
 * row of the list. onCreateView has to run first, because it reads the base URL that every query
 * is built on. onActivityCreated does the first load with the app's current language, while
 * loadData repeats the load with the language taken from the arguments. Any failure empties the
 * list and shows a toast through loadWithError. An empty answer on the first load shows the
 * full-height no-result text instead.
 */
package branolor.isd.sop.govbookstore.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class SubscriptionDetails extends ListFragment {

	/**
	 * Appended to the base URL, then followed by the language part and obSubPricePubCd; for
	 * language en and code A1 the query is URL + "xmlSob1302.do?language=en&obSubPricePubCd=A1".
	 */
	static final String SUBSCRIPTIONXMLName = "xmlSob1302.do";

	/**
	 * These argument keys have the same strings as the keys Subscription uses when it puts the
	 * clicked code and language into the bundle.
	 */
	public static final String KEY_QUERY_SUBCODE = "subCode";
	public static final String KEY_QUERY_LANG = "language";

	/**
	 * Several elements with this tag may come back, but only the first one is read.
	 */
	static final String KEY_ITEM = "subscription";
	public static final String KEY_NAME = "name";
	public static final String KEY_ABSTRACT = "abstract";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_FREQUENCY = "frequency";
	public static final String KEY_YEAR = "year";
	public static final String KEY_ISSUE = "issue";
	public static final String KEY_UNITPRICE = "unitPrice";
	public static final String KEY_SUBPRICE = "subscriptionPrice";

	public TextView tvNoResultInc;
	private String URL = "";
	String currentSubscriptionUrl = "";
	String aSubCode, aLang;

	SubscriptionDetailsAdapter subscriptionDetailsAdapter = null;
	/**
	 * Holds the parsed rows; loads append to it and only loadWithError clears it.
	 */
	public ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.subscription_details, container,
				false);

		// Set before onActivityCreated runs, so the queries built there start from the configured
		// base URL.
		URL = getString(R.string.app_url);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.onCreate(savedInstanceState);

		// Related to resMainInc and ressearch_noresultincInc
		tvNoResultInc = (TextView) getActivity().findViewById(R.id.noResultInc);
		tvNoResultInc.setVisibility(View.GONE);

		// keep the searching query of subscription activity
		Bundle bundle = getArguments();
		// These reads sit outside the try below, so a bundle and both keys must be present when
		// the fragment is created.
		aSubCode = bundle.getString(KEY_QUERY_SUBCODE);
		aLang = bundle.getString(KEY_QUERY_LANG);

		final Common common = new Common();
		String language = common.checkLanguage(getActivity());
		float Textsize = common.showfontsize(getActivity());

		try {

			// The query uses the app's current language, not aLang; for a language other than en
			// or zh, currentSubscriptionUrl keeps its earlier value.
			if (language.equals("en")) // english version
			{
				currentSubscriptionUrl = URL + SUBSCRIPTIONXMLName
						+ "?language=en&obSubPricePubCd=" + aSubCode;
			} else if (language.equals("zh")) // chinese version
			{
				currentSubscriptionUrl = URL + SUBSCRIPTIONXMLName
						+ "?country=TW&language=zh&obSubPricePubCd="
						+ aSubCode;
			}

			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(currentSubscriptionUrl); // getting
																		// XML
			if("".equals(xml)||xml==null){
				throw new IllegalStateException();
			}
			Document doc = parser.getDomElement(xml); // getting DOM element

			Element subscriptions = doc.getDocumentElement(); // Root

			NodeList nl = doc.getElementsByTagName(KEY_ITEM);

			if (nl.getLength() > 0) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();

				// Only the first matching element becomes a row, so the list shows one entry at
				// most per load.
				Element e = (Element) nl.item(0);

				// adding each value to HashMap

				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
				map.put(KEY_ABSTRACT, parser.getValue(e, KEY_ABSTRACT));
				map.put(KEY_LANGUAGE, parser.getValue(e, KEY_LANGUAGE));
				map.put(KEY_FREQUENCY, parser.getValue(e, KEY_FREQUENCY));
				map.put(KEY_YEAR, parser.getValue(e, KEY_YEAR));
				map.put(KEY_ISSUE, parser.getValue(e, KEY_ISSUE));
				map.put(KEY_UNITPRICE, parser.getValue(e, KEY_UNITPRICE));
				map.put(KEY_SUBPRICE, parser.getValue(e, KEY_SUBPRICE));

				// adding HashList to ArrayList
				menuItems.add(map);

				subscriptionDetailsAdapter = new SubscriptionDetailsAdapter(
						this, menuItems, language);
				setListAdapter(subscriptionDetailsAdapter);
			} else {
				// No adapter is set on this path, which is the case onResume has to allow for.
				showNoResult(getActivity(), language, Textsize);
			}

		} catch (IllegalStateException ie) {
			Log.d("IllegalStateException Error", "" + ie);
			Activity aActivity = getActivity();
			loadWithError(aActivity);
		} catch (Exception e) {
			Log.d("Exception Error", "" + e);
			Activity aActivity = getActivity();
			loadWithError(aActivity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// no adapter is set when the result is empty
		if (subscriptionDetailsAdapter != null) {
			subscriptionDetailsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the list with an empty adapter so that no earlier row stays on screen; the toast is
	 * shown only for en or zh.
	 */
	public void loadWithError(Context context) {
		// on catched error, show noting
		Common common = new Common();
		String language = common.checkLanguage(context);

		menuItems.clear();
		subscriptionDetailsAdapter = new SubscriptionDetailsAdapter(this,
				menuItems, language);
		setListAdapter(subscriptionDetailsAdapter);

		if ("en".equals(language)) {
			// English
			Toast.makeText(
					context,
					context.getResources().getText(
							R.string.Disconnect_To_Internet_en),
					Toast.LENGTH_SHORT).show();

		} else if ("zh".equals(language)) {
			// Chinese
			Toast.makeText(
					context,
					context.getResources().getText(
							R.string.Disconnect_To_Internet_zh),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Repeats the load with aLang from the arguments instead of the current app language; unlike
	 * onActivityCreated, an empty result leaves the list as it is and shows no text. A null aLang
	 * throws inside the try and so ends in loadWithError.
	 */
	public void loadData() {

		try {
			if (aLang.equals("en")) // english version
			{
				currentSubscriptionUrl = URL + SUBSCRIPTIONXMLName
						+ "?language=en&obSubPricePubCd=" + aSubCode;
			} else if (aLang.equals("zh")) // chinese version
			{
				currentSubscriptionUrl = URL + SUBSCRIPTIONXMLName
						+ "?country=TW&language=zh&obSubPricePubCd="
						+ aSubCode;
			}

			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(currentSubscriptionUrl); // getting
																		// XML
			if("".equals(xml)||xml==null){
				
				throw new IllegalStateException();
			}
			Document doc = parser.getDomElement(xml); // getting DOM element

			Element subscriptions = doc.getDocumentElement(); // Root

			NodeList nl = doc.getElementsByTagName(KEY_ITEM);

			if (nl.getLength() > 0) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();

				Element e = (Element) nl.item(0);

				// adding each value to HashMap

				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
				map.put(KEY_ABSTRACT, parser.getValue(e, KEY_ABSTRACT));
				map.put(KEY_LANGUAGE, parser.getValue(e, KEY_LANGUAGE));
				map.put(KEY_FREQUENCY, parser.getValue(e, KEY_FREQUENCY));
				map.put(KEY_YEAR, parser.getValue(e, KEY_YEAR));
				map.put(KEY_ISSUE, parser.getValue(e, KEY_ISSUE));
				map.put(KEY_UNITPRICE, parser.getValue(e, KEY_UNITPRICE));
				map.put(KEY_SUBPRICE, parser.getValue(e, KEY_SUBPRICE));

				// adding HashList to ArrayList
				menuItems.add(map);

				subscriptionDetailsAdapter = new SubscriptionDetailsAdapter(
						this, menuItems, aLang);
				setListAdapter(subscriptionDetailsAdapter);
			}
		} catch (IllegalStateException ie) {
			Log.d("IllegalStateException Error", "" + ie);
			Activity aActivity = getActivity();
			loadWithError(aActivity);
		} catch (Exception e) {
			Log.d("Exception Error", "" + e);
			Activity aActivity = getActivity();
			loadWithError(aActivity);
		}

	}

	// No Result Page Setting
	public void showNoResult(Context context, String language, float Textsize) {
		// For a language other than en or zh the text stays unchanged, but the view is still made
		// visible and given its size and height.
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
		// set full screen of hight
		tvNoResultInc.setHeight(display.getHeight());
	}

}
