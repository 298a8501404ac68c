/*
 * Shows book details in a swipeable pager and lets the user step through the list of books the
 * screen was opened from, one neighbour at a time. onCreate picks the full id list from one of
 * four sources by the class-name argument, and initialDisplayIdArrayList cuts a window of up to
 * three ids around the tapped position for the adapter. When the pager comes to rest on its first
 * or last page, the listener adds the adjacent id from the full list; at the end of that list it
 * may call loadMoreItem, which fetches the next XML page, appends its publication ids and moves
 * the paging state and next URL forward through setPaging and setXMLUrl. IdPosition, focusedPage
 * and lastFocusedPage are shared by onPageSelected and the idle handler and must change together.
 */
package branolor.isd.sop.govbookstore.publication;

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
import branolor.isd.sop.govbookstore.adapter.BookDetailsPageAdapter;
import branolor.isd.sop.govbookstore.categories.CategoriesBook;
import branolor.isd.sop.govbookstore.new_releases.NewReleases;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.search.SearchResult;
import branolor.isd.sop.govbookstore.tools.XMLParser;
import branolor.isd.sop.govbookstore.top_sellers.TopSellers;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The fragment expects its arguments bundle to hold the position, class name, URLs, search
 * criteria and paging values under the ONCLICK_ keys; onCreate reads them with no fallback when
 * the bundle is missing.
 */
public class BookDetailsViewPageFragment extends Fragment{
	
    /**
     * Tag name of each publication element in the fetched XML; the id of each book is read from
     * that element's pubId attribute.
     */
    static final String KEY_ITEM= "publication";
	public static final String ONCLICK_CLASSNAME = "classname"; 
	public static final String ONCLICK_URL = "URL";
	public static final String ONCLICK_NEXTURL = "nextURL";
	/**
	 * These four names choose both the source list in onCreate and the URL pattern in setXMLUrl;
	 * any other class name leaves the id list empty and nextURL unchanged.
	 */
	public static final String NEWRELEASESCLASSNAME  = "NewReleases";
	public static final String TOPSELLERSCLASSNAME  = "TopSellers";
	public static final String CATEGORIESBOOKCLASSNAME  = "CategoriesBook";
	public static final String SEARCHRESULTCLASSNAME  = "SearchResult";
	public static final String ONCLICK_CURRENTPAGE = "currentPage";
	public static final String ONCLICK_NEXTPAGE = "nextPage";
	public static final String ONCLICK_SEARCHCRITERIA = "SearchCriteria";
	public static final String ONCLICK_LOADMORE = "loadMore";
	public static final String ONCLICK_POSITION = "position";
	public int position;
	public String className;
    public static final String KEY_COUNT = "count";
	String  url;
	String  nextURL;
	String  searchCriteria;
	int  currentPage;
	int  nextPage;
	/**
	 * Recomputed by each loadMoreItem from the count attribute of the latest response.
	 */
	int totalPage;
	boolean  loadMore;
    public ArrayList<String> al = new ArrayList<String>();
	String filterByEngCriteria = "";
	/**
	 * Page index the pager last settled on, counted within displayIdArrayList rather than the full
	 * list.
	 */
	private int focusedPage;
	private int lastFocusedPage;
	
	/**
	 * Index in idArrayList of the book on the focused page; onPageSelected shifts it by the page
	 * delta and the idle handler adjusts it when ids are inserted in front.
	 */
	public int IdPosition;
	public ArrayList<String> idArrayList =  new ArrayList<String>();
	/**
	 * The ids the adapter actually pages through, a growing slice of idArrayList that starts with
	 * at most three entries.
	 */
	public ArrayList<String> displayIdArrayList =  new ArrayList<String>();
	public int displayPosition;
	public BookDetailsPageAdapter mAdapter;
	public ViewPager mPager;
	

            
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   	    
	    Bundle bundle = this.getArguments();
	    // The tapped index is kept in a local and passed to initialDisplayIdArrayList; the public
	    // position field is not assigned here.
	    int position = bundle.getInt(ONCLICK_POSITION);
	    className = bundle.getString(ONCLICK_CLASSNAME);	
	    url = bundle.getString(ONCLICK_URL);
	    nextURL = bundle.getString(ONCLICK_NEXTURL);
	    searchCriteria = bundle.getString(ONCLICK_SEARCHCRITERIA);
	    currentPage = bundle.getInt(ONCLICK_CURRENTPAGE);
	    nextPage = bundle.getInt(ONCLICK_NEXTPAGE);
	    loadMore = bundle.getBoolean(ONCLICK_LOADMORE);
	    
