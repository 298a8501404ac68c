/*
 * Shows the sub categories of one category as a list fragment. On its first pass it downloads the
 * category XML for the device language. It keeps only elements whose catCode matches the catCode
 * in the fragment arguments and whose subCatCode is non-empty, and refills the static
 * globalMenuItems list that backs the adapter. Later passes of onActivityCreated on the same
 * instance skip the download and show that shared list. setPaging and setXMLUrl keep the paging
 * state that the scroll listener reads. Download or parse failures go to loadWithError, and
 * tapping a row opens CategoriesBook with that row's codes.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.adapter.SubcategoriesAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubCategories extends ListFragment {

	// XML node keys:
	static final String KEY_ITEM = "category";
	/**
	 * Used both as XML attribute or element names and as argument bundle keys; KEY_CATCODE,
	 * KEY_SUBCATCODE and KEY_LANG are also the keys put into the bundle for CategoriesBook.
	 */
	public static final String KEY_NAME = "name";
	public static final String KEY_CATCODE = "catCode";
	public static final String KEY_SUBCATCODE = "subCatCode";
	public static final String KEY_LANG = "language";
	public static final String KEY_ISFROMCATEGORY = "isFromCategory";
	public static final String KEY_FROMLIST = "fromList";
	/**
	 * Appended to the app_url resource; the language query string is added separately by
	 * onActivityCreated and setXMLUrl.
	 */
	static final String CATEGORYXMLName = "xmlSubCategory.do";

	// Global ArrayList:
	public static ArrayList<HashMap<String, String>> globalMenuItems = new ArrayList<HashMap<String, String>>();

	// Init object:
	public String						targetCatCode;
	public String						targetLang;
	/**
	 * Once this holds "true" or "false" it is not read from the arguments again, and after a
	 * download it is forced to "false", so it decides between fetching and reusing on later
	 * passes.
	 */
	public String						targetIsFromCategory;
	boolean								targetIsFromCategoryInBoolean;
	int									currentPage;
	public static  ArrayList<String> suCatItems = new ArrayList<String>();
 
	/**
	 * Starts false and changes only in setPaging; the scroll listener fetches more rows only while
	 * it is true.
	 */
	boolean loadMore;
    int nextPage;
    /**
     * Empty until onCreateView reads app_url, so every URL built from it must be built after that
     * point.
     */
    private String URL = ""; 
    String currentCategoryUrl = "";
    String nextCategoryUrlUrl = "";
    /**
     * Evaluated at construction while URL is still empty, so it holds only "images/" and does not
     * change when URL is set later.
     */
    String CATEGORYUrlIMAGEURL = URL+"images/";
	SubcategoriesAdapter subcategoriesAdapter = null;
	public TextView tvNoResultInc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.categories, container, false);
		ListView ls = (ListView) v.findViewById(android.R.id.list);
		// Read here because onCreateView runs before onActivityCreated, which builds the download
		// URL from it.
		URL = getString(R.string.app_url);
		
		ls.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {

	        	case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						     // Idle with the last row visible means the list has been scrolled to
						     // its bottom.
						     if(view.getLastVisiblePosition() == view.getCount()-1)
						     {
						        	 //load more list items:
						        	if(loadMore)	
						        		loadMoreItem(); 
						        	// Checked again because loadMoreItem calls setPaging, which
						        	// may clear loadMore, so the toast shows only while further
						        	// pages remain.
						        	if(loadMore)
						        		printLoadCompleted(view.getContext());
						     }
		                	     
		                break;
		            default:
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
		// Looked up in the activity's views rather than this fragment's, and hidden until
		// showNoResult reveals it.
		tvNoResultInc = (TextView) getActivity().findViewById(R.id.noResultInc);
		tvNoResultInc.setVisibility(View.GONE);
		
		
		
		Context subCategoriesContext = getActivity();
		Common common = new Common();
		String language = common.checkLanguage(subCategoriesContext);
		float Textsize = common.showfontsize(subCategoriesContext);
		
		Bundle bundle = this.getArguments();
		targetCatCode = bundle.getString(KEY_CATCODE);
		targetLang = bundle.getString(KEY_LANG);
		// Reads the argument only while no "true" or "false" value is held, so the value from the
		// first pass survives later passes.
		if (!"true".equals(targetIsFromCategory)
				&& !"false".equals(targetIsFromCategory)) {
			targetIsFromCategory = bundle.getString(KEY_ISFROMCATEGORY);
		}
		// Any other string, null included, leaves the boolean at its previous value, which is
		// false on a new instance.
		if ("true".equals(targetIsFromCategory)) {
			targetIsFromCategoryInBoolean = true;
		} else if ("false".equals(targetIsFromCategory)) {
			targetIsFromCategoryInBoolean = false;
		}

		// A held non-empty value becomes "false" here, so the next onActivityCreated on this
		// instance takes the else branch and shows globalMenuItems without downloading.
		if (!"".equals(targetIsFromCategory) && targetIsFromCategory != null) {
			targetIsFromCategory = "false";
		}

		if (targetIsFromCategoryInBoolean) {
			if (language.equals("en")) {
				// Only "en" and "zh" produce a URL; any other language leaves currentCategoryUrl
				// at its previous value.
				currentCategoryUrl = URL + CATEGORYXMLName + "?language=en";
			} else if (language.equals("zh")) {
				currentCategoryUrl = URL + CATEGORYXMLName
						+ "?country=TW&language=zh";
			}
			try {
				
				ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(currentCategoryUrl);
				if ("".equals(xml) || xml == null) {
					// An empty response is sent to the same error handling as a failed parse.
					throw new IllegalStateException();
				} else {
					Document doc = parser.getDomElement(xml);
				// Example with targetCatCode "A": catCode A with subCatCode A1 is kept, catCode A
				// with an empty subCatCode is skipped, and catCode B is skipped.
				NodeList nl = doc.getElementsByTagName(KEY_ITEM);
				// Fixed at 1, so setPaging(1, 1) below sets loadMore to false and the scroll
				// listener does not fetch further.
				int totalPage = 1;
				for (int i = 0; i < nl.getLength(); i++) {
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					// adding each child node to HashMap key => value
					String catCode = e.getAttribute(KEY_CATCODE);
					String subCatCode = e.getAttribute(KEY_SUBCATCODE);
					  if (!subCatCode.equals("") && subCatCode !=null)
					  {
						if (catCode.equals(targetCatCode)) {
							map.put(KEY_CATCODE, catCode);
							map.put(KEY_SUBCATCODE, subCatCode);
							// Both codes are attributes of the element, while the name is read
							// through the parser from the element's child node.
							map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
							menuItems.add(map);
						}
				   }// EOF if
					
			  } // EOF for loop
				
				    // The shared list is cleared and refilled in place, not replaced, so every
				    // holder of this list object sees the new rows.
				    globalMenuItems.clear();
					globalMenuItems.addAll(menuItems);
					subcategoriesAdapter = new SubcategoriesAdapter(this,
					globalMenuItems);
					setListAdapter(subcategoriesAdapter);
					// Besides the paging fields, this rebuilds currentCategoryUrl and
					// nextCategoryUrlUrl through setXMLUrl.
					setPaging(1, totalPage);
					
				
					// Counts the filtered rows, so the message shows when no sub category of the
					// selected category is in the response.
					if (menuItems.size() == 0) 
					{
						//is No Result
						showNoResult(subCategoriesContext,language, Textsize);
					}
					
				}
				
			} catch (IllegalStateException e) {
				// Each of the three handlers ends in loadWithError, which leaves an empty list on
				// screen and shows the disconnect toast.
				Log.d("Exception Error IllegalStateException", e+"");
				 Activity aActivity = this.getActivity();//specify with current activity Context
				 loadWithError(aActivity);
			}catch (NullPointerException e) {
				Log.d("Exception Error NullPointerException", e+"");
				Activity aActivity = this.getActivity();//specify with current activity Context
				 loadWithError(aActivity);
			}catch (Exception e) {
				Log.d("Exception Error", e+"");
				Activity aActivity = this.getActivity();//specify with current activity Context
				 loadWithError(aActivity);
			}
	
		} else {
			// Reuse path: shows whatever globalMenuItems holds from an earlier load; the list is
			// static, so that load may have come from another instance.
			subcategoriesAdapter = new SubcategoriesAdapter(this, globalMenuItems);
			setListAdapter(subcategoriesAdapter);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// subcategoriesAdapter is assigned on every path of onActivityCreated that completes, and
		// that method runs before onResume.
		subcategoriesAdapter.notifyDataSetChanged();
	}


		@Override
		public void onListItemClick(ListView l, View view, int position, long id) {
			super.onListItemClick(l, view, position, id);


			Common common = new Common();
			Bundle data = new Bundle();
			
			String aCatCode = "";
			String aSubCatCode = "";
			String aLang = "";

			
			if (view != null) {
				// Codes are read from TextViews inside the tapped row view, not looked up by
				// position; with a null view all three values stay empty strings.
				TextView catCode = (TextView) view.findViewById(R.id.catCode);
				aCatCode = (String)catCode.getText();

				TextView subCatCode = (TextView) view.findViewById(R.id.subCatCode);
				aSubCatCode = (String)subCatCode.getText();

				aLang = common.checkLanguage(this.getActivity());

			}
			
			data.putString(KEY_CATCODE,aCatCode);
			data.putString(KEY_SUBCATCODE,aSubCatCode);
			data.putString(KEY_LANG,aLang);

			// The bundle uses the key constants of this class, the same ones this fragment reads
			// from its own arguments.
			CategoriesFragmentActivity.changeFragmentWithData(new CategoriesBook(), data);
		}
		

		/**
		 * Returns true whenever getActiveNetworkInfo gives a non-null entry; that entry's
		 * connection state is not checked.
		 */
		public boolean isNetworkConnected(Context context) {
	       ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo ni = cm.getActiveNetworkInfo();
	       if(ni == null){
	    	    return false;
	    	    
	    	}
	    	   else{
	    	    return true;
	    	    }
	   }
		
		/**
		 * setPaging(1, 1) gives loadMore false and nextPage 1, while setPaging(1, 3) gives
		 * loadMore true and nextPage 2; the URLs are rebuilt afterwards.
		 */
		public void setPaging(int aCurrentPage, int totalPage){
			this.currentPage = aCurrentPage;
			if (aCurrentPage == totalPage) {
			this.loadMore = false;
			this.nextPage = aCurrentPage;
		} else {
			this.loadMore = true;
			this.nextPage = aCurrentPage + 1;
		}
			
			setXMLUrl();
		}
		
		/**
		 * Both URLs get the same address with no page number added; languages other than en and zh
		 * leave both unchanged.
		 */
		public void  setXMLUrl()
		{	    
			Context categoryContext = getActivity();
			Common common = new Common();
			String language = common.checkLanguage(categoryContext);
			
			if (language.equals("en"))
			{
				currentCategoryUrl = URL+CATEGORYXMLName+"?language=en";
				nextCategoryUrlUrl = URL+CATEGORYXMLName+"?language=en";
			}
			else if(language.equals("zh"))
			{
				currentCategoryUrl = URL+CATEGORYXMLName+"?country=TW&language=zh";
				nextCategoryUrlUrl = URL+CATEGORYXMLName+"?country=TW&language=zh";
			}
			
		}
		
		
		/**
		 * Downloads nextCategoryUrlUrl and filters the elements with the same catCode and
		 * subCatCode rules as onActivityCreated. It then advances paging and refreshes the
		 * adapter, and any exception goes to loadWithError.
		 */
		public void loadMoreItem()
		{
					try
					{
		
						ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
						XMLParser parser = new XMLParser();
						String xml = parser.getXmlFromUrl(nextCategoryUrlUrl); // getting XML from URL
						Document doc = parser.getDomElement(xml); // getting DOM element
		
						NodeList nl = doc.getElementsByTagName(KEY_ITEM);
						int totalPage = 1;
						for (int i = 0; i < nl.getLength(); i++) {
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// adding each child node to HashMap key => value
							String catCode = e.getAttribute(KEY_CATCODE);
							String subCatCode = e.getAttribute(KEY_SUBCATCODE);
							
							
							if (!subCatCode.equals("") && subCatCode != null) {
							
									if (catCode.equals(targetCatCode)) {
										map.put(KEY_CATCODE, catCode);
										map.put(KEY_SUBCATCODE, subCatCode);
										map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
										menuItems.add(map);
								}// EOF if
							}
						}// EOF for loop
						// With totalPage passed as 1, loadMore becomes false only when nextPage is
						// 1; nextPage 2, for example, gives loadMore true and nextPage 3.
						setPaging(nextPage, totalPage);
							
						// updating list view
						subcategoriesAdapter.notifyDataSetChanged();
		
					}
					catch (Exception e)
					{
						
						Activity aActivity = this.getActivity();//specify with current activity Context
						loadWithError(aActivity);
					}
				}
		
		/**
		 * Shows the localized load-completed toast; languages other than en and zh show nothing.
		 */
		public void printLoadCompleted(Context context){
			Common common = new Common();
			
			String language = common.checkLanguage(context);
	         
			if("en".equals(language)){
			Toast.makeText(context,R.string.Load_Completed_en, Toast.LENGTH_SHORT).show();
			}else if("zh".equals(language)){
			Toast.makeText(context,R.string.Load_Completed_zh, Toast.LENGTH_SHORT).show();
			}
				      
		}
		/**
		 * Empties the shared globalMenuItems, installs a fresh adapter on it so the list shows no
		 * rows, then shows the localized disconnect toast.
		 */
		public void loadWithError(Context context){
			//clear the list Adapter
			globalMenuItems.clear();
			subcategoriesAdapter = new SubcategoriesAdapter(this, globalMenuItems);
			setListAdapter(subcategoriesAdapter);
					
			Common common = new Common();
			
			String language = common.checkLanguage(context);
	         
			if("en".equals(language)){
			Toast.makeText(context,R.string.Disconnect_To_Internet_en, Toast.LENGTH_SHORT).show();
			}else if("zh".equals(language)){
			Toast.makeText(context,R.string.Disconnect_To_Internet_zh, Toast.LENGTH_SHORT).show();
			}
				      
		}
		
	/**
	 * Returns false as soon as itemName equals an entry and true otherwise, so an empty list gives
	 * true; ["Law", "Tax"] with "Tax" gives false.
	 */
	public boolean checkSubCatItems(ArrayList<String> items,String itemName){
			for (int i = 0;i<items.size(); i++){
				if(itemName.equals(items.get(i).toString())){
					return false;
					} 
			}
			return true;
		}
	    
	    
        /**
         * Returns the shared static list itself, the same object that onActivityCreated clears and
         * refills.
         */
        public static ArrayList<HashMap<String, String>> getGlobalMenuItems() {
        		    	
        	return globalMenuItems;
	    }

	    /**
	     * Replaces the static reference, so later clear and addAll calls and newly built adapters
	     * use the given list.
	     */
	    public static void setGlobalMenuItems(ArrayList<HashMap<String, String>> globalMenuItems) {
	        SubCategories.globalMenuItems = globalMenuItems;
	    }
	    
	/**
	 * Reveals the no-result TextView with localized text and the caller's font size. Its height is
	 * set to the full display height in pixels.
	 */
	public void showNoResult(Context context, String language, float Textsize)
	{
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
    	Display display = window.getDefaultDisplay();
		
		tvNoResultInc.setVisibility(View.VISIBLE);
		if ("en".equals(language)) {
			tvNoResultInc.setText(R.string.No_Result_en);
		} else if ("zh".equals(language)) {
			tvNoResultInc.setText(R.string.No_Result_zh);
		}
		tvNoResultInc.setTextSize(Textsize);
		tvNoResultInc.setHeight(display.getHeight());//height
	}
	
	
		
}
