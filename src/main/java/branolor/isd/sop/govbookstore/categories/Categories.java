/*
 * Shows a list of book categories fetched as XML from the server and keeps them in the static
 * globalMenuItems, so a later instance can rebind them without a new download. On creation it
 * either reuses that list or downloads the XML for the current language, turning elements without
 * a subCatCode into rows and recording the catCode of elements with one in the static suCatItems.
 * Scrolling to the last row while loadMore is set fetches more rows through loadMoreItem, and
 * setPaging sets loadMore and both URLs. Tapping a row opens CategoriesBook when its code is
 * absent from suCatItems and SubCategories otherwise; a failed load clears the list and shows a
 * disconnected message.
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
import branolor.isd.sop.govbookstore.adapter.CategoriesAdapter;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Categories extends ListFragment
{

    static final String CATEGORYXMLName = "xmlSubCategory.do";
    /**
     * Tag whose elements both loaders read as category entries.
     */
    static final String KEY_ITEM = "category"; // parent node
    
    /**
     * catCode serves as XML attribute name, row map key and argument key for the next fragment.
     */
    public static final String KEY_CATCODE = "catCode";
    public static final String KEY_FROMLIST = "fromList";
    public static final String KEY_LANG = "language";
    public static final String KEY_NAME="name";
    public static final String KEY_SUBCATCODE="subCatCode";
    
    /**
     * Codes of categories that carry a subCatCode; static, so it outlives each fragment, and the
     * loaders here only add to it, skipping duplicates.
     */
    public static ArrayList<String> suCatItems = new ArrayList<String>();
    
    /**
     * Filled from R.string.app_url in onCreateView, which runs before onActivityCreated builds any
     * address from it.
     */
    private String URL ="";
    String currentCategoryUrl = "";
    String nextCategoryUrlUrl = "";
    String CATEGORYUrlIMAGEURL = this.URL+"images/";
    CategoriesAdapter categoriesAdapter=null;
    public TextView tvNoResultInc;
    
    //for paging
    int currentPage;
    /**
     * True only while setPaging finds the current page below the total; the scroll listener
     * fetches more only while it is set.
     */
    boolean loadMore;
    int nextPage;
    /**
     * Set when a row is clicked, so if this instance is created again it rebinds the cached rows
     * instead of downloading.
     */
    boolean targetIsClickInBoolean;

    /**
     * Shared backing list for every CategoriesAdapter built here; loaders change it in place and
     * then refresh the adapter.
     */
    public static ArrayList<HashMap<String, String>> globalMenuItems = new ArrayList<HashMap<String, String>>();
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v=inflater.inflate(R.layout.categories,container,false);
        ListView ls = (ListView)v.findViewById(android.R.id.list);
        
        URL = getString(R.string.app_url);
        ls.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view,int scrollState)
            {
                switch(scrollState){
                    
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
                        
                     // Acts only when scrolling stops with the last row visible and more pages
                     // remain.
                     if(view.getLastVisiblePosition() == view.getCount()-1  && loadMore)
                        {
                         loadMoreItem();
                            // loadMoreItem has already rerun setPaging, so this tests whether
                            // pages still remain after the fetch.
                            if(loadMore){
                             printLoadCompleted(view.getContext());
                            }
                        }
                        break;
                        default: break;
                   
                }
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {

            }
            
        });
        return v;
        
    }
    /**
     * Picks one of three paths: rebind the cache, rebind it after a click, or download afresh.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        super.onCreate(savedInstanceState);
        
        // Looked up through the activity, so the view must be reachable from its hierarchy; it
        // stays hidden unless a load finds no categories.
        this.tvNoResultInc = (TextView) this.getActivity().findViewById(R.id.noResultInc);
        this.tvNoResultInc.setVisibility(TextView.GONE);
        
        Context categoriesContext = getActivity();
        Common common = new Common();
        String language =  common.checkLanguage(categoriesContext);
        float  Textsize=common.showfontsize(categoriesContext);
        
        int globalMenuItemsInt=getGlobalMenuItems().size();
        Bundle bundle=getArguments();
        if(bundle!=null)
        {
            String resetInc=bundle.getString("reset");
            // A reset argument of "Y" forces a download even when the cache is filled.
            if("Y".equals(resetInc))
            {
                globalMenuItemsInt=0;
            }
        }
        // Reuse needs cached rows and a false result from Common.checkLatestLangChange for the
        // current language.
        if(globalMenuItemsInt>0 && !common.checkLatestLangChange(categoriesContext, language))
        {
            categoriesAdapter=new CategoriesAdapter(this,globalMenuItems);
            setListAdapter(categoriesAdapter);
        }else if(targetIsClickInBoolean){
            categoriesAdapter=new CategoriesAdapter(this,globalMenuItems);
            setListAdapter(categoriesAdapter);
        }else{
            
            // Only en and zh build an address; any other value leaves currentCategoryUrl as it
            // was.
            if(language.equals("en")){
                currentCategoryUrl = 
                        this.URL + "xmlSubCategory.do" + "?language=en";

            }else if(language.equals("zh")){
                currentCategoryUrl = 
                    this.URL + "xmlSubCategory.do" + "?country=TW&language=zh";
                
            }
           
            try
            {
                    ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
                    XMLParser parser = new XMLParser();
                    String xml = parser.getXmlFromUrl(currentCategoryUrl);
                    
                    // An empty or null response jumps straight to the error handling below.
                    if ("".equals(xml) || xml==null){
                        throw new IllegalStateException();
                    }
                    Document doc = parser.getDomElement(xml); // getting DOM element
                    NodeList nl = doc.getElementsByTagName(KEY_ITEM);
                    
                    
                    // Paging is fixed at one page here.
                    int totalPage = 1;
                    boolean checkSubCatItemResult=false;
                        for (int i = 0; i < nl.getLength(); i++)
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            Element e = (Element) nl.item(i);
                            
                            String catCode = e.getAttribute(KEY_CATCODE);
                            String subCatCode = e.getAttribute(KEY_SUBCATCODE);
                            
                            // Elements without a subCatCode become list rows; the others only
                            // record their catCode, once, in suCatItems.
                            if(subCatCode.equals("") || subCatCode==null){   
                                map.put( KEY_CATCODE, catCode );
                                map.put( KEY_NAME, parser.getValue(e, KEY_NAME) );  
                                menuItems.add(map);
                            }else{
                                checkSubCatItemResult=checkSubCatItems(suCatItems,catCode);
                                    if(checkSubCatItemResult){
                                        suCatItems.add(catCode);
                                    }   
                            }
                        }
                    // The cache is cleared and refilled in place so the new adapter and the static
                    // list share one object.
                    globalMenuItems.clear();
                    globalMenuItems.addAll( menuItems );
                    categoriesAdapter=new CategoriesAdapter(this,globalMenuItems);
                    setListAdapter(categoriesAdapter);
                    // With page 1 of 1, loadMore ends false and nextPage stays 1.
                    setPaging(1,totalPage);
                    // The message appears only when the XML has no category elements at all, not
                    // when every element had a subCatCode.
                    if(nl.getLength()==0){
                        showNoResult(categoriesContext, language, Textsize);
                    }
            }
            catch(IllegalStateException e)
            {
                // All three handlers log and then fall back through loadWithError the same way;
                // only the log tag differs.
                Log.d("Exception Error IllegalStateException", e+"");
                Activity aActivity = getActivity();
                loadWithError(aActivity);   
            } 
            catch(NullPointerException e)
            {
                Log.d("Exception Error NullPointerException", e+"");
                Activity aActivity = getActivity();
                loadWithError(aActivity);
            }
            catch(Exception e)
            {
                Log.d("Exception Error", e+"");
                Activity aActivity = getActivity();
                loadWithError(aActivity);
            }
        }
    }
    
    public void onResume(){
        super.onResume();
        // Relies on categoriesAdapter having been assigned by onActivityCreated or loadWithError.
        categoriesAdapter.notifyDataSetChanged();
    }
    
    public void onListItemClick(ListView l, View view, int position, long id)
    {
        super.onListItemClick(l, view, position, id);
        
        Common common = new Common();
        Bundle data = new Bundle();
        String aCatCode="";
        String aLang="";
        boolean checkSubCatItemResult;
        
        // With a null view, code and language stay empty strings and are passed on as such.
        if(view!=null){
            TextView catCodeView = (TextView) view.findViewById(R.id.catCode);
            aCatCode = (String) catCodeView.getText();             
            aLang = common.checkLanguage(getActivity());

        }
        
        checkSubCatItemResult=checkSubCatItems(suCatItems,aCatCode);
        data.putString( KEY_CATCODE, aCatCode );
        data.putString( KEY_LANG, aLang );
        
        this.targetIsClickInBoolean = true;
        
        // A code absent from suCatItems opens CategoriesBook; for example, with suCatItems holding
        // "A1", tapping "A1" opens SubCategories instead.
        if(checkSubCatItemResult){
            CategoriesFragmentActivity.changeFragmentWithData(new CategoriesBook(), data);
        }else{
            data.putString( "isFromCategory", "true" );
            CategoriesFragmentActivity.changeFragmentWithData(new SubCategories(), data);
        }   
    }
    
    public boolean isNetworkConnected(Context context){
        ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // The result rests only on whether getActiveNetworkInfo returns an object.
        return ni != null;
    }
    
    public void setPaging(int aCurrentPage, int totalPage)
    {
        this.currentPage = aCurrentPage; 

        // Example: setPaging(2, 3) sets loadMore and nextPage 3, while setPaging(3, 3) clears
        // loadMore and keeps nextPage at 3.
        if(this.currentPage==totalPage)
        {
            this.loadMore = false;
            this.nextPage = this.currentPage;
        }
        else
        {
            this.loadMore = true;
            this.nextPage = this.currentPage+1;
        }
     
        setXMLUrl();
    }
    
    public void setXMLUrl()
    {
        Context categoryContext = getActivity();
        Common common = new Common();
   
            String language = common.checkLanguage(categoryContext);
            

        // For each language both fields get the same address with no page number, so nextPage does
        // not change what loadMoreItem fetches.
        if(language.equals("en")){
            currentCategoryUrl = 
                        this.URL + "xmlSubCategory.do" + "?language=en";
            nextCategoryUrlUrl =
                this.URL + "xmlSubCategory.do" + "?language=en";
        }else if(language.equals("zh")){
            currentCategoryUrl =
                    this.URL + "xmlSubCategory.do" + "?country=TW&language=zh";
            nextCategoryUrlUrl =
                    this.URL + "xmlSubCategory.do" + "?country=TW&language=zh";
        }
        
     }

    public void loadMoreItem()
    {
        boolean checkSubCatItemResult;
        try
        {
            ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
            XMLParser parser = new XMLParser();
            // Unlike the first load, an empty response is not checked here; any failure ends in
            // loadWithError.
            String xml = parser.getXmlFromUrl(nextCategoryUrlUrl);
            Document doc = parser.getDomElement(xml); // getting DOM element
            NodeList nl = doc.getElementsByTagName(KEY_ITEM);
            
            int totalPage = 1;
            
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                
                Element e = (Element) nl.item(i);
                String catCode = e.getAttribute(KEY_CATCODE);
                String subCatCode = e.getAttribute(KEY_SUBCATCODE);
                
                if(subCatCode.equals("") || subCatCode==null){
                    map.put( KEY_CATCODE, catCode );
                    map.put( KEY_NAME, parser.getValue(e, KEY_NAME) );
                    // Rows go straight into the shared list, so notifyDataSetChanged below is
                    // enough to show them.
                    globalMenuItems.add(map);
                }else{
                        checkSubCatItemResult=checkSubCatItems(suCatItems,catCode);
                        if(checkSubCatItemResult){
                            suCatItems.add(catCode);
                        }
                        
                }   
            }
            
                // Advances paging to the page just loaded, which also resets loadMore for the
                // scroll listener.
                setPaging(this.nextPage,totalPage);
                categoriesAdapter.notifyDataSetChanged();
             

        } catch(Exception e)
        {       
            Activity aActivity = getActivity();
            loadWithError(aActivity);
        }
    }
    
    public void printLoadCompleted(final Context context){
        
        Common common =new Common();
        String language = common.checkLanguage(context);
        
        // Shows a toast only for en or zh.
        if("en".equals(language)){
            Toast.makeText(context,R.string.Load_Completed_en,Toast.LENGTH_SHORT).show();
        }else if("zh".equals(language)){
            Toast.makeText(context,R.string.Load_Completed_zh,Toast.LENGTH_SHORT).show();
        }
    }
       
    public void loadWithError(final Context context){
        // Emptying the static cache means the next onActivityCreated finds no rows and downloads
        // again.
        Categories.globalMenuItems.clear();
        categoriesAdapter=new CategoriesAdapter(this,globalMenuItems);
        setListAdapter(categoriesAdapter);
        
        Common common = new Common();
        String language = common.checkLanguage(context);
        
        if("en".equals(language)){
            Toast.makeText(context,R.string.Disconnect_To_Internet_en,Toast.LENGTH_SHORT).show();
        }else if("zh".equals(language)){
            Toast.makeText(context,R.string.Disconnect_To_Internet_zh,Toast.LENGTH_SHORT).show();
        }
    }
    
    public boolean checkSubCatItems(ArrayList<String> items,String itemName)
    {
        for(int i=0;i<items.size();i++)
        {   
            // Returns false when itemName is already present and true otherwise; used both to
            // avoid duplicates and to choose the destination on click.
            if(itemName.equals(items.get(i).toString())){
                return false;
            }
        }
        return true;
    }

    public static ArrayList<HashMap<String, String>> getGlobalMenuItems()
    {
        return globalMenuItems;
    }

    public static void setGlobalMenuItems(
            ArrayList<HashMap<String, String>> globalMenuItems)
    {
        // Replaces the static reference; adapters already built keep the list they were given.
        Categories.globalMenuItems = globalMenuItems;
    }
    
    public void showNoResult(final Context context,final String language,final float Textsize)
    {
        
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = window.getDefaultDisplay(); 
         
        this.tvNoResultInc.setVisibility(TextView.VISIBLE);

        if("en".equals(language)){
            this.tvNoResultInc.setText(R.string.No_Result_en);
        }else if("zh".equals(language)){
            this.tvNoResultInc.setText(R.string.No_Result_zh);
        }
        this.tvNoResultInc.setTextSize(Textsize); 
        // Sized in pixels to the full display height.
        this.tvNoResultInc.setHeight(display.getHeight());

    }
}
