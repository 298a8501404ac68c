/*
 * Builds the quick search screen: it fills a category spinner from an XML list fetched from the
 * server and starts a keyword search. Categories are cached in static lists that all instances
 * share, so a new instance reuses them unless the list is empty or the language has changed.
 * onCreateView wires the views and calls resetItemsLanguage, which loads the categories through
 * setCategoriesItems, binds them to the spinner and applies English or Chinese labels and the
 * default font size. The search button builds a query string from the selected category id and the
 * escaped keyword, then hands it with the language to SearchResult in a Bundle. The other controls
 * swap fragments through SearchFragmentActivity's static helpers.
 */
package branolor.isd.sop.govbookstore.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Search extends Fragment {

	/**
	 * Tag name of each category element in the fetched XML; the catCode and subCatCode keys below
	 * are attributes on it, and name is read through parser.getValue.
	 */
	static final String KEY_ITEM = "category"; // parent node
    public static final String KEY_CATCODE = "catCode";
	public static final String KEY_SUBCATCODE = "subCatCode";
	public static final String KEY_NAME = "name";
	/**
	 * Appended to the app_url resource to form the category feed address, e.g. app_url +
	 * "xmlSubCategory.do?language=en".
	 */
	static final String CATEGORYXMLName = "xmlSubCategory.do";
	
	private String URL="";
	String currentCategoryUrl="";

	/**
	 * Instance field, so a fresh Search (as created by Clear All) starts false and may refetch.
	 */
	boolean targetIsClickInBoolean;

	/**
	 * Static, so the lists outlive this fragment and are shared by every instance; categoryId and
	 * categoryName are filled in step, so index i of one matches index i of the other and spinner
	 * position i.
	 */
	public static ArrayList<String> categoryId = new ArrayList<String>();
    public static ArrayList<String> categoryName = new ArrayList<String>();
    public static ArrayList<String> subCategoryId = new ArrayList<String>();
	public static ArrayList<String> subCategoryName = new ArrayList<String>();
    
	/**
	 * Parameter names used as the keys of the query string the search button builds.
	 */
	public static String searchCriteriaCategory = "obPubDetailsCatCd";
	public static String searchCriteriaKeyword = "obPubDetailsKeyword";

	public TextView tvadvancedSearchTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search, container, false); 

		final Context searchContext =  getActivity();
		final Common common = new Common();
		// Only "en" and "zh" get labels, a feed address and an "All" entry in the methods below.
		final String language = common.checkLanguage(searchContext);

		final WindowManager windowManager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();

		final InputMethodManager mgr = (InputMethodManager) searchContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

 		Button searchButton = (Button)v.findViewById(R.id.searchButton);
		Button clearAllButton = (Button)v.findViewById(R.id.clearAllButton);
		
		final Spinner sSearchCategory = (Spinner)v.findViewById(R.id.searchCategorySpinner);	

		final EditText searchEditText = (EditText)v.findViewById(R.id.searchEditText);

		tvadvancedSearchTitle = (TextView)v.findViewById(R.id.advancedSearchTitle);


		// each button takes half of the screen width
		searchButton.setWidth(display.getWidth()/2);
		clearAllButton.setWidth(display.getWidth()/2);


		// Fills the spinner, which the search button relies on because it indexes categoryId by
		// spinner position.
		resetItemsLanguage(v, language, searchContext);
		
		tvadvancedSearchTitle.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v,MotionEvent event) {
	            // Only the press recolors the title; returning false lets the event go on, so the
	            // click listener below still fires.
	            if(event.getAction() == MotionEvent.ACTION_DOWN) {   
					tvadvancedSearchTitle.setTextColor(v.getResources().getColor(R.color.navy));

	             }
	            return false;
	        }
		});

		tvadvancedSearchTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SearchFragmentActivity.changeFragment(new AdvancedSearch());
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Spinner position equals the index in categoryId because the adapter wraps
				// categoryName, which is filled in step with it.
				String categorySelect = categoryId.get(sSearchCategory.getSelectedItemPosition()).toString();
				String searchEditTextIput = searchEditText.getText().toString();
	
				// A selected id of "ALL" is sent as an empty category parameter.
				if ("ALL".equals(categorySelect))
					categorySelect = "";

 		        Bundle data = new Bundle();

				Context searchContext =  getActivity();
				Common common = new Common();
				String aLang = common.checkLanguage(searchContext);
				// With category "A1", this gives "obPubDetailsCatCd=A1&obPubDetailsKeyword="
				// followed by the keyword as escaped by common.escapeCharacter.
				String aSearchCriteria = Search.searchCriteriaCategory +"="+ categorySelect+"&"+Search.searchCriteriaKeyword+"="+common.escapeCharacter(searchEditTextIput);
				data.putString("searchType", "quick");
				data.putString("searchCriteria", aSearchCriteria);
                data.putString("language", aLang);
                data.putString("isSearchButtonClick", "true");
                
				// When this instance's view is rebuilt after the back stack returns here,
				// setCategoriesItems sees this flag and does not fetch the categories again unless
				// the language changed.
				targetIsClickInBoolean = true;

		        // The bundle becomes SearchResult's arguments, and a back-stack entry lets Back
		        // return to this screen.
		        SearchFragmentActivity.changeFragmentWithData(new SearchResult(), data);

			}
		});

		clearAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
							
				// Drops the shown fragment and pops one back-stack entry, then shows a fresh
				// Search with no entry; the static lists still hold the categories, so nothing is
				// fetched unless they are empty or the language changed.
				SearchFragmentActivity.removeFragment();	  
				SearchFragmentActivity.initFragment(new Search());	
   
			}
		});
		
        return v;
    }

    @Override
    public void onResume() {

		super.onResume();

    }

	/**
	 * Loads categories first, then binds them and sets texts; for a language other than "en" or
	 * "zh" the texts keep their layout values.
	 */
	public void resetItemsLanguage(View v, String language, Context aContext ){
	
		Common common = new Common();
		float Textsize = common.showDefaultfontsize();

		TextView tvSearchTitle= (TextView)v.findViewById(R.id.searchTitle);
		TextView tvadvancedSearchTitle = (TextView)v.findViewById(R.id.advancedSearchTitle);

		Spinner sSearchCategory = (Spinner)v.findViewById(R.id.searchCategorySpinner);

		Button searchButton = (Button)v.findViewById(R.id.searchButton);
		Button clearAllButton = (Button)v.findViewById(R.id.clearAllButton);

		EditText searchEditText = (EditText)v.findViewById(R.id.searchEditText);
		
		setCategoriesItems(v, language, aContext);

		// ArrayAdapter keeps the given list itself, so the spinner shows the shared static
		// categoryName entries.
		ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_spinner_item, categoryName);
		categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sSearchCategory.setAdapter(categoriesAdapter);
		
		if(language.equals("en")){
			tvSearchTitle.setText(R.string.Search_Title_en);
			tvadvancedSearchTitle.setText(getString(R.string.Advanced_Search_Title_en)+"...");
			searchButton.setText(R.string.Search_Button_en);
			clearAllButton.setText(R.string.Clear_All_Button_en);
			searchEditText.setHint(R.string.input_keyword_en);
		}else if(language.equals("zh")){
			tvSearchTitle.setText(R.string.Search_Title_zh);
			tvadvancedSearchTitle.setText(getString(R.string.Advanced_Search_Title_zh)+"...");
			searchButton.setText(R.string.Search_Button_zh);
			clearAllButton.setText(R.string.Clear_All_Button_zh);
			searchEditText.setHint(R.string.input_keyword_zh);
 		}

		tvSearchTitle.setTextSize(Textsize);
		tvadvancedSearchTitle.setTextSize(Textsize);
		searchButton.setTextSize(Textsize);
		clearAllButton.setTextSize(Textsize);
		searchEditText.setTextSize(Textsize);
    
	}

	/**
	 * On a fetch, the lists end with the "All" entry at index 0, followed by the top-level
	 * categories in document order.
	 */
	public void setCategoriesItems(View v, String language, Context aContext){
 

		Common common = new Common();

		int categoryIdInt = getCategoryId().size();

		// reload categories only when none are cached or the language changed
		if ( !(categoryIdInt > 0) ||  common.checkLatestLangChange(aContext, language)){
			// Skipped after a search was started from this instance, unless the language
			// changed, so returning from results keeps the cached list.
			if (! targetIsClickInBoolean || common.checkLatestLangChange(aContext, language)) {

				// Cleared before refilling so a reload does not duplicate entries.
				categoryId.clear();
				categoryName.clear();

                URL = getString(R.string.app_url);
				if(language.equals("en")){
					currentCategoryUrl = URL+CATEGORYXMLName+"?language=en";

                    categoryId.add(getString(R.string.Search_Criteria_All_Code));
                    categoryName.add(getString(R.string.Search_Criteria_All_Name_en));
					
				}else if(language.equals("zh")){
					// The Chinese feed adds a country parameter as well as the language.
					currentCategoryUrl = URL+CATEGORYXMLName+"?country=TW&language=zh";

 					categoryId.add(getString(R.string.Search_Criteria_All_Code));
                    categoryName.add(getString(R.string.Search_Criteria_All_Name_zh));
				}
				
		        
				try{

					// get XML from online
					XMLParser parser = new XMLParser();
					String xml = parser.getXmlFromUrl(currentCategoryUrl);
					
 					// An empty response is turned into an exception so the catch blocks below show
 					// the error toast.
 					if("".equals(xml) || xml == null)
						throw new IllegalStateException();
					
 					Document doc = parser.getDomElement(xml);
			        
					NodeList nl = doc.getElementsByTagName(KEY_ITEM);


					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						
 						String catCode = e.getAttribute(KEY_CATCODE);
						String subCatCode = e.getAttribute(KEY_SUBCATCODE); 	
						
						// only top-level categories (no sub category code) are listed
						if(subCatCode.equals("") || subCatCode == null){
							categoryId.add(catCode);
							categoryName.add(parser.getValue(e, KEY_NAME));
						}
					}

			    }catch(IllegalStateException e) {   
					// On any failure the lists keep what was added before it (at least the "All"
					// entry for "en" or "zh"), and a toast is shown.
					Log.d("Exception Error IllegalStateException",""+e);  
							       
					loadWithError(v.getContext());
				}
				catch (NullPointerException e) {   
					 Log.d("Exception Error NullPointerException",""+e);  
					 
					 loadWithError(v.getContext());
				}catch(Exception e) {   
					 Log.d("Exception Error",""+e);  

					 loadWithError(v.getContext());
				}
			}
		}

		
	}

	/**
	 * Shows a short toast in the current language; no toast appears for languages other than "en"
	 * and "zh".
	 */
	public void loadWithError(Context context){

	    Common common = new Common();
        String language = common.checkLanguage(context);
        
        if("en".equals(language)){
            Toast.makeText(context, R.string.Disconnect_To_Internet_en, Toast.LENGTH_SHORT).show();
        }else if("zh".equals(language)){
            Toast.makeText(context, R.string.Disconnect_To_Internet_zh, Toast.LENGTH_SHORT).show();
        }

	}

	/**
	 * Returns the live static list, not a copy, so changes by callers affect every instance.
	 */
	public static ArrayList<String> getCategoryId() {
		return categoryId;
	}



	/**
	 * Replaces the static reference; adapters built earlier keep wrapping the old list.
	 */
	public static void setCategoryId(ArrayList<String> categoryId) {
		Search.categoryId = categoryId;
	}



	public static ArrayList<String> getCategoryName() {
		return categoryName;
	}



	public static void setCategoryName(ArrayList<String> categoryName) {
		Search.categoryName = categoryName;
	}


	
}
