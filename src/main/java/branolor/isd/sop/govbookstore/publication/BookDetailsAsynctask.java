/*
 * Shows the same publication details as BookDetails, but the fetch and XML parsing run on a
 * WorkThread started in onActivityCreated, and the result comes back through a Handler.
 * loadContent returns one row, an empty list or null, and run() wraps that in a COMPLETED message.
 * handleMessage then sets a BookDetailsAdapter and adds the no-result text for an empty list, or
 * calls loadWithError for null. The worker writes currentBookDetailsUrl and reads URL. After
 * onCreateView, views and the adapter are changed only from handleMessage and onResume.
 */
package branolor.isd.sop.govbookstore.publication;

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
import branolor.isd.sop.govbookstore.adapter.BookDetailsAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BookDetailsAsynctask extends ListFragment{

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
	public static final String KEY_QUERY_ID = "id";
	public static final String KEY_QUERY_LANG = "language";
	
	/**
	 * Set in onCreateView, before onActivityCreated starts the worker that reads it.
	 */
	private String URL = "";
	static final String BOOKDETAILSXMLName = "xmlSob1001.do";
	String currentBookDetailsUrl = "";
	String BOOKDETAILSIMAGEURL = URL + "images/";
	
	String aId, aLang;
	/**
	 * Font size from Common, read on the main thread and copied into the worker.
	 */
	float Textsize = 0F;
	
	static final String KEY_ITEM = "publication";
	public TextView tvNoResultInc;
	
	BookDetailsAdapter bookDetailsAdapter = null;
	/**
	 * ListFragment needs a ListView with android.R.id.list in a custom layout. onResume hides and
	 * reshows this view to force a redraw.
	 */
	public ListView lv;

	/**
	 * Only loadWithError uses this field; a successful load shows the list carried in the message
	 * instead.
	 */
	public ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		View v = inflater.inflate(R.layout.book_details_asynctask, container, false);
		lv = (ListView) v.findViewById(android.R.id.list);
		// Found in this fragment's own view, so it is ready before any message arrives.
		tvNoResultInc = (TextView) v.findViewById(R.id.noResultInc);
		URL = getString(R.string.app_url);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getArguments();
		// The arguments must hold these keys; a missing bundle throws here, before the worker
		// starts.
		aId = bundle.getString(KEY_QUERY_ID);
		aLang = bundle.getString(KEY_QUERY_LANG);
		
		Common common = new Common();	
		Textsize = common.showfontsize(getActivity());
    	// The worker gets its own copies of the id, the language and the text size through the
    	// constructor.
    	WorkThread wt = new WorkThread(aId, aLang, Textsize);
    	// Returns at once; the result arrives later in handleMessage on the main thread.
    	wt.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until handleMessage or loadWithError has set one. The hide,
		// invalidate, notify and show sequence makes the list rebuild its rows from the adapter.
		if(bookDetailsAdapter != null){
				lv.setVisibility(View.GONE);
				bookDetailsAdapter.notifyDataSetInvalidated();
				bookDetailsAdapter.notifyDataSetChanged();
				lv.setVisibility(View.VISIBLE);
				lv.requestLayout();
		}
	}
	
	/**
	 * Same behaviour as BookDetails.showNoResult: the message in en or zh at Textsize, as tall as
	 * the display in pixels.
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
	
	/**
	 * Called on the main thread from handleMessage when loadContent returned null. It resets the
	 * list to empty before the toast, and the toast follows the language from Common, not the
	 * argument language.
	 */
	public void loadWithError(Context context){
		Common common = new Common();
		String language = common.checkLanguage(context);

		menuItems.clear();
		bookDetailsAdapter = new BookDetailsAdapter(BookDetailsAsynctask.this, menuItems, language);
		bookDetailsAdapter.notifyDataSetInvalidated();
		this.setListAdapter(bookDetailsAdapter);   	      	
		
		if("en".equals(language)){
			Toast.makeText(context, R.string.Disconnect_To_Internet_en, Toast.LENGTH_SHORT).show();
    	}else if("zh".equals(language)){
    		Toast.makeText(context, R.string.Disconnect_To_Internet_zh, Toast.LENGTH_SHORT).show();
    	}
		
	}
	
	    // Loads the publication details in the background and posts them to the handler
	    private class WorkThread extends Thread {

	        /**
	         * language selects the request form and is also passed to the adapter in
	         * handleMessage.
	         */
	        public String aId, language;
	        public float Textsize;
	        
	        public WorkThread(String aId, String language, float Textsize) {
	        	this.aId = aId;
	        	this.language = language;
	        	this.Textsize = Textsize;
	        }

	        @Override
	        public void run() {
	            // This only gives the worker its own looper. It is quit before Looper.loop() below, so
	            // run() returns after the load.
	            Looper.prepare();

	            try {
	                // loadContent returns null on any failure, which is sent without a list so that
	                // the disconnect toast appears; with no publication it returns an empty list.
	                ArrayList<HashMap<String, String>> menuItems = loadContent(aId, language, Textsize);

	                if (menuItems != null) {
	                    Message msg = new Message();
	                    msg.what = COMPLETED;
	                    msg.obj = menuItems;
	                    // sendMessage queues the message on the main thread's looper, so
	                    // handleMessage never runs on this worker.
	                    handler.sendMessage(msg);
	                } else {
	                    handler.sendEmptyMessage(COMPLETED);
	                }
	            } catch (Exception e) {
	            	// loadContent catches its own exceptions, so this mainly guards the sending.
	            	// When it triggers, no message is sent and the screen keeps its current state.
	            	Log.d("Exception", "" + e);
	            }

	            Looper.myLooper().quit();
	            Looper.loop();
	        }

	        /**
	         * Built by the field initializer when WorkThread is constructed in onActivityCreated.
	         * This no-argument Handler therefore binds to the main thread's looper, and
	         * handleMessage runs there, where views may be changed.
	         */
	        private Handler handler = new Handler() {

	            @Override
	            public void handleMessage(Message msg) {	            	
	                try {
	                    // COMPLETED with a list updates the screen, without one it shows the
	                    // disconnect toast; any exception here is dropped.
	                    if (msg.what == COMPLETED) {
	                        if (msg.obj != null) {
	                            @SuppressWarnings("unchecked")
								ArrayList<HashMap<String, String>> menuItems = (ArrayList<HashMap<String, String>>) msg.obj;
	                    	    // The adapter gets the worker's language. An empty list still gets
	                    	    // an adapter, and then the no-result text is shown as well.
	                    	    bookDetailsAdapter = new BookDetailsAdapter(BookDetailsAsynctask.this, menuItems, language);
	                    	    setListAdapter(bookDetailsAdapter);
	                    	    if (menuItems.isEmpty()) {
	                    	        showNoResult(getActivity(), language, Textsize);
	                    	    }
	                        } else {
	                            loadWithError(getActivity());
	                        }
	                    } 
	                } catch (Exception e) { 
	                }
	            }
	        };

	    }
	    
	 ExecutorService executorService;
	 public Thread thread;
	    /**
	     * The only what value sent; success and failure are told apart by whether obj is null.
	     */
	    private static final int COMPLETED = 0;
	    
		private ProgressBar bar;
		
		/**
		 * Builds the request like BookDetails. It writes the shared currentBookDetailsUrl field
		 * from the worker thread. It returns a list of at most one entry, empty when there are no
		 * publications, or null on error.
		 */
		private ArrayList<HashMap<String, String>> loadContent(String aId, String language, float Textsize) {
		    	ArrayList<HashMap<String, String>> aMenuItems = new ArrayList<HashMap<String, String>>();
		    	try {
		    		// Same rule as BookDetails: only en and zh build a new address; any other
		    		// language reuses the previous currentBookDetailsUrl.
		    		if (language.equals("en")) {
		    			currentBookDetailsUrl = URL + BOOKDETAILSXMLName + "?language=en&obPubDetailsPubId=" + aId;
		    		}
		    		else if (language.equals("zh")) {
		    			currentBookDetailsUrl = URL + BOOKDETAILSXMLName + "?country=TW&language=zh&obPubDetailsPubId=" + aId;
		    		}
		    		
		    		XMLParser parser = new XMLParser();
		    		String xml = parser.getXmlFromUrl(currentBookDetailsUrl); // getting XML from URL
		    		// A null or empty reply throws, so the catch returns null, which the handler
		    		// turns into loadWithError.
		    		if("".equals(xml) || xml == null) {
		    			throw new IllegalStateException();
		    		}
		    		
		    		aMenuItems.clear();
		    		Document doc = parser.getDomElement(xml); // getting DOM element
		    		
		    		Element e = doc.getDocumentElement();
		    		NodeList nl = doc.getElementsByTagName(KEY_ITEM);
		    		
		    		// With no publication elements the empty list is returned, which the handler
		    		// shows as the no-result text.
		    		if(nl.getLength() > 0){
		    			for (int i = 0; i < nl.getLength(); i++) {
		    				// creating new HashMap
		    				HashMap<String, String> map = new HashMap<String, String>();
		    				e = (Element) nl.item(i);
		    				// adding each child node to HashMap key => value
		    				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
		    				
		    				map.put(KEY_RELEASE_DATE, parser.getValue(e, KEY_RELEASE_DATE));
		    			    map.put(KEY_ABSTRACT, parser.getValue(e, KEY_ABSTRACT));
		    			    map.put(KEY_LANGUAGE, parser.getValue(e, KEY_LANGUAGE));
		    			    map.put(KEY_FORM, parser.getValue(e, KEY_FORM));
		    			    map.put(KEY_WEIGHT, parser.getValue(e, KEY_WEIGHT));
		    			    map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE));
		    			    map.put(KEY_AVAILABLE, parser.getValue(e, KEY_AVAILABLE));
		    			    map.put(KEY_SALESRANK, parser.getValue(e, KEY_SALESRANK));
		    			    // Image values become full addresses by prefixing URL, as in
		    			    // BookDetails.
		    			    map.put(KEY_IMAGE_COVER, URL + parser.getValue(e, KEY_IMAGE_COVER));
		    			    map.put(KEY_IMAGE_LARGE, URL + parser.getValue(e, KEY_IMAGE_LARGE));
		    				
		    				aMenuItems.add(map);
		    				// Returning inside the loop stops after nl.item(0), so the loop never
		    				// passes its first round.
		    				return aMenuItems;
		    			}
		    		}
		    		return aMenuItems;
		    	}catch(IllegalStateException ie){
		    			Log.d("IllegalStateException Error", "" + ie);
		    	}
		    	catch(Exception e){
		    			Log.d("Exception Error", "" + e);
		    	}
		    	// Reached only through a catch; the handler treats null as a failed connection and
		    	// shows the disconnect toast.
		    	return null;
		}

}