		Common common = new Common();
		// If the class name matches none of the four sources, idArrayList stays empty and the
		// window built below is empty as well.
		idArrayList.clear();
		
	    if(TOPSELLERSCLASSNAME.equals(className)){		   
	    	idArrayList = common.getIdArrayList(TopSellers.getGlobalMenuItems());
	    }	    
	    if(SEARCHRESULTCLASSNAME.equals(className)){	 
	    	idArrayList = common.getIdArrayList(SearchResult.getGlobalMenuItems());
	    }	   
	    if(NEWRELEASESCLASSNAME.equals(className)){	
	    	idArrayList = common.getIdArrayList(NewReleases.getGlobalMenuItems());
	    }
	    if(CATEGORIESBOOKCLASSNAME.equals(className)){	  
	    	idArrayList = common.getIdArrayList(CategoriesBook.getGlobalMenuItems());
	    }

		// Must run after idArrayList is filled, because the window is cut from getIdArrayList().
		initialDisplayIdArrayList(position);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View  view = inflater.inflate(R.layout.book_details_page_fragment, container, false);	
		mAdapter =  new BookDetailsPageAdapter(getChildFragmentManager(), view.getContext(), displayIdArrayList);
		mPager = (ViewPager)view.findViewById(R.id.pager);
	    mPager.setAdapter(mAdapter);
	    // displayPosition was set by initialDisplayIdArrayList, so the pager opens on the tapped
	    // book inside the small window, for example page 1 of three for a book in the middle of
	    // the list.
	    mPager.setCurrentItem(displayPosition, true);
	    // Keeps up to three pages on each side of the current one alive, so a three-page window
	    // stays fully created.
	    mPager.setOffscreenPageLimit(3);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		    public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
           
		    }
		
		        // When the pager settles on its first or last page, add the neighbouring id from the full list
		        public void onPageScrollStateChanged(int scrollState) {
		                switch (scrollState) {	                      
		                case ViewPager.SCROLL_STATE_IDLE:		                   	
		                        final int currentCount = mAdapter.getCount();
	                            ArrayList<String> al = new ArrayList<String>();
	                            // First page of the window while an earlier book still exists in
	                            // the full list: prepend that book.
	                            if(focusedPage == 0 && IdPosition != 0){
	                            	if(IdPosition < idArrayList.size()-1){
	                            		// The book before the focused one in the full list;
	                            		// IdPosition is decremented because the focused page now
	                            		// sits one place further right.
	                            		String tempId = idArrayList.get(IdPosition - 1);
		                            	al = new ArrayList<String>();
		                            	al.add(tempId);
		                                IdPosition --;
		                                mAdapter.updateAdapter(al, 1, tempId);
		                                // The adapter is set again so the pager rebuilds its pages
		                                // from the changed list.
		                                mPager.setAdapter(mAdapter);
		                                // Prepending one id pushes the shown book from page 0 to
		                                // page 1, so focusedPage grows by the number of ids
		                                // inserted before re-selecting it.
		                                focusedPage += al.size();
		                                mPager.setCurrentItem(focusedPage, true);
	                            	}else if(loadMore){
	                            		// loadMoreItem runs synchronously on this thread and
	                            		// appends the next page of ids to idArrayList before the
	                            		// size check below.
	                            		loadMoreItem();
	                            		if(IdPosition + 1 < idArrayList.size()){
	                            			String tempId = idArrayList.get(IdPosition +1);
	                            			al = new ArrayList<String>();
	                            			al.add(tempId);
	                            			mAdapter.updateAdapter(al, 0, tempId);
	                            			mPager.setAdapter(mAdapter);
	                            			mPager.setCurrentItem(focusedPage, true);
	                            		}
	                            	}
	                            }else if(focusedPage == currentCount - 1){
	                            	if(IdPosition < idArrayList.size()-1){
	                            		String tempId = idArrayList.get(IdPosition +1);
	                            		al = new ArrayList<String>();
	                            		al.add(tempId);
	                            		mAdapter.updateAdapter(al, 0, tempId);
	                            		mPager.setAdapter(mAdapter);
	                            		mPager.setCurrentItem(focusedPage, true);
	                            		mAdapter.notifyDataSetChanged(); 
	                            	}else if(loadMore){
	                            		// The full list is exhausted but the server has more
	                            		// pages, so fetch them and append the first new id if one
	                            		// arrived.
	                            		loadMoreItem();
	                            		if(IdPosition + 1 < idArrayList.size()){
	                            			String tempId = idArrayList.get(IdPosition +1);
	                            			al = new ArrayList<String>();
	                            			al.add(tempId);
	                            			mAdapter.updateAdapter(al, 0, tempId);
	                            			mPager.setAdapter(mAdapter);
	                            			mPager.setCurrentItem(focusedPage, true);
	                            		}
	                            	}
	                            }
	                            break;
		
		                    case ViewPager.SCROLL_STATE_DRAGGING:
		                            break;
		
		                    case ViewPager.SCROLL_STATE_SETTLING:
		                            break;
		                }
		        }
		
		        public void onPageSelected(int position) {		
		        	focusedPage = position;	 
		        	// The pager reports absolute window pages, so the difference from the previous
		        	// selection moves IdPosition; with lastFocusedPage 1 and a new page 2,
		        	// IdPosition goes up by one.
		        	IdPosition = IdPosition +(focusedPage-lastFocusedPage);
		        	lastFocusedPage = position;
		        	
		        }	        	
		});
		return view;
	}		

	/**
	 * Builds the starting window of up to three ids around position. With ten ids, position 9
	 * gives ids 7, 8, 9 and displayPosition 2, position 4 gives ids 3, 4, 5 and displayPosition 1,
	 * and position 0 gives ids 0, 1, 2 and displayPosition 0. The position must lie within the
	 * list; an empty list leaves the window empty and displayPosition at its previous value.
	 */
	public void initialDisplayIdArrayList(int position){
		IdPosition = position;
		String tempId;
		ArrayList<String> aIdArrayList = getIdArrayList();		
        displayIdArrayList.clear();
        if (aIdArrayList.size() >= 3) {
            if (position == 0) {
                for (int i = 0; i < 3; i++) {
                	tempId = aIdArrayList.get(i); 
                    displayIdArrayList.add(tempId);
                }
                displayPosition = 0;
            } else if (position == aIdArrayList.size() - 1) {
                for (int i = position - 2; i < aIdArrayList.size(); i++) {
                	tempId = aIdArrayList.get(i);
                    displayIdArrayList.add(tempId);
                }
                displayPosition = 2;
            } else {
                for (int i = position - 1; i < position + 2; i++) {
                	tempId = aIdArrayList.get(i);
                    displayIdArrayList.add(tempId);
                }
                displayPosition = 1;
            }
        } else if (aIdArrayList.size() == 2) {
            for (int i = 0; i < 2; i++) {
            	tempId = aIdArrayList.get(i);
                displayIdArrayList.add(tempId);
            }
            if(position == 0){
            	displayPosition = 0;
            }else{
            	displayPosition = 1;
            }         
        } else if (aIdArrayList.size() == 1) {
            for (int i = 0; i < 1; i++) {
            	tempId = aIdArrayList.get(i);
                displayIdArrayList.add(tempId);
            }
            displayPosition = 0;
        }
        // The starting page is the focused one, and it seeds the page-delta tracking in
        // onPageSelected, so the first swipe moves IdPosition by exactly one.
        focusedPage = displayPosition;
        lastFocusedPage = displayPosition;

	}

    public ArrayList<String> getIdArrayList() {
        return idArrayList;
    }

    public void setIdArrayList(ArrayList<String> idArrayList) {
        this.idArrayList = idArrayList;     
    }	

    public void loadMoreItem(){
		try{
        	String publicationID;
        	XMLParser parser = new XMLParser();
        	// Fetches the page that setXMLUrl last built; the network call runs on the calling
        	// thread.
        	String xml = parser.getXmlFromUrl(nextURL); 
        	Document doc = parser.getDomElement(xml);
        	// The pages loaded so far were all full, so they give the page size that the count
        	// is cut into.
        	totalPage = new Common().getTotalPage(doc.getDocumentElement().getAttribute("count"),
        			idArrayList.size() / currentPage);

        	NodeList nl = doc.getElementsByTagName(KEY_ITEM);
        	for (int i = 0; i < nl.getLength(); i++) {
        		HashMap<String, String> map = new HashMap<String, String>();
        		Element e = (Element) nl.item(i);
				// Each publication element adds one id at the end of the full list, in document
				// order, with no check for ids already present.
				publicationID = e.getAttribute("pubId");
				idArrayList.add(publicationID);
        	}

        	// The page just fetched becomes the current page, which also decides whether loadMore
        	// stays on and rebuilds nextURL.
        	setPaging(nextPage , totalPage);	        	            	
		}catch(Exception e){

			Activity aActivity;	
			aActivity = getActivity();
			loadWithError(aActivity);
		}

    }
    
    /**
     * When the current page reaches totalPage, loading stops and nextPage stays the same. Otherwise
     * nextPage is one past it, so page 2 of 5 gives nextPage 3.
     */
    public void setPaging(int aCurrentPage, int totalPage){
		currentPage = aCurrentPage;

		if(aCurrentPage >= totalPage){
			loadMore = false;
			nextPage = aCurrentPage;
		}else{
			loadMore = true;
			nextPage = aCurrentPage+1;
		}
		// nextURL is rebuilt after nextPage changes, so the next loadMoreItem asks for the
		// following page.
		setXMLUrl();		
	}
	
	/**
	 * Builds nextURL from url, language, nextPage and the English filter. For top sellers in
	 * English with nextPage 3 and the filter on, it gives url followed by
	 * ?language=en&PAGENO_xmlSob0401=3&filterByEnglish=1. A language other than en or zh leaves
	 * nextURL unchanged.
	 */
	public void setXMLUrl(){
		Activity aActivity = getActivity();
		Common common = new Common();
    	String language = common.checkLanguage(aActivity);
    	
    	if(common.showFilter_by_english(aActivity)){
    		filterByEngCriteria = "&filterByEnglish=1";
        }else{
        	filterByEngCriteria = "&filterByEnglish=0";
        }
    	
    	if(TOPSELLERSCLASSNAME.equals(className)){ 
    		if (language.equals("en")){
        		nextURL = url + "?language=en&PAGENO_xmlSob0401="+ nextPage + filterByEngCriteria;
    		}else if(language.equals("zh")){
        		nextURL = url + "?country=TW&language=zh&PAGENO_xmlSob0401="+nextPage + filterByEngCriteria;
    		}
    	}
    	if(SEARCHRESULTCLASSNAME.equals(className)){ 
    		if (language.equals("en")){
        		nextURL = url + "?language=en&"+ searchCriteria + "&PAGENO_PUBLICATION_VIEW="+ nextPage + filterByEngCriteria;
    		}else if(language.equals("zh")){
        		nextURL = url + "?country=TW&language=zh&"+ searchCriteria + "&PAGENO_PUBLICATION_VIEW="+nextPage + filterByEngCriteria;
    		}
    	}
    	if(NEWRELEASESCLASSNAME.equals(className)){ 
    		if (language.equals("en")){
        		nextURL = url + "?language=en&PAGENO_sob0501="+ nextPage + filterByEngCriteria;
    		}else if(language.equals("zh")){
        		nextURL = url + "?country=TW&language=zh&PAGENO_sob0501="+nextPage + filterByEngCriteria;
    	    }
       	}
     	if(CATEGORIESBOOKCLASSNAME.equals(className)){ 
    		if (language.equals("en")){
        		// For categories the criteria string is placed directly after the page number with
        		// no separator added here, unlike search results, which insert it with an
        		// ampersand before the page parameter.
        		nextURL = url + "?language=en&PAGENO_xmlSob0701="+ nextPage + searchCriteria + filterByEngCriteria;
    		}else if(language.equals("zh")){
        		nextURL = url + "?country=TW&language=zh&PAGENO_xmlSob0701="+nextPage + searchCriteria + filterByEngCriteria;
    	    }
       	}
    }
	   
   /**
    * Shows the disconnect message in English or Chinese to match the app language; any other
    * language shows nothing.
    */
   public void loadWithError(Context aContext){
		Common common =  new Common();
		String language = common.checkLanguage(aContext);
        
    	if("en".equals( language)){   		
 		    Toast.makeText(aContext, R.string.Disconnect_To_Internet_en,Toast.LENGTH_SHORT).show();
	    }else if("zh".equals( language)){
		    Toast.makeText(aContext, R.string.Disconnect_To_Internet_zh,Toast.LENGTH_SHORT).show();		    
		}
	}	
    

       
}
