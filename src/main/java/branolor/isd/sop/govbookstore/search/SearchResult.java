/*
 * Shows publication search results as a scrolling list, fetching result pages as XML from the
 * app's server and growing the list as the user reaches the bottom. onCreateView reads the base
 * URL and installs the scroll listener, and onActivityCreated then reads the search type, criteria
 * and click flag from the arguments. For a new search it fetches page 1, fills the static
 * globalMenuItems list and binds an adapter to it. setPaging and setXMLUrl keep currentPage,
 * nextPage, loadMore and the two request URLs in step, and loadMoreItem uses nextSearchResultUrl
 * to append the next page. Tapping a row hands the book ID and this paging state to the book
 * details pager, while a failed load empties the list and shows a disconnection toast.
 */
package branolor.isd.sop.govbookstore.search;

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
import branolor.isd.sop.govbookstore.adapter.SearchResultAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.publication.BookDetailsViewPageFragment;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchResult extends ListFragment
{
    /**
     * Empty until onCreateView loads it from the app_url string resource, so every request URL
     * built here assumes onCreateView has already run; it is also prefixed to each image path read
     * from the XML.
     */
    private String URL = "";

    public static final String CLASSNAME = "SearchResult";

    static final String KEY_ITEM = "publication"; // parent node

    public static final String SEARCH_TYPE_QUICK_SEARCH    = "quick";
    public static final String SEARCH_TYPE_ADVANCE_SEARCH  = "advanced";

    public static final String KEY_COUNT     = "count"          ;
    public static final String KEY_ID        = "id"             ;
    public static final String KEY_NAME      = "name"           ;
    public static final String KEY_IMAGE     = "image"          ;
    public static final String KEY_IMAGE_PATH     = "imagePath" ;
    public static final String KEY_PRICE     = "price"          ;
    public static final String KEY_IMAGE_THUMBNAIL = "imageThumbnail";

    public static final String KEY_SEARCHTYPE = "searchType"    ;
    public static final String KEY_SEARCHCRITERIA = "searchCriteria" ;

    public static final String KEY_LANG = "language"              ;
    
    public static final String KEY_ISSEARCHBUTTONCLICK = "isSearchButtonClick" ;
    

    public static final String KEY_IMAGE_COVER = "imageCover"     ;
    public static final String KEY_IMAGE_LARGE = "imageLarge"     ;
    /**
     * Used as the query parameter name for the page number, e.g. "PAGENO_PUBLICATION_VIEW=2".
     */
    public static final String KEY_PAGENO = "PAGENO_PUBLICATION_VIEW"     ;
    
    /**
     * Keys of the Bundle that onListItemClick passes to the book details fragment.
     */
    public static final String ONCLICK_POSITION = "position" ;
    public static final String ONCLICK_CLASSNAME ="classname";
    public static final String ONCLICK_URL = "URL";
    public static final String ONCLICK_NEXTURL = "nextURL";
    public static final String ONCLICK_SEARCHCRITERIA = "SearchCriteria";
    public static final String ONCLICK_CURRENTPAGE = "currentPage";
    public static final String ONCLICK_NEXTPAGE = "nextPage";
    public static final String ONCLICK_LOADMORE = "loadMore";
    
    public String targetSearchtype;
    public String targetSearchCriteria;
    public String targetLang;
    /**
     * Holds "true", "false" or null; it lives as long as this fragment instance, so once set it
     * takes precedence over the argument bundle on later passes.
     */
    public String targetIsSearchButonClick;

    /**
     * Keeps its previous value, false at first, when the string flag is neither "true" nor
     * "false", so a missing flag rebinds the existing list instead of searching.
     */
    boolean targetIsSearchButonClickInBoolean;

    /**
     * Both URLs are rebuilt by setXMLUrl from the paging fields; nextSearchResultUrl is what
     * loadMoreItem fetches and is also handed to the details fragment.
     */
    String currentSearchResultUrl        = "";
    String nextSearchResultUrl        = "";

    static final String QUICKSEARCHXMLName   = "xmlSob0901.do" ;
    static final String ADVANCEDSEARCHXMLName   = "xmlSob0902.do" ;
    String SEARCHRESULTIMAGEURL = URL + "images/";

    /**
     * Static, so the loaded items outlive this fragment instance and are reachable through
     * getGlobalMenuItems; each item maps the KEY_ constants to strings.
     */
    public static ArrayList<HashMap<String, String>> globalMenuItems = new ArrayList<HashMap<String, String>>();
    SearchResultAdapter searchResultAdapter = null;
    
    /**
     * currentPage is the last page loaded, nextPage the one loadMoreItem will request, and
     * loadMore tells whether such a page remains; the field totalPage is assigned only from the
     * first page's response.
     */
    int currentPage;
    int nextPage;
    int totalPage;
    boolean loadMore;

    public TextView tvNoResultInc;

    /**
     * Query suffix appended to every request URL, chosen from the user's English-filter setting in
     * onActivityCreated.
     */
    String filterByEngCriteria = "";
    

    @Override


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View v = inflater.inflate(R.layout.search_result, container, false);

        ListView ls = (ListView)v.findViewById(android.R.id.list);

        URL = getString(R.string.app_url);

        // The listener acts only when scrolling stops; onScroll is left empty.
        ls.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
          switch (scrollState) {
             case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                //reach bottom
                if (view.getLastVisiblePosition() == view.getCount()-1    ) {
                    if (loadMore == true)
                    {
                        // loadMoreItem fetches and parses synchronously, so the second check sees
                        // the updated loadMore; the toast therefore appears only when still more
                        // pages remain after this load.
                        loadMoreItem() ; 
                        if (loadMore == true)
                        {
                            printLoadCompleted(view.getContext());
                        }
                    }
                }
                break;
             case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                //is touching and scrolling
                break;

             case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                //is flinging (was touching and released)
                break;
          }
        }


        });



        return v ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);

        super.onCreate(savedInstanceState);

        // The no-result TextView is looked up in the host activity's layout rather than in this
        // fragment's view, and starts hidden until showNoResult reveals it.
        tvNoResultInc = (TextView) getActivity().findViewById(R.id.noResultInc) ;
        tvNoResultInc.setVisibility(View.GONE);

        Context searchResultContext = getActivity();
        Common common = new Common();
        String language = common.checkLanguage(searchResultContext);
        float Textsize = common.showfontsize(searchResultContext);
    
        if (common.showFilter_by_english(searchResultContext))
        {
            filterByEngCriteria = "&filterByEnglish=1";
        }
        else
        {
            filterByEngCriteria = "&filterByEnglish=0";
        }
    
        
            Bundle bundle = this.getArguments();
            targetSearchtype = bundle.getString(KEY_SEARCHTYPE);
            targetSearchCriteria = bundle.getString(KEY_SEARCHCRITERIA);
            targetLang = bundle.getString(KEY_LANG);
            // A flag left from an earlier pass on this same instance wins over the argument
            // bundle, whose value does not change between passes.
            if ("true".equals(targetIsSearchButonClick) || "false".equals(targetIsSearchButonClick))
            {
            }
            else
            {
                targetIsSearchButonClick = bundle.getString(KEY_ISSEARCHBUTTONCLICK);
            }
            
            if ("true".equals(targetIsSearchButonClick))
            {
                targetIsSearchButonClickInBoolean = true;
            }
            else if ("false".equals(targetIsSearchButonClick))
            {
                targetIsSearchButonClickInBoolean = false;
            }
            // Once a flag has been given, mark it as handled so a later re-creation reuses the loaded items
            if (!"".equals(targetIsSearchButonClick) && targetIsSearchButonClick != null)
            {
                targetIsSearchButonClick = "false";
            }

            // A new search fetches page 1; otherwise the else branch rebinds the items already in
            // globalMenuItems without any request.
            if (targetIsSearchButonClickInBoolean == true)
            {
                if (SEARCH_TYPE_QUICK_SEARCH.equals(targetSearchtype))
                {
                    currentSearchResultUrl = URL +  QUICKSEARCHXMLName;
                }
                else if (SEARCH_TYPE_ADVANCE_SEARCH.equals(targetSearchtype))
                {
                    currentSearchResultUrl = URL +  ADVANCEDSEARCHXMLName;
                }

                // Only "en" and "zh" add a query string. Example: quick search in "en" with
                // criteria C and the filter off gives URL + "xmlSob0901.do?language=en&" + C +
                // "&PAGENO_PUBLICATION_VIEW=1&filterByEnglish=0".
                if (language.equals("en"))
                {
                    currentSearchResultUrl = currentSearchResultUrl + "?language=en&"+ targetSearchCriteria  +"&" + KEY_PAGENO +"="+ 1 + filterByEngCriteria;
                }
                else if (language.equals("zh"))
                {
                    currentSearchResultUrl = currentSearchResultUrl + "?country=TW&language=zh&"+ targetSearchCriteria  +"&" + KEY_PAGENO +"="+ 1 + filterByEngCriteria;
                }
                
                try 
                {
                    ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

                    XMLParser parser = new XMLParser();

                    String xml = parser.getXmlFromUrl(currentSearchResultUrl); // getting XML  
                    // An empty or null response is turned into IllegalStateException so it ends in
                    // the same error handling as a failed parse.
                    if ("".equals(xml) || xml == null )  
                    {
                        throw new IllegalStateException();
                    }
                    Document doc = parser.getDomElement(xml); // getting DOM element  

                    Element publication =  doc.getDocumentElement();     

                    // The root element's count attribute is passed with the number of publication
                    // elements on this page to getTotalPage, whose result drives paging and the
                    // no-result check.
                    String totalCountString = publication.getAttribute(KEY_COUNT);

                    NodeList nl = doc.getElementsByTagName(KEY_ITEM);  

                    totalPage = common.getTotalPage(totalCountString, nl.getLength());
                    // looping through all publication nodes
                    for (int i = 0; i < nl.getLength(); i++) {  
                        // creating new HashMap  
                        HashMap<String, String> map = new HashMap<String, String>();  
                        Element e = ( Element ) nl.item(i);  
                        
                        //get Book ID
                        String publicationID = e.getAttribute("pubId");
                        // The book ID comes from the element's pubId attribute rather than from a
                        // child element.
                        map.put(KEY_ID, publicationID);
                        // adding each child node to HashMap key => value  
                        map.put(KEY_NAME, parser.getValue(e, KEY_NAME));  
                        map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE)); 
                        // Each image value is prefixed with the base URL to form a full address;
                        // imagePath is left empty.
                        map.put(KEY_IMAGE_THUMBNAIL, URL + parser.getValue(e, KEY_IMAGE_THUMBNAIL));
                        map.put(KEY_IMAGE_COVER, URL + parser.getValue(e, KEY_IMAGE_COVER));
                        map.put(KEY_IMAGE_LARGE, URL + parser.getValue(e, KEY_IMAGE_LARGE));
                        map.put(KEY_IMAGE_PATH, "");
                        // adding HashList to ArrayList  
                        menuItems.add(map);  
                    }

                    // The shared list is cleared and refilled in place rather than replaced, so
                    // every holder of this same list reference sees the new results.
                    globalMenuItems.clear();
                    globalMenuItems.addAll(menuItems);

                    searchResultAdapter = new SearchResultAdapter(this, globalMenuItems);
                    
                    setListAdapter(searchResultAdapter);
                    
                    // Page 1 is now loaded; setPaging decides whether a second page exists and
                    // rebuilds both request URLs.
                    setPaging(1, totalPage);
                    
            // Zero pages means no matches, so the full-height message is shown over the empty
            // list.
            if (totalPage == 0)
            {
                showNoResult(searchResultContext, language, Textsize);
            }

                }
                catch (IllegalStateException e) 
                {
                    // Each catch block does the same thing: log, then fall back to an emptied list
                    // with a disconnection toast.
                    Log.d("Exception Error IllegalStateException", ""+e);
                    Activity aActivity = getActivity();
                    loadWithError(aActivity);
                }
                catch (NullPointerException e) 
                {
                    Log.d("Exception Error NullPointerException", ""+e);
                    Activity aActivity = getActivity();
                    loadWithError(aActivity);
                }
                catch (Exception e) 
                {
                    Log.d("Exception Error", ""+e);
                    Activity aActivity = getActivity();
                    loadWithError(aActivity);
                }  
            }
            else
            {
                 // Reuses the static list as it stands, as when this instance's view is re-created
                 // after the flag was consumed.
                 searchResultAdapter = new SearchResultAdapter(this, globalMenuItems);

                 setListAdapter(searchResultAdapter);
            }
    }
    
    public void onResume()
    {
        super.onResume();
        // Relies on onActivityCreated having set the adapter, which the fragment lifecycle runs
        // before onResume.
        searchResultAdapter.notifyDataSetChanged();
    }
    

    @Override  
    public void onListItemClick(ListView l, View view, int position, long id) {
        super.onListItemClick(l, view, position, id);  

        Common common = new Common();
        
        Bundle data = new Bundle();
        
        // Get book ID
        String aId = "";
        String aLang = "";
        
        // With a null row view the ID and language stay empty strings.
        if (view != null)
        {
            // The book ID is read back from the row's id TextView rather than looked up in
            // globalMenuItems by position.
            TextView idView = (TextView) view.findViewById(R.id.id) ;
            aId = (String) idView.getText();
            aLang = common.checkLanguage(getActivity());
        }
                            
        data.putString(KEY_ID, aId) ;
        data.putString(KEY_LANG, aLang) ;
        data.putString(ONCLICK_CLASSNAME, CLASSNAME);
        data.putInt(ONCLICK_POSITION, position) ;
        // ONCLICK_URL is set only for the quick and advanced search types.
        if (SEARCH_TYPE_QUICK_SEARCH.equals(targetSearchtype))
        {
            // The endpoint is passed without a query string; the criteria and paging state travel
            // as separate entries below.
            data.putString(ONCLICK_URL, URL +  QUICKSEARCHXMLName);
        }
        else if (SEARCH_TYPE_ADVANCE_SEARCH.equals(targetSearchtype))
        {
            data.putString(ONCLICK_URL, URL +  ADVANCEDSEARCHXMLName);
        }
        data.putString(ONCLICK_NEXTURL, nextSearchResultUrl);
        data.putString(ONCLICK_SEARCHCRITERIA, targetSearchCriteria);

        data.putInt(ONCLICK_CURRENTPAGE, currentPage);
        data.putInt(ONCLICK_NEXTPAGE, nextPage);
        data.putBoolean(ONCLICK_LOADMORE, loadMore);

        SearchFragmentActivity.changeFragmentWithData(new BookDetailsViewPageFragment(), data ) ;
    }

    public boolean isNetworkConnected(Context context) {
    	    // Returns true whenever an active network entry exists, without checking its connected
    	    // state.
    	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo ni = cm.getActiveNetworkInfo();
    	    return ni != null;
    	}
    

    /**
     * Example: setPaging(1, 3) gives nextPage 2 and loadMore true, setPaging(2, 3) gives nextPage
     * 3, and setPaging(3, 3) keeps nextPage 3 and sets loadMore false, as does setPaging(1, 0) with
     * nextPage 1. Both URLs are rebuilt each time, so the fields must be set first.
     */
    public void setPaging(int aCurrentPage, int totalPage) {
        // The parameter totalPage shadows the field of the same name, so the field is not changed
        // here.
        currentPage = aCurrentPage;
        if (aCurrentPage >= totalPage)
        {
            loadMore = false;
            nextPage = aCurrentPage;
        }
        else
        {
            loadMore = true;
            nextPage = aCurrentPage + 1;
        }
        setXMLUrl();
        
    }
    
    /**
     * Example: quick search in "zh" with currentPage 2 and nextPage 3 gives URL +
     * "xmlSob0901.do?country=TW&language=zh&" + C + "&PAGENO_PUBLICATION_VIEW=2" + filter for the
     * current URL, and the same with 3 for the next URL.
     */
    public void setXMLUrl() 
    {
        Context searchResultContext = getActivity();
        Common common = new Common();
        String language = common.checkLanguage(searchResultContext);


        // The base endpoints are reset first so the query is appended to a fresh string; for any
        // other search type both URLs keep their old values.
        if (SEARCH_TYPE_QUICK_SEARCH.equals(targetSearchtype))
        {
            currentSearchResultUrl= URL +  QUICKSEARCHXMLName;
            nextSearchResultUrl = URL +  QUICKSEARCHXMLName;
        }
        else if (SEARCH_TYPE_ADVANCE_SEARCH.equals(targetSearchtype))
        {
            currentSearchResultUrl = URL +  ADVANCEDSEARCHXMLName;
            nextSearchResultUrl = URL +  ADVANCEDSEARCHXMLName;
        }

        
        // Both URLs share every parameter except the page number; for a language other than "en"
        // or "zh" no query is added.
        if (language.equals("en"))
        {
            currentSearchResultUrl = currentSearchResultUrl + "?language=en&"+ targetSearchCriteria  +"&" + KEY_PAGENO +"="+ currentPage + filterByEngCriteria;
            nextSearchResultUrl = nextSearchResultUrl + "?language=en&"+ targetSearchCriteria  +"&" + KEY_PAGENO +"="+ nextPage + filterByEngCriteria;
        }
        else if (language.equals("zh"))
        {
            currentSearchResultUrl = currentSearchResultUrl + "?country=TW&language=zh&"+ targetSearchCriteria  +"&" + KEY_PAGENO +"="+ currentPage + filterByEngCriteria;
            nextSearchResultUrl = nextSearchResultUrl + "?country=TW&language=zh&"+ targetSearchCriteria  +"&" + KEY_PAGENO +"="+ nextPage + filterByEngCriteria;
        }
    }
    
    /**
     * Fetches nextSearchResultUrl and appends its publications straight to the shared list, then
     * advances paging; unlike the first load there is no explicit empty-response check, and any
     * exception ends in loadWithError.
     */
    public void loadMoreItem()
    {
        try 
        {
            ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

            XMLParser parser = new XMLParser();

            String xml = parser.getXmlFromUrl(nextSearchResultUrl); // getting XML  
            Document doc = parser.getDomElement(xml); // getting DOM element  

            Element publication =  doc.getDocumentElement();     

            String totalCountString = publication.getAttribute(KEY_COUNT);

            NodeList nl = doc.getElementsByTagName(KEY_ITEM);  
            // looping through all publication nodes
            for (int i = 0; i < nl.getLength(); i++) {  
                // creating new HashMap  
                HashMap<String, String> map = new HashMap<String, String>();  
                Element e = ( Element ) nl.item(i);  
                String publicationID = e.getAttribute("pubId");
                map.put(KEY_ID, publicationID);
                
                // adding each child node to HashMap key => value  
                map.put(KEY_NAME, parser.getValue(e, KEY_NAME));  
                map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE)); 
                map.put(KEY_IMAGE_THUMBNAIL, URL + parser.getValue(e, KEY_IMAGE_THUMBNAIL));
                map.put(KEY_IMAGE_COVER, URL + parser.getValue(e, KEY_IMAGE_COVER));
                map.put(KEY_IMAGE_LARGE, URL + parser.getValue(e, KEY_IMAGE_LARGE));
                map.put(KEY_IMAGE_PATH, "");
                // adding HashList to ArrayList  
                globalMenuItems.add(map);
            }
            
            // nextPage was the page just fetched, so it becomes the current page, while totalPage
            // still comes from the first response.
            setPaging(nextPage, totalPage);
            searchResultAdapter.notifyDataSetChanged();
        }
        catch (Exception e) 
        {
            Log.d("Exception Occurs", ""+e);
            Activity aActivity = getActivity();
            // loadWithError clears the shared list, so a failure here also discards the pages
            // already shown.
            loadWithError(aActivity);
        } 
    }
    

    /**
     * Shows nothing for a language other than "en" or "zh".
     */
    public void printLoadCompleted(Context context)
    {
        Common common = new Common();
        String language = common.checkLanguage(context);
        
        if ("en".equals(language))
        {
            Toast.makeText(context, R.string.Load_Completed_en, Toast.LENGTH_SHORT).show();
        }
        else if ("zh".equals(language))
        {
            Toast.makeText(context, R.string.Load_Completed_zh, Toast.LENGTH_SHORT).show();
        }
    }
    

    /**
     * Empties the shared list and binds a fresh adapter to it, then shows the same disconnection
     * message whatever exception led here.
     */
    public void loadWithError(Context context)
    {
        Common common = new Common();
        String language = common.checkLanguage(context);
        
        globalMenuItems.clear();
        searchResultAdapter = new SearchResultAdapter(this, globalMenuItems);

        setListAdapter(searchResultAdapter);
        
        if ("en".equals(language))
        {
            Toast.makeText(context, R.string.Disconnect_To_Internet_en, Toast.LENGTH_SHORT).show();
        }
        else if ("zh".equals(language))
        {
            Toast.makeText(context, R.string.Disconnect_To_Internet_zh, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Returns the static list itself, not a copy.
     */
    public static ArrayList<HashMap<String, String>> getGlobalMenuItems() {
        return globalMenuItems;
    }

    /**
     * Replaces the static reference; adapters created afterwards and later loads work on the new
     * list.
     */
    public static void setGlobalMenuItems(ArrayList<HashMap<String, String>> globalMenuItems) {
        SearchResult.globalMenuItems = globalMenuItems;
    }
    
    
    /**
     * Textsize is the user's font setting read in onActivityCreated; the message text follows the
     * same "en"/"zh" choice as the toasts.
     */
    public void showNoResult(Context context, String language, float Textsize)
    {
        WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();

        tvNoResultInc.setVisibility(View.VISIBLE);
        if ("en".equals(language))
        {
            tvNoResultInc.setText(R.string.No_Result_en);
        }
        else if ("zh".equals(language))
        {
            tvNoResultInc.setText(R.string.No_Result_zh);
        }


        tvNoResultInc.setTextSize( Textsize );
        // Display.getHeight returns pixels and setHeight takes pixels, so the message view is as
        // tall as the whole screen.
        tvNoResultInc.setHeight(display.getHeight());
        
    }

}
