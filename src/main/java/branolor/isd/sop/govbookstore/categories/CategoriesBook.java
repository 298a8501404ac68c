/*
 * Shows a scrolling, paged list of publications for one category or subcategory, downloaded as XML
 * from the app's server. onActivityCreated reads catCode, subCatCode and language from the
 * fragment arguments, then either reuses the static globalMenuItems cache or fetches page 1, turns
 * each publication node into a string map and installs an adapter over that shared list. setPaging
 * and setXMLUrl keep currentPage, nextPage, loadMore and the current and next page URLs in step.
 * When the list stops scrolling at its last row, loadMoreItem fetches the next URL and appends to
 * the same list. A row tap hands the id, language and paging state to BookDetailsViewPageFragment
 * through CategoriesFragmentActivity, and a failed load empties the list and shows a toast.
 */
package branolor.isd.sop.govbookstore.categories;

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
import branolor.isd.sop.govbookstore.adapter.CategoriesBookAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.publication.BookDetailsViewPageFragment;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CategoriesBook extends ListFragment {
	
	public static final String CLASSNAME = "CategoriesBook";

	/**
	 * Found in the activity's layout, not in this fragment's view; hidden on every load and shown
	 * only by showNoResult.
	 */
	public TextView tvNoResultInc;
	
	//for get data
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PRICE = "price";
	public static final String KEY_DESC = "description";

	public static final String KEY_IMAGE_COVER = "imageCover";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_IMAGE_LARGE = "imageLarge";
	public static final String KEY_IMAGE_THUMBNAIL = "imageThumbnail";
	public static final String KEY_IMAGE_PATH = "imagePath";
	
	/**
	 * Set to the app_url string resource in onCreateView; every XML request and every image path
	 * is built on this prefix.
	 */
	private String URL = "";
	
	static final String KEY_ITEM = "publication"; // node for each publication
	static final String CATEGORIESBOOKXMLName = "xmlSob0701.do";

	
	
	public static final String KEY_FROMLIST = "fromList";

	String currentCategoriesBookUrl = "";
	String nextCategoriesBookUrl = "";
	String CATEGORIESBOOKIMAGEURL = URL+"images/";
    
    public static final String KEY_COUNT = "count";
    public static final String KEY_LANG = "language";
    public static final String KEY_CATCODE = "catCode";
    public static final String KEY_SUBCATCODE = "subCatCode";

    
	/**
	 * totalPage comes from the first page's count attribute and is not recomputed while more pages
	 * load; nextPage equals currentPage once loadMore is false.
	 */
	int totalPage, currentPage, nextPage;
    public String targetCatCode, targetSubCatCode, targetLang;
	boolean loadMore;
    
	CategoriesBookAdapter categoriesBookAdapter = null;
	/**
	 * Static, so the rows outlive this fragment instance and can be reused when the same category
	 * is reopened; the loaders clear and refill this one list object rather than replacing it.
	 */
	public static ArrayList<HashMap<String, String>> globalMenuItems =  new ArrayList<HashMap<String, String>>();
	
	public static final String ONCLICK_POSITION = "position";
	
	public static final String ONCLICK_CLASSNAME = "classname";
	public static final String ONCLICK_URL = "URL";
	public static final String ONCLICK_SEARCHCRITERIA = "SearchCriteria";

	public static final String ONCLICK_CURRENTPAGE = "currentPage";
	public static final String ONCLICK_NEXTPAGE = "nextPage";
	public static final String ONCLICK_LOADMORE = "loadMore";
	public static final String ONCLICK_NEXTURL = "nextURL";
	
	/**
	 * Query suffix chosen from the English-filter setting in onActivityCreated and appended to
	 * every page URL.
	 */
	String filterByEngCriteria = "";
	
	/**
	 * True when the arguments name the same category and subcategory as the previous load, which
	 * lets the cached rows be shown without a new download.
	 */
	boolean targetIsClickInBoolean;
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v =  inflater.inflate(R.layout.categories_book, container, false);
		
		//pre-setting	
		ListView ls = (ListView) v.findViewById(android.R.id.list);
		URL = getString(R.string.app_url);
		
		ls.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){	
		        	case OnScrollListener.SCROLL_STATE_FLING:
		        		break;
		        	case OnScrollListener.SCROLL_STATE_IDLE:
		        		// Loads more only when scrolling has come to rest with the last row
		        		// visible and setPaging has said another page exists.
		        		if(view.getLastVisiblePosition() == view.getCount() -1 && loadMore){
		        			//when touch the bottom of the screen
		        			loadMoreItem();
		        			// loadMoreItem has already moved the paging forward, so this toast
		        			// appears only while still more pages remain.
		        			if(loadMore){
		        				printLoadCompleted(view.getContext());
		        			}
		        		}
		        		break;
		        	case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		        		break;
        	   }
			}		
		});			
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	super.onCreate(savedInstanceState);
    	// Looked up through the activity, so the activity's view hierarchy must already exist,
    	// which is why this runs here and not in onCreateView.
    	tvNoResultInc = (TextView)getActivity().findViewById(R.id.noResultInc);
    	tvNoResultInc.setVisibility(ListView.GONE);
    	
		//set up the basic for setting  
		final Context categoriesBookContext = getActivity();		
		Common common = new Common();
		String language = common.checkLanguage(categoriesBookContext);
		float Textsize = common.showfontsize(categoriesBookContext);
		if(common.showFilter_by_english(categoriesBookContext)){
			filterByEngCriteria = "&filterByEnglish=1";
		}else{
			filterByEngCriteria = "&filterByEnglish=0";
		}
		
		String tempCatCode = "";
    	String tempSubCatCode  = "";
    	// Fields survive on a reused instance, so the previous codes are saved here before the
    	// arguments overwrite them.
    	if(!"".equals(targetCatCode) && null != targetCatCode){
    		tempCatCode = this.targetCatCode;
    	}
    	if(!"".equals(targetSubCatCode) && null != targetSubCatCode){
    		tempSubCatCode = this.targetSubCatCode;
    	}
        Bundle bundle = this.getArguments();
        this.targetCatCode = bundle.getString("catCode");
        this.targetSubCatCode = bundle.getString("subCatCode");
        this.targetLang = bundle.getString("language");
        
    	// Example: previous catCode "B" and subCatCode "" with new arguments "B" and null matches
    	// the second branch and counts as the same target.
    	if(tempCatCode.equals(this.targetCatCode) && tempSubCatCode.equals(this.targetSubCatCode)){
    		targetIsClickInBoolean = true;
    	}else if(tempCatCode.equals(targetCatCode) && targetSubCatCode ==null ){
    		targetIsClickInBoolean = true;
    	}else{
    		targetIsClickInBoolean = false;
    	}
	    //insert data into the list
        int globalMenuItemsInt = getGlobalMenuItems().size();
        
		//count if it is first entry or back the the main page
    	if(globalMenuItemsInt > 0 && !common.checkLatestLangChange(categoriesBookContext, language) 
    		&& this.targetIsClickInBoolean && !common.checkLatestFilterByEngChange(categoriesBookContext, common.showFilter_by_english(categoriesBookContext))
    		&& !common.checkLatestFontSizeChange(categoriesBookContext, common.showfontsize(categoriesBookContext))){
    		
    		categoriesBookAdapter=new CategoriesBookAdapter(this, globalMenuItems);        
    		setListAdapter(categoriesBookAdapter);
        	   		
    	}else{	
	    	if (language.equals("en")){
	    		// Example: language "en", filter off and catCode "B" give URL +
	    		// "xmlSob0701.do?language=en&PAGENO_xmlSob0701=1&filterByEnglish=0&obPubDetailsCatCd=B".
	    		this.currentCategoriesBookUrl = URL +CATEGORIESBOOKXMLName+"?language=en&PAGENO_xmlSob0701="+1+filterByEngCriteria;
	    	}else if(language.equals("zh")){
	    		this.currentCategoriesBookUrl = URL +CATEGORIESBOOKXMLName+"?country=TW&language=zh&PAGENO_xmlSob0701="+1+filterByEngCriteria;
	    	}
	    	
	    	this.targetCatCode = bundle.getString("catCode");
	    	this.targetSubCatCode = bundle.getString("subCatCode");
	    	this.targetLang = bundle.getString("language");
	    	
	    	if(!"".equals(this.targetCatCode) && null != this.targetCatCode){
	    		this.currentCategoriesBookUrl += "&"+"obPubDetailsCatCd="+this.targetCatCode;
	    	}	    	
	    	if(!"".equals(this.targetSubCatCode) && null != this.targetSubCatCode){
	    		this.currentCategoriesBookUrl += "&"+"obPubDetailsSubCatCd="+this.targetSubCatCode;
	    	}
	        
	        try{
	        	
	        	ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	
				XMLParser parser = new XMLParser();
			    String xml = parser.getXmlFromUrl(this.currentCategoriesBookUrl);
							    
			    // An empty or null response is turned into an exception so it takes the same error
			    // path as a parse failure.
			    if("".equals(xml) || null == xml){
			    	throw new IllegalStateException();
			    }
			    
			    Document doc = parser.getDomElement(xml); // getting Document
	
			    Element publication = doc.getDocumentElement();
			    String totalCountString = publication.getAttribute(KEY_COUNT);
			    	
			    			    
			   // looping through all publication nodes
			    NodeList nl = doc.getElementsByTagName(KEY_ITEM);

			    // Page count is derived by Common from the root's count attribute and the number
			    // of publication nodes on this first page.
			    totalPage = common.getTotalPage(totalCountString,nl.getLength());
			    
				for (int i = 0; i < nl.getLength(); i++) {	
				     // creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();				     
					Element e = (Element) nl.item(i);	
					String publicationID = e.getAttribute("pubId");

						
					// adding each child node to HashMap key => value			                
					map.put(KEY_ID, publicationID);
					map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
					map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE));
					map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
					
					// The feed gives image paths relative to the server, so each one is prefixed
					// with URL.
					map.put(KEY_IMAGE_THUMBNAIL, URL + parser.getValue(e, KEY_IMAGE_THUMBNAIL));
					map.put(KEY_IMAGE_COVER, URL + parser.getValue(e, KEY_IMAGE_COVER));
					map.put(KEY_IMAGE_LARGE, URL + parser.getValue(e, KEY_IMAGE_LARGE));
					map.put(KEY_IMAGE_PATH, "");

					// adding HashList to ArrayList
					menuItems.add(map);
				}			
				
				// Clearing and refilling keeps the static list object the same, so the adapter and
				// getGlobalMenuItems see one shared list.
				globalMenuItems.clear();
				globalMenuItems.addAll(menuItems);
				    
				categoriesBookAdapter=new CategoriesBookAdapter(this, globalMenuItems);        
				setListAdapter(categoriesBookAdapter);
				
				// Starts paging at page 1, which also builds the next-page URL that the scroll
				// listener will fetch.
				setPaging(1, totalPage);
		
				// Zero pages means the category is empty, so the full-height no-result message
				// replaces the list.
				if (totalPage == 0){
					showNoResult(categoriesBookContext, language, Textsize);
				}
	    	
			} catch (IllegalStateException e) { 	 
				Log.d("Exception Error IllegalStateException", e+"");
				Activity aActivity = this.getActivity();
				loadWithError(aActivity);
    		} catch (NullPointerException e) {
    			Log.d("Exception Error NullPointerException", e+"");
    			Activity aActivity = this.getActivity();
    			loadWithError(aActivity);
    		} catch (Exception e) {
			   Log.d("Exception Error", e+"");
			   Activity aActivity = this.getActivity();
			   loadWithError(aActivity);
			}
    	}
	  } 
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the rows in case the shared list changed while another fragment was shown;
		// this relies on onActivityCreated having set an adapter on every path.
		categoriesBookAdapter.notifyDataSetChanged();	
	}	

	@Override  
	public void onListItemClick(ListView l, View view, int position, long id) {
		super.onListItemClick(l, view, position, id);
		Common common = new Common();
		String aId = "";
		String aLang = "";
		
		Bundle data = new Bundle();
		if(view != null){
		    TextView idView = (TextView) view.findViewById(R.id.id);
		    // Reads the id from the row's hidden id view rather than from the list position.
		    aId = (String)idView.getText();
		    aLang = common.checkLanguage(this.getActivity());
		  
		}
		data.putString(KEY_ID,aId);
    	data.putString(KEY_LANG,aLang);
		data.putString(ONCLICK_CLASSNAME, CLASSNAME);
		data.putString(ONCLICK_URL, URL+CATEGORIESBOOKXMLName);
		data.putInt(ONCLICK_POSITION, position);
		data.putString(ONCLICK_NEXTURL, this.nextCategoriesBookUrl);
		if(!"".equals(this.targetCatCode) && null != this.targetCatCode){
			data.putString(ONCLICK_SEARCHCRITERIA, "&obPubDetailsCatCd="+this.targetCatCode);
    	}
    	// When both codes are set, the subcategory criterion overwrites the category one under the
    	// same key.
    	if(!"".equals(this.targetSubCatCode) && null != this.targetSubCatCode){
    		data.putString(ONCLICK_SEARCHCRITERIA, "&obPubDetailsSubCatCd="+this.targetSubCatCode);
    	}
    	
		data.putInt(ONCLICK_CURRENTPAGE, currentPage);
		data.putInt(ONCLICK_NEXTPAGE, nextPage);
		data.putBoolean(ONCLICK_LOADMORE, loadMore);
		this.targetIsClickInBoolean = true;
		CategoriesFragmentActivity.changeFragmentWithData(new BookDetailsViewPageFragment(), data);
		
	}  
     
	/**
	 * Returns true whenever any active network info exists, without checking whether it is
	 * actually connected.
	 */
	public boolean isNetworkConnected(Context context) {  
		  ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  
		  NetworkInfo ni = cm.getActiveNetworkInfo();
		  if (ni == null) {  
		   // There are no active networks.  
		   return false;  
		  } 
		  return true;  
	 }  
     
	/**
	 * Reaching or passing totalPage stops further loading. For example, (2, 3) gives nextPage 3
	 * with loadMore true, and (3, 3) or (1, 0) keeps nextPage on the current page with loadMore
	 * false.
	 */
	public void setPaging(int aCurrentPage, int totalPage){
		
	 	this.currentPage = aCurrentPage;

		if(aCurrentPage >= totalPage){
			this.loadMore = false;
			this.nextPage = aCurrentPage;
		}else{
			this.loadMore = true;
			this.nextPage = aCurrentPage + 1;
		}
		
		// Both URLs are rebuilt from the new page numbers, so setPaging must run before the next
		// loadMoreItem.
		this.setXMLUrl();
		
	}
		
	/**
	 * Builds the current and next page URLs from the stored page numbers, the language setting,
	 * the English-filter suffix and whichever category codes are non-empty.
	 */
	public void setXMLUrl(){
		
		final Context categoriesBookContext = this.getActivity();
		Common common = new Common();
		String language = common.checkLanguage(categoriesBookContext);
		
		if (language.equals("en")){
			this.currentCategoriesBookUrl = URL +CATEGORIESBOOKXMLName+"?language=en&PAGENO_xmlSob0701="+this.currentPage+filterByEngCriteria;
			this.nextCategoriesBookUrl = URL +CATEGORIESBOOKXMLName+"?language=en&PAGENO_xmlSob0701="+this.nextPage+filterByEngCriteria;
		}else if(language.equals("zh")){
			this.currentCategoriesBookUrl = URL +CATEGORIESBOOKXMLName+"?country=TW&language=zh&PAGENO_xmlSob0701="+this.currentPage+filterByEngCriteria;
			this.nextCategoriesBookUrl = URL +CATEGORIESBOOKXMLName+"?country=TW&language=zh&PAGENO_xmlSob0701="+this.nextPage+filterByEngCriteria;
		}
		
		if(!"".equals(this.targetCatCode) && null != this.targetCatCode){
			this.currentCategoriesBookUrl += "&"+"obPubDetailsCatCd="+this.targetCatCode;
			this.nextCategoriesBookUrl += "&"+"obPubDetailsCatCd="+this.targetCatCode;
	    	}	    	
	    	if(!"".equals(this.targetSubCatCode) && null != this.targetSubCatCode){
	    		this.currentCategoriesBookUrl += "&"+"obPubDetailsSubCatCd="+this.targetSubCatCode;
	    		this.nextCategoriesBookUrl += "&"+"obPubDetailsSubCatCd="+this.targetSubCatCode;
	    	}
	}
	
	/**
	 * Fetches nextCategoriesBookUrl, parses it the same way as the first page, advances paging and
	 * then appends, so the adapter is notified only after the shared list holds the new rows.
	 */
	public void loadMoreItem(){
		try{
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

		XMLParser parser = new XMLParser();
		// Unlike the first load, an empty response is not checked here; any resulting parse error
		// is caught below.
		String xml =  parser.getXmlFromUrl(this.nextCategoriesBookUrl);
		
	    Document doc = parser.getDomElement(xml); // getting Document
		    
	    Element publication = doc.getDocumentElement();
	    String totalCountString = publication.getAttribute(KEY_COUNT);
	 
	    NodeList nl = doc.getElementsByTagName(KEY_ITEM);
	    
	    
		for (int i = 0; i < nl.getLength(); i++) {
		     // creating new HashMap
			HashMap<String, String> map = new HashMap<String, String>();
		     
			Element e = (Element) nl.item(i);	
			String publicationID = e.getAttribute("pubId");
				
			// adding each child node to HashMap key => value
			map.put(KEY_ID, publicationID);
			map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
			map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE));
			map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
			
			map.put(KEY_IMAGE_THUMBNAIL, URL + parser.getValue(e, KEY_IMAGE_THUMBNAIL));
			map.put(KEY_IMAGE_COVER, URL + parser.getValue(e, KEY_IMAGE_COVER));
			map.put(KEY_IMAGE_LARGE, URL + parser.getValue(e, KEY_IMAGE_LARGE));
			map.put(KEY_IMAGE_PATH, "");
			// adding HashList to ArrayList
			menuItems.add(map);
		}
		
		
		// Example: totalPage 3 with currentPage 1 and nextPage 2 becomes currentPage 2, nextPage
		// 3, loadMore true; loading page 3 then sets loadMore false and stops further loads.
		setPaging(this.nextPage, totalPage);
	    	
		globalMenuItems.addAll(menuItems);
		categoriesBookAdapter.notifyDataSetChanged();
		
	} catch (Exception e) {  
	   Activity aActivity = this.getActivity();
	   loadWithError(aActivity);
	 } 
	    
	}

	/**
	 * Shows the load-completed toast only for "en" or "zh"; any other language shows nothing.
	 */
	public void printLoadCompleted(Context context){
		Common common = new Common();
		String language = common.checkLanguage(context);
		
		if("en".equals(language)){
			Toast.makeText(context, R.string.Load_Completed_en , Toast.LENGTH_SHORT).show();
		}else if("zh".equals(language)){
			Toast.makeText(context, R.string.Load_Completed_zh , Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public void loadWithError(Context context){
		
		// The shared list is emptied and a new adapter installed before the toast, so the screen
		// shows no stale rows.
		globalMenuItems.clear();
		categoriesBookAdapter=new CategoriesBookAdapter(this, globalMenuItems);        		
		setListAdapter(categoriesBookAdapter);	

		Common common = new Common();
		String language = common.checkLanguage(context);
		
		if("en".equals(language)){
			Toast.makeText(context, R.string.Disconnect_To_Internet_en , Toast.LENGTH_SHORT).show();
		}else if("zh".equals(language)){
			Toast.makeText(context, R.string.Disconnect_To_Internet_zh , Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public static ArrayList<HashMap<String, String>> getGlobalMenuItems() {
		return globalMenuItems;
	}

	/**
	 * Replaces the shared reference itself, whereas the loaders in this class only clear and
	 * refill whichever list is current.
	 */
	public static void setGlobalMenuItems(
			ArrayList<HashMap<String, String>> globalMenuItems) {
		CategoriesBook.globalMenuItems = globalMenuItems;
	}

	public void showNoResult (Context context, String language, float Textsize){
		
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		
		tvNoResultInc.setVisibility(TextView.VISIBLE);
		
		if ("en".equals(language)){
		    tvNoResultInc.setText(R.string.No_Result_en);		    		    	
		}else if("zh".equals(language)){
			tvNoResultInc.setText(R.string.No_Result_zh);
		}
		tvNoResultInc.setTextSize(Textsize);	
		// Stretches the message to the full display height so it fills the screen in place of the
		// list.
		tvNoResultInc.setHeight(display.getHeight());
	}
}
