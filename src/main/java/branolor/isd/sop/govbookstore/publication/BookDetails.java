/*
 * Shows the details of one publication in a list fragment: the publication id and language come
 * from the fragment arguments, the details are fetched as XML from an address built on the app_url
 * string resource, and the first publication element becomes one map of field values. onCreateView
 * must run first because it sets URL, and onActivityCreated then runs the whole load directly. A
 * found publication becomes the single row of a BookDetailsAdapter. When there is no publication,
 * the noResultInc text is shown. An empty reply or any exception inside the load empties the list
 * and shows a disconnect toast. loadData repeats the same load with the language from the
 * arguments.
 */
package branolor.isd.sop.govbookstore.publication;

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
import branolor.isd.sop.govbookstore.adapter.BookDetailsAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BookDetails extends ListFragment{

	/**
	 * Row-map keys; each one used below is also the child tag name handed to parser.getValue for
	 * the publication element.
	 */
	public static final String KEY_NAME = "name";
	public static final String KEY_RELEASE_DATE = "releaseDate";
	public static final String KEY_ABSTRACT = "abstract";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_FORM = "form";
	public static final String KEY_WEIGHT = "weight";
	public static final String KEY_PRICE = "price";
	public static final String KEY_AVAILABLE = "available";
	public static final String KEY_IMAGE_PATH = "imagePath";
	public static final String KEY_IMAGE_COVER = "imageCover";
	public static final String KEY_IMAGE_LARGE = "imageLarge";
	public static final String KEY_SALESRANK = "salesRank";
	/**
	 * These two are argument keys read from getArguments(); KEY_QUERY_LANG has the same value as
	 * KEY_LANGUAGE.
	 */
	public static final String KEY_QUERY_ID = "id";
	public static final String KEY_QUERY_LANG = "language";
	
	/**
	 * Base address from the app_url resource. It is empty until onCreateView sets it, and it
	 * prefixes the request and both image paths.
	 */
	private String URL = "";
	static final String BOOKDETAILSXMLName = "xmlSob1001.do";
	/**
	 * Kept as a field, so a language other than en or zh reuses the previous request, which is
	 * empty on the first load.
	 */
	String currentBookDetailsUrl = "";
	String BOOKDETAILSIMAGEURL = URL + "images/";
	
	/**
	 * Publication id and language from the arguments, set in onActivityCreated; loadData reads
	 * both.
	 */
	String aId, aLang;
	
	/**
	 * Tag of the element that holds one publication; only the first match is read.
	 */
	static final String KEY_ITEM = "publication";
	public TextView tvNoResultInc;
	
	/**
	 * Null until a publication is shown or loadWithError runs, which is what onResume checks.
	 */
	BookDetailsAdapter bookDetailsAdapter = null;
	/**
	 * Rows backing the adapter. It holds at most one map, since every load and loadWithError
	 * clears it before anything is added.
	 */
	public ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		View v = inflater.inflate(R.layout.book_details, container, false);
		// Set here because onActivityCreated runs after onCreateView and builds every request from
		// this value.
		URL =getString(R.string.app_url);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getArguments();
		// getArguments() must return a bundle holding these keys. Without arguments this line
		// throws before the try, so no error toast appears.
		aId = bundle.getString(KEY_QUERY_ID);
		aLang = bundle.getString(KEY_QUERY_LANG);
		
		// Looked up in the activity's view tree, not in the view returned by onCreateView, and
		// hidden until showNoResult needs it.
		tvNoResultInc = (TextView) getActivity().findViewById(R.id.noResultInc);
		tvNoResultInc.setVisibility(View.GONE);
		
		
		Common common = new Common();	
		// Unlike loadData, this load takes the language from Common rather than from the
		// arguments; Textsize is only used by showNoResult.
		String language = common.checkLanguage(getActivity());
    	float Textsize = common.showfontsize(getActivity());
    	
		try {
			// With language en and aId 123 the request is app_url +
			// xmlSob1001.do?language=en&obPubDetailsPubId=123; zh adds country=TW before the
			// language.
			if (language.equals("en")) {
				currentBookDetailsUrl = URL + BOOKDETAILSXMLName + "?language=en&obPubDetailsPubId=" + aId;
			}
			else if (language.equals("zh")) {
				currentBookDetailsUrl = URL + BOOKDETAILSXMLName + "?country=TW&language=zh&obPubDetailsPubId=" + aId;
			}
			
			XMLParser parser = new XMLParser();
	        String xml = parser.getXmlFromUrl(currentBookDetailsUrl); // getting XML from URL
	        // "".equals(null) is false, so a null reply still reaches the second test. Both cases
	        // go to the IllegalStateException handler and then loadWithError.
	        if("".equals(xml) || xml == null) {
	        	throw new IllegalStateException();
	        }

	        // Cleared only after a non-empty reply, so a failed fetch leaves earlier rows in place
	        // until loadWithError clears them.
	        menuItems.clear();
	        Document doc = parser.getDomElement(xml); // getting DOM element
	        
	        Element e = doc.getDocumentElement();
	        NodeList nl = doc.getElementsByTagName(KEY_ITEM);
	        
	        // Zero publication elements is the no-result case, not an error, so no toast is shown.
	        if(nl.getLength() > 0){
	            // creating new HashMap from the first publication only
	        	HashMap<String, String> map = new HashMap<String, String>();
	        	e = (Element) nl.item(0);
	            // adding each child node to HashMap key => value
	            map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
	            
	            map.put(KEY_RELEASE_DATE, parser.getValue(e, KEY_RELEASE_DATE));
	            map.put(KEY_ABSTRACT, parser.getValue(e, KEY_ABSTRACT));
	            map.put(KEY_LANGUAGE, parser.getValue(e, KEY_LANGUAGE));
	            map.put(KEY_FORM, parser.getValue(e, KEY_FORM));
	            map.put(KEY_WEIGHT, parser.getValue(e, KEY_WEIGHT));
	            map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE));
	            map.put(KEY_AVAILABLE, parser.getValue(e, KEY_AVAILABLE));
	            
	            // Image values are stored as full addresses by prefixing URL, e.g. a value
	            // images/a.jpg becomes app_url + images/a.jpg.
	            map.put(KEY_IMAGE_COVER, URL + parser.getValue(e, KEY_IMAGE_COVER));
	            map.put(KEY_IMAGE_LARGE, URL + parser.getValue(e, KEY_IMAGE_LARGE));
	            map.put(KEY_SALESRANK, parser.getValue(e, KEY_SALESRANK));
	            
	            // adding HashList to ArrayList
	            menuItems.add(map);
		        
		        // A new adapter is built on each successful load and given this fragment and the
		        // language used for the request.
		        bookDetailsAdapter = new BookDetailsAdapter(BookDetails.this, menuItems, language);
		        this.setListAdapter(bookDetailsAdapter);
	        }else{
	        	// No adapter is set on this path; only the noResultInc text becomes visible.
	        	showNoResult(getActivity(), language, Textsize);
	        }
		}catch(IllegalStateException ie){
			Log.d("IllegalStateException Error", "" + ie);
        	Activity aActivity = getActivity();
        	loadWithError(aActivity);
        }catch(Exception e){
        	Log.d("Exception Error", "" + e);
        	Activity aActivity = getActivity();
        	loadWithError(aActivity);
        }
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from menuItems. This is skipped while the adapter is still null, which
        // happens before any row was shown or any error handled.
        if(bookDetailsAdapter != null){
        	bookDetailsAdapter.notifyDataSetChanged();
        }
    }
	
	/**
	 * Empties the list by setting a new adapter over the cleared menuItems, then shows the
	 * disconnect toast in en or zh; any other language gets no toast.
	 */
	public void loadWithError(Context context){
	      	Common common = new Common();
	      	String language = common.checkLanguage(context);
	      	
	        menuItems.clear();
	        bookDetailsAdapter = new BookDetailsAdapter(BookDetails.this, menuItems, language);
	        this.setListAdapter(bookDetailsAdapter);

    	if("en".equals(language)){
    		Toast.makeText(context, R.string.Disconnect_To_Internet_en, Toast.LENGTH_SHORT).show();
    	}else if("zh".equals(language)){
    		Toast.makeText(context, R.string.Disconnect_To_Internet_zh, Toast.LENGTH_SHORT).show();
    	}
	}
	
	/**
	 * Repeats the load using aLang from the arguments, so onActivityCreated must have run first.
	 * menuItems is cleared first, as in onActivityCreated. When no publication is found nothing is
	 * shown.
	 */
	public void loadData(){
	      	try {
	      		if (aLang.equals("en")) {
	      			currentBookDetailsUrl = URL + BOOKDETAILSXMLName + "?language=en&obPubDetailsPubId=" + aId;
	      		}
	      		else if (aLang.equals("zh")) {
	      			currentBookDetailsUrl = URL + BOOKDETAILSXMLName + "?country=TW&language=zh&obPubDetailsPubId=" + aId;
	      		}
	      		
	      		XMLParser parser = new XMLParser();
	      		String xml = parser.getXmlFromUrl(currentBookDetailsUrl); // getting XML from URL
	      		if("".equals(xml) || xml == null) {
	      			throw new IllegalStateException();
	      		}
	      		
	      		menuItems.clear();
	      		Document doc = parser.getDomElement(xml); // getting DOM element
	      		
	      		Element e = doc.getDocumentElement();
	      		NodeList nl = doc.getElementsByTagName(KEY_ITEM);
	      		
	      		if(nl.getLength() > 0){
	      			// creating new HashMap from the first publication only
	      			HashMap<String, String> map = new HashMap<String, String>();
	      			e = (Element) nl.item(0);
	      			// adding each child node to HashMap key => value
	      			map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
	      			
	      			map.put(KEY_RELEASE_DATE, parser.getValue(e, KEY_RELEASE_DATE));
	      			map.put(KEY_ABSTRACT, parser.getValue(e, KEY_ABSTRACT));
	      			map.put(KEY_LANGUAGE, parser.getValue(e, KEY_LANGUAGE));
	      			map.put(KEY_FORM, parser.getValue(e, KEY_FORM));
	      			map.put(KEY_WEIGHT, parser.getValue(e, KEY_WEIGHT));
	      			map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE));
	      			map.put(KEY_AVAILABLE, parser.getValue(e, KEY_AVAILABLE));
	      			
	      			
	      			map.put(KEY_IMAGE_COVER, URL + parser.getValue(e, KEY_IMAGE_COVER));
	      			map.put(KEY_IMAGE_LARGE, URL + parser.getValue(e, KEY_IMAGE_LARGE));
	      			map.put(KEY_SALESRANK, parser.getValue(e, KEY_SALESRANK));
	      			
	      			// adding HashList to ArrayList
	      			menuItems.add(map);
	      			
	      			// Passes aLang from the arguments to the adapter, where onActivityCreated
	      			// passes the language from Common.
	      			bookDetailsAdapter = new BookDetailsAdapter(BookDetails.this, menuItems, aLang);
	      			this.setListAdapter(bookDetailsAdapter);
	      		}
	      	}catch(IllegalStateException ie){
	      		Log.d("IllegalStateException Error", "" + ie);
	          	Activity aActivity = getActivity();
	          	loadWithError(aActivity);
	          }catch(Exception e){
	          	Log.d("Exception Error", "" + e);
	          	Activity aActivity = getActivity();
	          	loadWithError(aActivity);
	          }
		}
	
	/**
	 * Shows the no-result message in en or zh at Textsize, in scaled pixels, the unit
	 * TextView.setTextSize(float) uses, and makes it as tall as the display in pixels. For any
	 * other language the text keeps its layout value.
	 */
	public void showNoResult(Context context, String language, float Textsize){
    	WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
    	Display display = window.getDefaultDisplay(); 
    	
    	tvNoResultInc.setVisibility(View.VISIBLE);
    	if("en".equals(language)){
			tvNoResultInc.setText(R.string.No_Result_en);
		}else if("zh".equals(language)){
			tvNoResultInc.setText(R.string.No_Result_zh);
		}
    	tvNoResultInc.setTextSize(Textsize);
    	tvNoResultInc.setHeight(display.getHeight());
    }
	
}
