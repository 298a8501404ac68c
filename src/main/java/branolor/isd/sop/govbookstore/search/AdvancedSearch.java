package branolor.isd.sop.govbookstore.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.XMLParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A single instance keeps its target* fields across view rebuilds, while the six code and name
 * lists are static and so outlive it. The Clear All button relies on that split: the new instance
 * it creates starts with default targets but can reuse lists that are already fetched.
 */
public class AdvancedSearch extends Fragment {
		
	/**
	 * categoryId and categoryName are parallel lists. The spinner shows categoryName, and the
	 * search button and getSubCategory look up categoryId at the same position, so both lists are
	 * cleared and appended together. Position 0 holds the Search_Criteria_All entry, which is
	 * added before the XML is parsed.
	 */
	public static ArrayList<String> categoryId = new ArrayList<String> ();
	public static ArrayList<String> categoryName = new ArrayList<String> ();
	/**
	 * Hold the sub categories of one category at a time and are rebuilt whenever
	 * setSubCategoriesItems refetches. Position 0 is again the Search_Criteria_All entry, so a
	 * size of 1 means the chosen category has no sub categories.
	 */
	public static ArrayList<String> subCategoryId = new ArrayList<String> ();
	public static ArrayList<String> subCategoryName = new ArrayList<String> ();
	/**
	 * Department codes and names, parallel like the category lists and filled by setBdItems from
	 * the department XML.
	 */
	public static ArrayList<String> bDId = new ArrayList<String> ();
	public static ArrayList<String> bDName = new ArrayList<String> ();

	// Search parameters code
	public static String searchCriteriaCategory = "obPubDetailsCatCd";
	/**
	 * Parameter names of the query string that the search button assembles as name=value pairs
	 * joined by &. The *Filter names carry a "C" or "E" code, and their partners carry the typed
	 * text after common.escapeCharacter.
	 */
	public static String searchCriteriaSubCategory = "obPubDetailsSubCatCd";
	public static String searchCriteriaEngTitleFilter = "obPubDetailsEngTitleFilter";
	public static String searchCriteriaEngTitle = "obPubDetailsEngTitle";
	public static String searchCriteriaChiTitleFilter = "obPubDetailsChnTitleFilter";
	public static String searchCriteriaChiTitle = "obPubDetailsChnTitle";
	public static String searchCriteriaBD = "obPubDetailsDeptNo";
	public static String searchCriteriaAuthorFilter = "obPubDetailsAuthorFilter";
	public static String searchCriteriaAuthor = "obPubDetailsAuthor";
	public static String searchCriteriaReleaseMonth = "releaseMonth";
	public static String searchCriteriaReleaseDt = "releaseDt";
	public static String searchCriteriaEngAbstractFilter = "obPubDetailsEngAbstractFilter";
	public static String searchCriteriaEngAbstract = "obPubDetailsEngAbstract";
	public static String searchCriteriaChiAbstractFilter = "obPubDetailsChnAbstractFilter";
	public static String searchCriteriaChiAbstract = "obPubDetailsChnAbstract";
	public static String searchCriteriaKeywordFilter = "obPubDetailsKeywordFilter";
	public static String searchCriteriaKeyword = "obPubDetailsKeyword2";

    /**
     * Attribute and element names read from the fetched XML. catCode and subCatCode are attributes
     * of category elements, deptCode is an attribute of department elements, and name is handed to
     * parser.getValue to read the display text.
     */
    public static final String KEY_CATCODE = "catCode";
	public static final String KEY_SUBCATCODE = "subCatCode";
    public static final String KEY_NAME = "name";
    public static final String KEY_BDCODE = "deptCode";
    
	static final String KEY_CATEGORY = "category";
	static final String KEY_DEPARTMENT = "department";
	
	/**
	 * Spinner positions captured when Search is pressed, which onResume and renewSearchItemResult
	 * put back. The default 0 selects the Search_Criteria_All entry.
	 */
	int targetCategoryIndex;
	int targetSubCategoryIndex;
	int targetDepartmentIndex;
	
	/**
	 * Copy of the hidden "true"/"false" release-date text, taken at search time. It stays null
	 * until the first search, and until then renewSearchItemResult leaves the date summary
	 * untouched.
	 */
	String targetReleaseDateIsSelected;
	/**
	 * Month number and year as ints, which also serve as shared state for the month and year
	 * listeners. Month 0 means no month and indexes the first label of the month array; year 0
	 * means no year, so the summary then shows the month label alone.
	 */
	int targetReleaseDateSelectedMonth;
	int targetReleaseDateSelectedYear;
    
    /**
     * Contain/exact choices saved at search time in their "C"/"E" form. renewSearchItemResult
     * converts each back to "L"/"R" and writes the result into the same field.
     */
    String targetEnglishTitleButtonSelect;
    String targetChineseTitleButtonSelect;
    String targetAuthorButtonSelect;
    String targetEnglishAbstractButtonSelect;
    String targetChineseAbstractButtonSelect;
    String targetKeywordButtonSelect;
	
	/**
	 * Set by the search button before switching to results. While it is true, setCategoriesItems
	 * and setSubCategoriesItems skip refetching and onCreateView restores the summaries.
	 * setSubCategoriesItems resets it to false at its end, so setBdItems, which runs after it, and
	 * the check at the end of onCreateView both see false.
	 */
	boolean targetIsSearchButonClickInBoolean;

	/**
	 * Endpoint name appended to the app_url string. One document lists both top-level categories
	 * and sub categories, told apart by whether subCatCode is empty.
	 */
	static final String CATEGORYXMLName = "xmlSubCategory.do";
	/**
	 * Reassigned from R.string.app_url at the start of each fetch, so it holds whatever the last
	 * fetch set.
	 */
	private String URL = "";
	String currentCategoryUrl = "";
	String currentSubCategoryUrl = "";
	
	/**
	 * Endpoint name for the department list, combined with app_url and a language query in
	 * setBdItems.
	 */
	static final String BDXMLName = "xmlDepartment.do";
	String currentBdUrl = "";
	public String selectedDate = "";
	
	/**
	 * Localized prefixes for the English and Chinese halves of the title and abstract summaries.
	 * They are filled in onCreateView and stay empty when the language is neither "en" nor "zh".
	 */
	String english_selection = "";
	String chinese_selection = "";
	
	/**
	 * Builds the view in a fixed order. It inflates the layout and looks up widgets, collapses the
	 * seven panels and selects the left contain half of each text criterion, then fills spinners
	 * and localized labels through resetItemsLanguage. Next it marks the release date unselected
	 * and attaches listeners, and finally restores saved summaries when the language is unchanged
	 * or the search flag is still set. Widgets are held in final locals so the anonymous listeners
	 * can capture them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.advanced_search,
				container, false);
		
		final Context searchContext = this.getActivity();
		final Common common = new Common();
        // The branches below test only "en" and "zh", so any other value leaves the month array
        // null and the selection prefixes empty.
        final String language = common.checkLanguage(searchContext);

		WindowManager window = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay(); 
		InputMethodManager imm = (InputMethodManager) searchContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Seven header rows act as tap targets. Each has a matching Sub layout holding its inputs
		// and an icon that switches between the unselected and selected triangle as the panel
		// opens and closes.
		final RelativeLayout categoryRelativeLayout = (RelativeLayout) v.findViewById(R.id.categoryAdSearchItemRelativeLayout);
		final RelativeLayout titleRelativeLayout = (RelativeLayout) v.findViewById(R.id.titleAdSearchItemRelativeLayout);
		final RelativeLayout bdRelativeLayout = (RelativeLayout) v.findViewById(R.id.bdAdSearchItemRelativeLayout);
		final RelativeLayout authorRelativeLayout = (RelativeLayout) v.findViewById(R.id.authorAdSearchItemRelativeLayout);
		final RelativeLayout releaseDateRelativeLayout = (RelativeLayout) v.findViewById(R.id.releaseDateAdSearchItemRelativeLayout);
		final RelativeLayout abstractRelativeLayout = (RelativeLayout) v.findViewById(R.id.abstractAdSearchItemRelativeLayout);
		final RelativeLayout keywordRelativeLayout = (RelativeLayout) v.findViewById(R.id.keywordAdSearchItemRelativeLayout);
		
		final RelativeLayout categorySubRelativeLayout = (RelativeLayout) v.findViewById(R.id.categoryAdSearchSubItemRelativeLayout);
		final RelativeLayout titleSubRelativeLayout = (RelativeLayout) v.findViewById(R.id.titleAdSearchSubItemRelativeLayout);
		final RelativeLayout bdSubRelativeLayout = (RelativeLayout) v.findViewById(R.id.bdAdSearchSubItemRelativeLayout);
		final RelativeLayout authorSubRelativeLayout = (RelativeLayout) v.findViewById(R.id.authorAdSearchSubItemRelativeLayout);
		final RelativeLayout releaseDateSubRelativeLayout = (RelativeLayout) v.findViewById(R.id.releaseDateAdSearchSubItemRelativeLayout);
		final RelativeLayout abstractSubRelativeLayout = (RelativeLayout) v.findViewById(R.id.abstractAdSearchSubItemRelativeLayout);
		final RelativeLayout keywordSubRelativeLayout = (RelativeLayout) v.findViewById(R.id.keywordAdSearchSubItemRelativeLayout);

        final ImageView ivCatagoryItemIcon = (ImageView) v.findViewById(R.id.categoryAdSearchIcon);
		final ImageView ivTitleItemIcon = (ImageView) v.findViewById(R.id.titleAdSearchIcon);
		final ImageView ivBdItemIcon = (ImageView) v.findViewById(R.id.bdAdSearchIcon);
		final ImageView ivAuthorItemIcon = (ImageView) v.findViewById(R.id.authorAdSearchIcon);
		final ImageView ivReleaseDateItemIcon = (ImageView) v.findViewById(R.id.releaseDateAdSearchIcon);
		final ImageView ivAbstractItemIcon = (ImageView) v.findViewById(R.id.abstractAdSearchIcon);
		final ImageView ivKeywordItemIcon = (ImageView) v.findViewById(R.id.keywordAdSearchIcon);

		final Button searchButton = (Button) v.findViewById(R.id.searchButton);
		final Button clearAllButton = (Button) v.findViewById(R.id.clearAllButton);
		
		final Spinner sSearchCategory = (Spinner) v.findViewById(R.id.searchCategorySpinner);
		final Spinner sSearchSubCategory = (Spinner) v.findViewById(R.id.searchSubCategorySpinner);	
		final Spinner sSearchDepartment = (Spinner) v.findViewById(R.id.searchBdSpinner);
		
		// One summary view per criterion, showing the current choice under its header; listeners
		// rewrite them as inputs change.
		final TextView tvCategoryAdSearchItemResult = (TextView) v.findViewById(R.id.categoryAdSearchItemResult);
		final TextView tvTitleAdSearchItemResult = (TextView) v.findViewById(R.id.titleAdSearchItemResult);
		final TextView tvBdAdSearchItemResult = (TextView) v.findViewById(R.id.bdAdSearchItemResult);
		final TextView tvAuthorAdSearchItemResult = (TextView) v.findViewById(R.id.authorAdSearchItemResult);
		final TextView tvReleaseDateAdSearchItemResult = (TextView) v.findViewById(R.id.releaseDateAdSearchItemResult);
		final TextView tvAbstractAdSearchItemResult = (TextView) v.findViewById(R.id.abstractAdSearchItemResult);
		final TextView tvKeywordAdSearchItemResult = (TextView) v.findViewById(R.id.keywordAdSearchItemResult);
		@SuppressWarnings("unused")
		final TextView tvCategoryAdSearchItemResultHidden = (TextView) v.findViewById(R.id.categoryAdSearchItemResultHidden);
		
		final Button keywordAdSearchSelectLeftButton = (Button) v.findViewById(R.id.keywordAdSearchSelectLeftButton);
		final Button keywordAdSearchSelectRightButton = (Button) v.findViewById(R.id.keywordAdSearchSelectRightButton);
		final EditText keywordAdSearchEditText = (EditText) v.findViewById(R.id.keywordAdSearchEditText);
		// Hidden text view used as state: it holds "L" for contain or "R" for exact match. It is
		// read by the keyword watcher and by the search button, which never look at the button
		// backgrounds.
		final TextView tvKeywordAdSearchHiddenSelect = (TextView) v.findViewById(R.id.keywordAdSearchHiddenSelect);
		
		final TextView tvTitleAdSearchEnglishTitleText = (TextView) v.findViewById(R.id.titleAdSearchEnglishTitleText);
		final TextView tvTitleAdSearchEnglishTitleHiddenSelect = (TextView) v.findViewById(R.id.titleAdSearchEnglishTitleHiddenSelect);
		final EditText titleAdSearchEnglishTitleEditText = (EditText) v.findViewById(R.id.titleAdSearchEnglishTitleEditText);
		
		final TextView tvTitleAdSearchChineseTitleText = (TextView) v.findViewById(R.id.titleAdSearchChineseTitleText);
		final TextView tvTitleAdSearchChineseTitleHiddenSelect = (TextView) v.findViewById(R.id.titleAdSearchChineseTitleHiddenSelect);
		final EditText titleAdSearchChineseTitleEditText = (EditText) v.findViewById(R.id.titleAdSearchChineseTitleEditText);
		
		final Button titleAdSearchEnglishTitleSelectLeftButton = (Button) v.findViewById(R.id.titleAdSearchEnglishTitleSelectLeftButton);
		final Button titleAdSearchEnglishTitleSelectRightButton = (Button) v.findViewById(R.id.titleAdSearchEnglishTitleSelectRightButton);
		final Button titleAdSearchChineseTitleSelectLeftButton = (Button) v.findViewById(R.id.titleAdSearchChineseTitleSelectLeftButton);
		final Button titleAdSearchChineseTitleSelectRightButton = (Button) v.findViewById(R.id.titleAdSearchChineseTitleSelectRightButton);
		final Button abstractAdSearchEnglishAbstractSelectLeftButton = (Button) v.findViewById(R.id.abstractAdSearchEnglishAbstractSelectLeftButton);
		final Button abstractAdSearchEnglishAbstractSelectRightButton = (Button) v.findViewById(R.id.abstractAdSearchEnglishAbstractSelectRightButton);
		final Button abstractAdSearchChineseAbstractSelectLeftButton = (Button) v.findViewById(R.id.abstractAdSearchChineseAbstractSelectLeftButton);
		final Button abstractAdSearchChineseAbstractSelectRightButton = (Button) v.findViewById(R.id.abstractAdSearchChineseAbstractSelectRightButton);
		
		final TextView tvAbstractAdSearchEnglishAbstractText = (TextView) v.findViewById(R.id.abstractAdSearchEnglishAbstractText);
		final TextView tvAbstractAdSearchEnglishAbstractHiddenSelect = (TextView) v.findViewById(R.id.abstractAdSearchEnglishAbstractHiddenSelect);
		final EditText abstractAdSearchEnglishAbstractEditText = (EditText) v.findViewById(R.id.abstractAdSearchEnglishAbstractEditText);
		
		final TextView tvAbstractAdSearchChineseAbstractText = (TextView) v.findViewById(R.id.abstractAdSearchChineseAbstractText);
		final TextView tvAbstractAdSearchChineseAbstractHiddenSelect = (TextView) v.findViewById(R.id.abstractAdSearchChineseAbstractHiddenSelect);
		final EditText abstractAdSearchChineseAbstractEditText = (EditText) v.findViewById(R.id.abstractAdSearchChineseAbstractEditText);
		
		final Button authorAdSearchSelectLeftButton = (Button) v.findViewById(R.id.authorAdSearchSelectLeftButton);
		final Button authorAdSearchSelectRightButton = (Button) v.findViewById(R.id.authorAdSearchSelectRightButton);
		final EditText authorAdSearchEditText = (EditText) v.findViewById(R.id.authorAdSearchEditText);
		final TextView tvAuthorAdSearchHiddenSelect = (TextView) v.findViewById(R.id.authorAdSearchHiddenSelect);
		
		final Spinner sSearchReleaseDateMonth = (Spinner) v.findViewById(R.id.searchReleaseDateMonthSpinner);
		final EditText searchReleaseDateYearEditText = (EditText) v.findViewById(R.id.searchReleaseDateYearEditText);
		// Hidden views holding release-date state as text: the month position (empty for none),
		// the zero-padded year (empty for none), and "true" or "false" for whether either input
		// has been touched.
		final TextView tvsearchReleaseDateSelectedMonth = (TextView) v.findViewById(R.id.searchReleaseDateSelectedMonth);
		final TextView tvsearchReleaseDateSelectedYear = (TextView) v.findViewById(R.id.searchReleaseDateSelectedYear);
		final TextView tvsearchReleaseDateIsSelected = (TextView) v.findViewById(R.id.searchReleaseDateIsSelected);

		// Localized month labels indexed by month number, passed to renewSearchItemResult at the
		// end of this method to rebuild the date summary.
		String[] searchReleaseDateMonthArray = null;
		if("en".equals(language)) {
			searchReleaseDateMonthArray = getResources().getStringArray(R.array.Search_Category_Calendar_Month_en);
		}else if("zh".equals(language)) {
			searchReleaseDateMonthArray = getResources().getStringArray(R.array.Search_Category_Calendar_Month_zh);
		}
		
		if("en".equals(language)) {
			english_selection = this.getString(R.string.english_selection_en);
			chinese_selection = this.getString(R.string.chinese_selection_en);
		}else if("zh".equals(language)) {
			english_selection = this.getString(R.string.english_selection_zh);
			chinese_selection = this.getString(R.string.chinese_selection_zh);
		}
		
		//Hide relative Layout
		categorySubRelativeLayout.setVisibility(View.GONE);
		titleSubRelativeLayout.setVisibility(View.GONE);
		bdSubRelativeLayout.setVisibility(View.GONE);
		authorSubRelativeLayout.setVisibility(View.GONE);
		releaseDateSubRelativeLayout.setVisibility(View.GONE);		
		abstractSubRelativeLayout.setVisibility(View.GONE);
		keywordSubRelativeLayout.setVisibility(View.GONE);
		
		// Icons start as the unselected triangle to match the hidden panels.
		// setRelativeLayoutVisible and resetRelativeLayoutVisible then keep each icon and panel in
		// step.
		ivCatagoryItemIcon.setImageResource(R.drawable.unselectedtriangle);
		ivTitleItemIcon.setImageResource(R.drawable.unselectedtriangle);
		ivBdItemIcon.setImageResource(R.drawable.unselectedtriangle);
		ivAuthorItemIcon.setImageResource(R.drawable.unselectedtriangle);
		ivReleaseDateItemIcon.setImageResource(R.drawable.unselectedtriangle);
		ivAbstractItemIcon.setImageResource(R.drawable.unselectedtriangle);
		ivKeywordItemIcon.setImageResource(R.drawable.unselectedtriangle);

		//set keyword select button state and value
		keywordAdSearchSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
		keywordAdSearchSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);		
		// Default contain choice. The highlighted left half and the hidden "L" have to agree,
		// because the search button reads the hidden text.
		tvKeywordAdSearchHiddenSelect.setText("L");		
		tvKeywordAdSearchHiddenSelect.setVisibility(TextView.GONE);
		
		//set title select button state and value
		titleAdSearchEnglishTitleSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
		titleAdSearchEnglishTitleSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);
		titleAdSearchChineseTitleSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
		titleAdSearchChineseTitleSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);
		// Title and abstract each have separate English and Chinese choices, so four hidden views
		// start as "L" here and in the abstract block below.
		tvTitleAdSearchEnglishTitleHiddenSelect.setText("L");
		tvTitleAdSearchEnglishTitleHiddenSelect.setVisibility(TextView.GONE);
		tvTitleAdSearchChineseTitleHiddenSelect.setText("L");
		tvTitleAdSearchChineseTitleHiddenSelect.setVisibility(TextView.GONE);
		
		//set abstract select button state and value
		abstractAdSearchEnglishAbstractSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
		abstractAdSearchEnglishAbstractSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);
		abstractAdSearchChineseAbstractSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
		abstractAdSearchChineseAbstractSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);
		tvAbstractAdSearchEnglishAbstractHiddenSelect.setText("L");
		tvAbstractAdSearchEnglishAbstractHiddenSelect.setVisibility(TextView.GONE);
		tvAbstractAdSearchChineseAbstractHiddenSelect.setText("L");
		tvAbstractAdSearchChineseAbstractHiddenSelect.setVisibility(TextView.GONE);

		//set author select button state and value
		authorAdSearchSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
		authorAdSearchSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);		
		tvAuthorAdSearchHiddenSelect.setText("L");		
		tvAuthorAdSearchHiddenSelect.setVisibility(TextView.GONE);
		
        //Set Button length as 50% of Screen
		searchButton.setWidth(display.getWidth()/2);
		clearAllButton.setWidth(display.getWidth()/2);
		
		// Fills the shared lists, fetching over the network when the conditions in the set*Items
		// methods call for it. It attaches the spinner adapters and writes localized labels plus
		// the Search_Criteria_All text into each summary; the restore at the end of this method
		// may overwrite those summaries.
		resetItemsLanguage(v, language, searchContext);
		
		// Writes "false" into the is-selected view, so a search made without touching month or
		// year sends both as empty values.
		initializeReleaseDate(tvsearchReleaseDateIsSelected, tvsearchReleaseDateSelectedMonth, tvsearchReleaseDateSelectedYear, language);

		//settings
		categoryRelativeLayout.setOnClickListener(new View.OnClickListener() {

			// Accordion behaviour: the six other panels are forced closed first, then this one
			// toggles. At most one panel is open, and a second tap on an open header closes it.
			public void onClick(View arg0) {
				//clear all other selected relative layout
				resetRelativeLayoutVisible(titleSubRelativeLayout, ivTitleItemIcon);
				resetRelativeLayoutVisible(bdSubRelativeLayout, ivBdItemIcon);
				resetRelativeLayoutVisible(authorSubRelativeLayout, ivAuthorItemIcon);
				resetRelativeLayoutVisible(releaseDateSubRelativeLayout, ivReleaseDateItemIcon);
				resetRelativeLayoutVisible(abstractSubRelativeLayout, ivAbstractItemIcon);
				resetRelativeLayoutVisible(keywordSubRelativeLayout, ivKeywordItemIcon);
				
				setRelativeLayoutVisible(categorySubRelativeLayout, ivCatagoryItemIcon);
				// Moves focus into the opened panel. The six other header handlers below repeat
				// this close-others-then-toggle order for their own panel.
				categorySubRelativeLayout.requestFocus();
			}       
		});
		
		titleRelativeLayout.setOnClickListener(new View.OnClickListener() {

			// Title panel, with the category panel among those forced closed.
			public void onClick(View arg0) {
				//clear all other selected relative layout
				resetRelativeLayoutVisible(categorySubRelativeLayout, ivCatagoryItemIcon);
				resetRelativeLayoutVisible(bdSubRelativeLayout, ivBdItemIcon);
				resetRelativeLayoutVisible(authorSubRelativeLayout, ivAuthorItemIcon);
				resetRelativeLayoutVisible(releaseDateSubRelativeLayout, ivReleaseDateItemIcon);
				resetRelativeLayoutVisible(abstractSubRelativeLayout, ivAbstractItemIcon);
				resetRelativeLayoutVisible(keywordSubRelativeLayout, ivKeywordItemIcon);
				
				setRelativeLayoutVisible(titleSubRelativeLayout, ivTitleItemIcon);
				titleSubRelativeLayout.requestFocus();
			}        
		});
		
		bdRelativeLayout.setOnClickListener(new View.OnClickListener() {

			// Department panel, same pattern.
			public void onClick(View arg0) {
				//clear all other selected relative layout
				resetRelativeLayoutVisible(categorySubRelativeLayout, ivCatagoryItemIcon);
				resetRelativeLayoutVisible(titleSubRelativeLayout, ivTitleItemIcon);
				resetRelativeLayoutVisible(authorSubRelativeLayout, ivAuthorItemIcon);
				resetRelativeLayoutVisible(releaseDateSubRelativeLayout, ivReleaseDateItemIcon);
				resetRelativeLayoutVisible(abstractSubRelativeLayout, ivAbstractItemIcon);
				resetRelativeLayoutVisible(keywordSubRelativeLayout, ivKeywordItemIcon);
				
				setRelativeLayoutVisible(bdSubRelativeLayout, ivBdItemIcon);
				bdSubRelativeLayout.requestFocus();
			}        
		});
		
		authorRelativeLayout.setOnClickListener(new View.OnClickListener() {

			// Author panel, same pattern.
			public void onClick(View arg0) {
				//clear all other selected relative layout
				resetRelativeLayoutVisible(categorySubRelativeLayout, ivCatagoryItemIcon);
				resetRelativeLayoutVisible(titleSubRelativeLayout, ivTitleItemIcon);
				resetRelativeLayoutVisible(bdSubRelativeLayout, ivBdItemIcon);
				resetRelativeLayoutVisible(releaseDateSubRelativeLayout, ivReleaseDateItemIcon);
				resetRelativeLayoutVisible(abstractSubRelativeLayout, ivAbstractItemIcon);
				resetRelativeLayoutVisible(keywordSubRelativeLayout, ivKeywordItemIcon);
				
				setRelativeLayoutVisible(authorSubRelativeLayout, ivAuthorItemIcon);
				authorSubRelativeLayout.requestFocus();
			}        
		});
		
		releaseDateRelativeLayout.setOnClickListener(new View.OnClickListener() {

			// Release date panel, same pattern.
			public void onClick(View arg0) {
				//clear all other selected relative layout
				resetRelativeLayoutVisible(categorySubRelativeLayout, ivCatagoryItemIcon);
				resetRelativeLayoutVisible(titleSubRelativeLayout, ivTitleItemIcon);
				resetRelativeLayoutVisible(bdSubRelativeLayout, ivBdItemIcon);
				resetRelativeLayoutVisible(authorSubRelativeLayout, ivAuthorItemIcon);
				resetRelativeLayoutVisible(abstractSubRelativeLayout, ivAbstractItemIcon);
				resetRelativeLayoutVisible(keywordSubRelativeLayout, ivKeywordItemIcon);
				
				setRelativeLayoutVisible(releaseDateSubRelativeLayout, ivReleaseDateItemIcon);
				releaseDateSubRelativeLayout.requestFocus();
			}        
		});
		
		abstractRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			// Abstract panel, same pattern.
			public void onClick(View arg0) {
				//clear all other selected relative layout
				resetRelativeLayoutVisible(categorySubRelativeLayout, ivCatagoryItemIcon);
				resetRelativeLayoutVisible(titleSubRelativeLayout, ivTitleItemIcon);
				resetRelativeLayoutVisible(bdSubRelativeLayout, ivBdItemIcon);
				resetRelativeLayoutVisible(authorSubRelativeLayout, ivAuthorItemIcon);
				resetRelativeLayoutVisible(releaseDateSubRelativeLayout, ivReleaseDateItemIcon);
				resetRelativeLayoutVisible(keywordSubRelativeLayout, ivKeywordItemIcon);
				
				setRelativeLayoutVisible(abstractSubRelativeLayout, ivAbstractItemIcon);
				abstractSubRelativeLayout.requestFocus();
			}        
		});
		
		keywordRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			// Keyword panel, same pattern.
			public void onClick(View arg0) {
				//clear all other selected relative layout
				resetRelativeLayoutVisible(categorySubRelativeLayout, ivCatagoryItemIcon);
				resetRelativeLayoutVisible(titleSubRelativeLayout, ivTitleItemIcon);
				resetRelativeLayoutVisible(bdSubRelativeLayout, ivBdItemIcon);
				resetRelativeLayoutVisible(authorSubRelativeLayout, ivAuthorItemIcon);
				resetRelativeLayoutVisible(releaseDateSubRelativeLayout, ivReleaseDateItemIcon);
				resetRelativeLayoutVisible(abstractSubRelativeLayout, ivAbstractItemIcon);
				
				setRelativeLayoutVisible(keywordSubRelativeLayout, ivKeywordItemIcon);
				keywordSubRelativeLayout.requestFocus();
			}        
		});

		//Implement a listener for the category spinner
		sSearchCategory.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			// Picking a category hands its code and display name, read at the same position in the
			// parallel lists, to getSubCategory. That call refetches the sub categories for the
			// code, rebuilds the sub spinner and rewrites the category summary. Example: choosing
			// position 2 passes categoryId.get(2) and categoryName.get(2).
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				getSubCategory(v, position, sSearchSubCategory, tvCategoryAdSearchItemResult , categoryId.get(sSearchCategory.getSelectedItemPosition()).toString(), categoryName.get(sSearchCategory.getSelectedItemPosition()).toString());
			}

			// No selection reopens the category panel without changing its icon.
			public void onNothingSelected(AdapterView<?> arg0)
			{
				categorySubRelativeLayout.setVisibility(View.VISIBLE);
			}
		});
		
		//Implement a listener for the sub category spinner
		sSearchSubCategory.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			// Rewrites the summary as "category/sub category". Position 0 (the Search_Criteria_All
			// entry) is written only while the spinner is enabled. When getSubCategory has
			// disabled the spinner because the category has no sub categories, the summary it
			// wrote is left as is.
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				String aSearchCategoryText = sSearchCategory.getSelectedItem().toString();

				if(position != 0){
					String output = aSearchCategoryText + "/" + adapterView.getSelectedItem().toString();
					tvCategoryAdSearchItemResult.setText(output);			
				}else if(sSearchSubCategory.isEnabled()){
					String output = aSearchCategoryText + "/" + adapterView.getSelectedItem().toString();
					tvCategoryAdSearchItemResult.setText(output);	
				}
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
				categorySubRelativeLayout.setVisibility(View.VISIBLE);
			}
		});
		
		//Implement a listener for the department spinner
		sSearchDepartment.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				// The department summary shows the display name of the chosen entry.
				tvBdAdSearchItemResult.setText(adapterView.getSelectedItem().toString());	
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
				bdSubRelativeLayout.setVisibility(View.VISIBLE);
			}
		});
		
		keywordAdSearchSelectLeftButton.setOnClickListener(new View.OnClickListener()
		{
			// Left half means contain: highlight it, unhighlight the right half, then let
			// setContainExactButtonEvent store "L" in the hidden view and build the "label: text"
			// summary.
			public void onClick(View arg0) {
				keywordAdSearchSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
				keywordAdSearchSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);

				String output = setContainExactButtonEvent(tvKeywordAdSearchHiddenSelect, 
														   keywordAdSearchSelectLeftButton, 
														   keywordAdSearchEditText, 
														   tvKeywordAdSearchItemResult, 
														   language, 
														   "L");
				tvKeywordAdSearchItemResult.setText(output);
			}
        });
		
		keywordAdSearchSelectRightButton.setOnClickListener(new View.OnClickListener()
		{
			// Right half means exact match: same steps as the left handler, with the highlights
			// swapped and "R" stored.
			public void onClick(View arg0) {
				keywordAdSearchSelectLeftButton.setBackgroundResource(R.drawable.left_button_not_selected);
				keywordAdSearchSelectRightButton.setBackgroundResource(R.drawable.right_button_selected);

				String output = setContainExactButtonEvent(tvKeywordAdSearchHiddenSelect, 
														   keywordAdSearchSelectRightButton, 
														   keywordAdSearchEditText, 
														   tvKeywordAdSearchItemResult, 
														   language, 
														   "R");
				tvKeywordAdSearchItemResult.setText(output);

			}
        });
		
		keywordAdSearchEditText.addTextChangedListener(new TextWatcher() {			   
		   public void afterTextChanged(Editable editable) {
		   }
		   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
		     int arg3) {             
		   }
		   // Rebuilds the keyword summary on each edit from the current hidden choice and the new
		   // text. Example: "L" with "tax" gives the contain label followed by ": tax". The other
		   // two TextWatcher callbacks do nothing.
		   public void onTextChanged(CharSequence s, int start, int before, int count) {
		    
		    String output = setTextOnTextChanged(tvKeywordAdSearchHiddenSelect, 
			   									 tvKeywordAdSearchItemResult, 
			   								     language, 
			   								     s.toString());
		    tvKeywordAdSearchItemResult.setText(output);
		   }
		  });
		
		titleAdSearchEnglishTitleSelectLeftButton.setOnClickListener(new View.OnClickListener()
		{
			// The English and Chinese title fields share one summary. The clicked side is rebuilt
			// through setContainExactButtonEvent, and the other side through getEditText from its
			// current hidden choice and text.
			public void onClick(View arg0) {
				titleAdSearchEnglishTitleSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
				titleAdSearchEnglishTitleSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);

				String output1 = setContainExactButtonEvent(tvTitleAdSearchEnglishTitleHiddenSelect, 
															titleAdSearchEnglishTitleSelectLeftButton, 
															titleAdSearchEnglishTitleEditText, 
															tvTitleAdSearchItemResult, 
															language, 
															"L");
				String output2 = getEditText(tvTitleAdSearchChineseTitleHiddenSelect, 
											 tvTitleAdSearchItemResult, 
											 language, 
											 titleAdSearchChineseTitleEditText);
				// Summary layout: english_selection, a space, the English part, " ,",
				// chinese_selection, a space, the Chinese part. Example: English contain with
				// "tax" and an empty Chinese field on contain give english_selection + " " +
				// contain label + ": tax ," + chinese_selection + " " + contain label + ": ".
				tvTitleAdSearchItemResult.setText(english_selection + " " + output1 + " ," + chinese_selection + " " + output2);
				}
        });
		
		titleAdSearchEnglishTitleSelectRightButton.setOnClickListener(new View.OnClickListener()
		{
			// English exact-match click: as above, with "R" stored.
			public void onClick(View arg0) {
				titleAdSearchEnglishTitleSelectLeftButton.setBackgroundResource(R.drawable.left_button_not_selected);
				titleAdSearchEnglishTitleSelectRightButton.setBackgroundResource(R.drawable.right_button_selected);

				String output1 = setContainExactButtonEvent(tvTitleAdSearchEnglishTitleHiddenSelect, 
															titleAdSearchEnglishTitleSelectRightButton, 
															titleAdSearchEnglishTitleEditText, 
															tvTitleAdSearchItemResult, 
															language, 
															"R");
				String output2 = getEditText(tvTitleAdSearchChineseTitleHiddenSelect, 
											 tvTitleAdSearchItemResult, 
											 language, 
											 titleAdSearchChineseTitleEditText);
				tvTitleAdSearchItemResult.setText(english_selection + " " + output1 + " ," + chinese_selection + " " + output2);
			}
        });
		
		titleAdSearchEnglishTitleEditText.addTextChangedListener(new TextWatcher() {			   
			   public void afterTextChanged(Editable editable) {
			   }
			   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			     int arg3) {             
			   }
			   // Typing in the English title rebuilds the shared summary from the new text, with
			   // the Chinese half read back from its field.
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
			    
			    String output1 = setTextOnTextChanged(tvTitleAdSearchEnglishTitleHiddenSelect, 
				   									 tvTitleAdSearchItemResult, 
				   								     language, 
				   								     s.toString());
			    String output2 = getEditText(tvTitleAdSearchChineseTitleHiddenSelect, 
											 tvTitleAdSearchItemResult, 
											 language, 
											 titleAdSearchChineseTitleEditText);
			    tvTitleAdSearchItemResult.setText(english_selection + " " + output1 + " ," + chinese_selection + " " + output2);
			   }
		  });
		
		titleAdSearchChineseTitleSelectLeftButton.setOnClickListener(new View.OnClickListener()
		{
			// Chinese handlers put output2, the English half, first, so the summary keeps English
			// before Chinese whichever field changed.
			public void onClick(View arg0) {
				titleAdSearchChineseTitleSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
				titleAdSearchChineseTitleSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);

				String output1 = setContainExactButtonEvent(tvTitleAdSearchChineseTitleHiddenSelect, 
															titleAdSearchChineseTitleSelectLeftButton, 
															titleAdSearchChineseTitleEditText, 
															tvTitleAdSearchItemResult, 
															language, 
															"L");
				String output2 = getEditText(tvTitleAdSearchEnglishTitleHiddenSelect, 
											 tvTitleAdSearchItemResult, 
											 language, 
											 titleAdSearchEnglishTitleEditText);
				tvTitleAdSearchItemResult.setText(english_selection + " " + output2 + " ," + chinese_selection + " " + output1);
				}
        });
		
		titleAdSearchChineseTitleSelectRightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) {
				titleAdSearchChineseTitleSelectLeftButton.setBackgroundResource(R.drawable.left_button_not_selected);
				titleAdSearchChineseTitleSelectRightButton.setBackgroundResource(R.drawable.right_button_selected);

				String output1 = setContainExactButtonEvent(tvTitleAdSearchChineseTitleHiddenSelect, 
															titleAdSearchChineseTitleSelectRightButton, 
															titleAdSearchChineseTitleEditText, 
															tvTitleAdSearchItemResult, 
															language, 
															"R");
				String output2 = getEditText(tvTitleAdSearchEnglishTitleHiddenSelect, 
											 tvTitleAdSearchItemResult, 
											 language, 
											 titleAdSearchEnglishTitleEditText);
				tvTitleAdSearchItemResult.setText(english_selection + " " + output2 + " ," + chinese_selection + " " + output1);
			}
        });
		
		titleAdSearchChineseTitleEditText.addTextChangedListener(new TextWatcher() {			   
			   public void afterTextChanged(Editable editable) {
			   }
			   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			     int arg3) {             
			   }
			   // Chinese title edits: output1 is the Chinese half, placed after the English half
			   // as in the button handlers.
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
			    
			    String output1 = setTextOnTextChanged(tvTitleAdSearchChineseTitleHiddenSelect, 
				   									 tvTitleAdSearchItemResult, 
				   								     language, 
				   								     s.toString());
			    String output2 = getEditText(tvTitleAdSearchEnglishTitleHiddenSelect, 
											 tvTitleAdSearchItemResult, 
											 language, 
											 titleAdSearchEnglishTitleEditText);
			    tvTitleAdSearchItemResult.setText(english_selection + " " + output2 + " ," + chinese_selection + " " + output1);
			   }
		  });
		
		abstractAdSearchEnglishAbstractSelectLeftButton.setOnClickListener(new View.OnClickListener()
		{
			// The abstract buttons and watchers repeat the title logic on their own pair of
			// fields, their hidden views and the shared abstract summary.
			public void onClick(View arg0) {
				abstractAdSearchEnglishAbstractSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
				abstractAdSearchEnglishAbstractSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);

				String output1 = setContainExactButtonEvent(tvAbstractAdSearchEnglishAbstractHiddenSelect, 
															abstractAdSearchEnglishAbstractSelectLeftButton, 
															abstractAdSearchEnglishAbstractEditText, 
															tvAbstractAdSearchItemResult, 
															language, 
															"L");
				String output2 = getEditText(tvAbstractAdSearchChineseAbstractHiddenSelect, 
											 tvAbstractAdSearchItemResult, 
											 language, 
											 abstractAdSearchChineseAbstractEditText);
				tvAbstractAdSearchItemResult.setText(english_selection + " " + output1 + " ," + chinese_selection + " " + output2);
				}
        });
		
		abstractAdSearchEnglishAbstractSelectRightButton.setOnClickListener(new View.OnClickListener()
		{
			// English abstract exact match: stores "R" and keeps the Chinese half from its current
			// state.
			public void onClick(View arg0) {
				abstractAdSearchEnglishAbstractSelectLeftButton.setBackgroundResource(R.drawable.left_button_not_selected);
				abstractAdSearchEnglishAbstractSelectRightButton.setBackgroundResource(R.drawable.right_button_selected);

				String output1 = setContainExactButtonEvent(tvAbstractAdSearchEnglishAbstractHiddenSelect, 
															abstractAdSearchEnglishAbstractSelectRightButton, 
															abstractAdSearchEnglishAbstractEditText, 
															tvAbstractAdSearchItemResult, 
															language, 
															"R");
				String output2 = getEditText(tvAbstractAdSearchChineseAbstractHiddenSelect, 
											 tvAbstractAdSearchItemResult, 
											 language, 
											 abstractAdSearchChineseAbstractEditText);
				tvAbstractAdSearchItemResult.setText(english_selection + " " + output1 + " ," + chinese_selection + " " + output2);
			}
        });
		
		abstractAdSearchEnglishAbstractEditText.addTextChangedListener(new TextWatcher() {			   
			   public void afterTextChanged(Editable editable) {
			   }
			   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			     int arg3) {             
			   }
			   // English abstract edits rebuild the shared abstract summary, English part first.
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
			    
			    String output1 = setTextOnTextChanged(tvAbstractAdSearchEnglishAbstractHiddenSelect, 
				   									 tvAbstractAdSearchItemResult, 
				   								     language, 
				   								     s.toString());
			    String output2 = getEditText(tvAbstractAdSearchChineseAbstractHiddenSelect, 
											 tvAbstractAdSearchItemResult, 
											 language, 
											 abstractAdSearchChineseAbstractEditText);
			    tvAbstractAdSearchItemResult.setText(english_selection + " " + output1 + " ," + chinese_selection + " " + output2);
			   }
		  });
		
		abstractAdSearchChineseAbstractSelectLeftButton.setOnClickListener(new View.OnClickListener()
		{
			// Chinese abstract contain: output1 is the Chinese half and goes second in the
			// summary.
			public void onClick(View arg0) {
				abstractAdSearchChineseAbstractSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
				abstractAdSearchChineseAbstractSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);

				String output1 = setContainExactButtonEvent(tvAbstractAdSearchChineseAbstractHiddenSelect, 
															abstractAdSearchChineseAbstractSelectLeftButton, 
															abstractAdSearchChineseAbstractEditText, 
															tvAbstractAdSearchItemResult, 
															language, 
															"L");
				String output2 = getEditText(tvAbstractAdSearchEnglishAbstractHiddenSelect, 
											 tvAbstractAdSearchItemResult, 
											 language, 
											 abstractAdSearchEnglishAbstractEditText);
				tvAbstractAdSearchItemResult.setText(english_selection + " " + output2 + " ," + chinese_selection + " " + output1);
				}
        });
		
		abstractAdSearchChineseAbstractSelectRightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) {
				abstractAdSearchChineseAbstractSelectLeftButton.setBackgroundResource(R.drawable.left_button_not_selected);
				abstractAdSearchChineseAbstractSelectRightButton.setBackgroundResource(R.drawable.right_button_selected);

				String output1 = setContainExactButtonEvent(tvAbstractAdSearchChineseAbstractHiddenSelect, 
															abstractAdSearchChineseAbstractSelectRightButton, 
															abstractAdSearchChineseAbstractEditText, 
															tvAbstractAdSearchItemResult, 
															language, 
															"R");
				String output2 = getEditText(tvAbstractAdSearchEnglishAbstractHiddenSelect, 
											 tvAbstractAdSearchItemResult, 
											 language, 
											 abstractAdSearchEnglishAbstractEditText);
				tvAbstractAdSearchItemResult.setText(english_selection + " " + output2 + " ," + chinese_selection + " " + output1);
			}
        });
		
		abstractAdSearchChineseAbstractEditText.addTextChangedListener(new TextWatcher() {			   
			   public void afterTextChanged(Editable editable) {
			   }
			   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			     int arg3) {             
			   }
			   // Chinese abstract edits: the English half is read back through getEditText and
			   // placed first.
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
			    
			    String output1 = setTextOnTextChanged(tvAbstractAdSearchChineseAbstractHiddenSelect, 
				   									 tvAbstractAdSearchItemResult, 
				   								     language, 
				   								     s.toString());
			    String output2 = getEditText(tvAbstractAdSearchEnglishAbstractHiddenSelect, 
											 tvAbstractAdSearchItemResult, 
											 language, 
											 abstractAdSearchEnglishAbstractEditText);
			    tvAbstractAdSearchItemResult.setText(english_selection + " " + output2 + " ," + chinese_selection + " " + output1);
			   }
		  });
		
		authorAdSearchSelectLeftButton.setOnClickListener(new View.OnClickListener()
		{
			// Author is a single field, so its handlers match the keyword ones: they store "L" or
			// "R" and show one "label: text" summary.
			public void onClick(View arg0) {
				authorAdSearchSelectLeftButton.setBackgroundResource(R.drawable.left_button_selected);
				authorAdSearchSelectRightButton.setBackgroundResource(R.drawable.right_button_not_selected);
					
				String output = setContainExactButtonEvent(tvAuthorAdSearchHiddenSelect, 
														   authorAdSearchSelectLeftButton, 
														   authorAdSearchEditText, 
														   tvAuthorAdSearchItemResult, 
														   language, 
														   "L");
				tvAuthorAdSearchItemResult.setText(output);
			}
        });
		                                                              
		authorAdSearchSelectRightButton.setOnClickListener(new View.OnClickListener()
		{
			// Author exact match: right half highlighted and "R" stored.
			public void onClick(View arg0) {
				authorAdSearchSelectLeftButton.setBackgroundResource(R.drawable.left_button_not_selected);
				authorAdSearchSelectRightButton.setBackgroundResource(R.drawable.right_button_selected);

				String output = setContainExactButtonEvent(tvAuthorAdSearchHiddenSelect, 
														   authorAdSearchSelectRightButton, 
														   authorAdSearchEditText, 
														   tvAuthorAdSearchItemResult, 
														   language, 
														   "R");
				tvAuthorAdSearchItemResult.setText(output);
			}
        });
		                                                              
		authorAdSearchEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}
			   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			     int arg3) {
			   }
			   // Rebuilds the author summary from the hidden choice and the new text on each edit.
			   public void onTextChanged(CharSequence s, int start, int before, int count) {

				   String output = setTextOnTextChanged(tvAuthorAdSearchHiddenSelect, 
		    					                        tvAuthorAdSearchItemResult, 
		    					                        language, 
		    					                        s.toString());
				   tvAuthorAdSearchItemResult.setText(output);
			   }
		  });
		
		sSearchReleaseDateMonth.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			// Month selection marks the date as touched and stores the position as text (empty for
			// position 0). It then converts that text to targetReleaseDateSelectedMonth and
			// rewrites the summary. Example: with the year field at "12", position 3 gives the
			// summary "12-" followed by the label at index 3.
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{					
				String[] searchReleaseDateMonthArray = null;
				if("en".equals(language)) {
					searchReleaseDateMonthArray = getResources().getStringArray(R.array.Search_Category_Calendar_Month_en);
				}else if("zh".equals(language)) {
					searchReleaseDateMonthArray = getResources().getStringArray(R.array.Search_Category_Calendar_Month_zh);
				}
				
				// Set on any selection event, position 0 included. From then on the search sends
				// the month and year texts as they stand, empty or not.
				tvsearchReleaseDateIsSelected.setText("true");
				if (position == 0){
					tvsearchReleaseDateSelectedMonth.setText("");
				}else{
					tvsearchReleaseDateSelectedMonth.setText("" + position);
				}
				
				String releaseDateMonthSelect = tvsearchReleaseDateSelectedMonth.getText().toString();	    			
    			String releaseDateYearSelect = tvsearchReleaseDateSelectedYear.getText().toString();
    			
    			int releaseDateMonthSelectInt = 0;
    			// Empty month text maps to 0, which indexes the first label of the month array in
    			// the summary below.
    			if("".equals(releaseDateMonthSelect) || releaseDateMonthSelect == null){
    				releaseDateMonthSelectInt = 0;
    			}else{
    				releaseDateMonthSelectInt = Integer.parseInt(releaseDateMonthSelect);
    			}
    			targetReleaseDateSelectedMonth= releaseDateMonthSelectInt;
    			
    			// targetReleaseDateSelectedYear holds the value the year watcher last parsed, so
    			// month and year changes both rebuild the same combined summary.
    			if(targetReleaseDateSelectedYear == 0){
    				tvReleaseDateAdSearchItemResult.setText(searchReleaseDateMonthArray[targetReleaseDateSelectedMonth]);
    			}else{
    				tvReleaseDateAdSearchItemResult.setText(targetReleaseDateSelectedYear + "-" + searchReleaseDateMonthArray[targetReleaseDateSelectedMonth]);
    			}
			}
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		
		searchReleaseDateYearEditText.addTextChangedListener(new TextWatcher() {			   
			   public void afterTextChanged(Editable editable) {
			   }
			   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			     int arg3) {             
			   }
			   // Year edits mark the date as touched, pad the text, store it in the hidden year
			   // view, parse it into targetReleaseDateSelectedYear and rewrite the summary with
			   // the current month. Example: typing "7" stores "0007" for the search but shows 7
			   // in the summary, because the int drops the zeros.
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
				   String[] searchReleaseDateMonthArray = null;
					if("en".equals(language)) {
						searchReleaseDateMonthArray = getResources().getStringArray(R.array.Search_Category_Calendar_Month_en);
					}else if("zh".equals(language)) {
						searchReleaseDateMonthArray = getResources().getStringArray(R.array.Search_Category_Calendar_Month_zh);
					}
					
				    tvsearchReleaseDateIsSelected.setText("true");
				    
				    // left-pad the typed year with zeros to four digits
				    String currentText = ""+s;
				    String selectedYear = "";
				    // Text of four or more characters is kept as typed; for example "12345" stays
				    // "12345".
				    if(currentText.length() < 4){
				    	for(int i = 0; i < 4 - currentText.length(); i++){
				    		selectedYear = "0" + selectedYear;
				    	}
				    	selectedYear = selectedYear + currentText;
				    }else{
				    	selectedYear = currentText;
				    }
				    
				    // Empty text also pads to "0000", so clearing the field, or typing up to four
				    // zeros, leaves the year empty.
				    if("0000".equals(selectedYear)){
				    	selectedYear = "";
				    }
				    
				    tvsearchReleaseDateSelectedYear.setText(selectedYear);
				    
				    
					String releaseDateMonthSelect = tvsearchReleaseDateSelectedMonth.getText().toString();	    			
	    			String releaseDateYearSelect = tvsearchReleaseDateSelectedYear.getText().toString();
	    			
	    			int releaseDateYearSelectInt = 0;	   			
	    			// Empty year text keeps the int at 0, which selects the month-only summary.
	    			if(!"".equals(releaseDateYearSelect) && releaseDateYearSelect != null){
	    				releaseDateYearSelectInt = Integer.parseInt(releaseDateYearSelect);
	    			}
	    			targetReleaseDateSelectedYear = releaseDateYearSelectInt;
	    			
	    			if(targetReleaseDateSelectedYear == 0){
	    				tvReleaseDateAdSearchItemResult.setText(searchReleaseDateMonthArray[targetReleaseDateSelectedMonth]);
	    			}else{
	    				tvReleaseDateAdSearchItemResult.setText(targetReleaseDateSelectedYear + "-" + searchReleaseDateMonthArray[targetReleaseDateSelectedMonth]);
	    			}
			   }
		  });
		
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			// Collects the criteria from the widgets and hidden views and maps them to query
			// codes. It then builds the query string, saves the form state into the target* fields
			// and replaces this fragment with SearchResult.
			public void onClick(View arg0) {
				
				String output = "";
				// Spinner positions become codes through the parallel id lists, so those lists
				// have to still match what the spinners display.
				String categorySelect = categoryId.get(sSearchCategory.getSelectedItemPosition()).toString();
				String subCategorySelect = subCategoryId.get(sSearchSubCategory.getSelectedItemPosition()).toString();
				 
				String englishTitleButtonSelect = tvTitleAdSearchEnglishTitleHiddenSelect.getText().toString();
				String englishTitleEditTextInput = titleAdSearchEnglishTitleEditText.getText().toString();
				
				String chineseTitleButtonSelect = tvTitleAdSearchChineseTitleHiddenSelect.getText().toString();
				String chineseTitleEditTextInput = titleAdSearchChineseTitleEditText.getText().toString();
				
				String bdSelect = bDId.get(sSearchDepartment.getSelectedItemPosition()).toString();
				
				String authorButtonSelect = tvAuthorAdSearchHiddenSelect.getText().toString();
				String authorEditTextIput = authorAdSearchEditText.getText().toString();
				
				String releaseDateIsSelect = tvsearchReleaseDateIsSelected.getText().toString();
				String releaseDateMonthSelect = tvsearchReleaseDateSelectedMonth.getText().toString();
				String releaseDateYearSelect = tvsearchReleaseDateSelectedYear.getText().toString();
				
				String englishAbstractButtonSelect = tvAbstractAdSearchEnglishAbstractHiddenSelect.getText().toString();
				String englishAbstractEditTextInput = abstractAdSearchEnglishAbstractEditText.getText().toString();
				
				String chineseAbstractButtonSelect = tvAbstractAdSearchChineseAbstractHiddenSelect.getText().toString();
				String chineseAbstractEditTextInput = abstractAdSearchChineseAbstractEditText.getText().toString();
				
				String keywordButtonSelect = tvKeywordAdSearchHiddenSelect.getText().toString();
				String keywordEditTextIput = keywordAdSearchEditText.getText().toString();
				
				// An id of "ALL" is sent as an empty value, for category, sub category and
				// department alike.
				if("ALL".equals(categorySelect)){
					categorySelect = "";
				}
				if("ALL".equals(subCategorySelect)){
					subCategorySelect = "";
				} 
				
				// Hidden "L"/"R" become the "C"/"E" codes carried by the *Filter parameters.
				englishTitleButtonSelect = convertSearchButtonKeyword(englishTitleButtonSelect, 0);
				chineseTitleButtonSelect = convertSearchButtonKeyword(chineseTitleButtonSelect, 0);
				
				if("ALL".equals(bdSelect)){
					bdSelect = "";
				}
				
				authorButtonSelect = convertSearchButtonKeyword(authorButtonSelect, 0);
				
				// Until a month or year event writes "true", month and year go out empty.
				if("false".equals(releaseDateIsSelect)){
					releaseDateMonthSelect = "";
					releaseDateYearSelect = "";
				}
				
				englishAbstractButtonSelect = convertSearchButtonKeyword(englishAbstractButtonSelect, 0);
				chineseAbstractButtonSelect = convertSearchButtonKeyword(chineseAbstractButtonSelect, 0);
				
				keywordButtonSelect = convertSearchButtonKeyword(keywordButtonSelect, 0);
				
				
				output = output + "01. categorySelect: " + categorySelect + " , ";
				output = output + "02. subCategorySelect: " + subCategorySelect + " , ";
				output = output + "03. englishTitleButtonSelect: " + englishTitleButtonSelect + " , ";
				output = output + "04. englishTitleEditTextInput: " + englishTitleEditTextInput + " , ";
				output = output + "05. chineseTitleButtonSelect: " + chineseTitleButtonSelect + " , ";
				output = output + "06. chineseTitleEditTextInput: " + chineseTitleEditTextInput + " , ";
				output = output + "07. bdSelect: " + bdSelect + " , ";
				output = output + "08. authorButtonSelect: " + authorButtonSelect + " , ";
				output = output + "09. authorEditTextIput: " + authorEditTextIput + " , ";
				output = output + "10. releaseDateIsSelect: " + releaseDateIsSelect + " , ";
				output = output + "11. releaseDateMonthSelect: " + releaseDateMonthSelect + " , ";
				output = output + "12. releaseDateYearSelect: " + releaseDateYearSelect + " , ";
				output = output + "13. englishAbstractButtonSelect: " + englishAbstractButtonSelect + " , ";
				output = output + "14. englishAbstractEditTextInput: " + englishAbstractEditTextInput + " , ";
				output = output + "15. chineseAbstractButtonSelect: " + chineseAbstractButtonSelect + " , ";
				output = output + "16. chineseAbstractEditTextInput: " + chineseAbstractEditTextInput + " , ";
				output = output + "17. keywordButtonSelect: " + keywordButtonSelect + " , ";
				output = output + "18. keywordEditTextIput: " + keywordEditTextIput + " , ";
				output = output + "End";
				
				// Bundle handed to the result fragment with four entries: searchType, the query
				// string, the current language and the "true" click marker.
				Bundle data = new Bundle();
			
				Context searchContext = AdvancedSearch.this.getActivity();
				Common common = new Common();
			    String aLang = common.checkLanguage(searchContext);
			    
				// Seventeen name=value pairs in a fixed order, joined by &. Only the typed texts
				// go through common.escapeCharacter; codes and date parts are inserted as they
				// are. Example: with the default contain choices, the filter pairs read
				// obPubDetailsEngTitleFilter=C, obPubDetailsChnTitleFilter=C, and so on.
				String aSearchCriteria = searchCriteriaCategory + "=" + categorySelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaSubCategory + "=" + subCategorySelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaEngTitleFilter + "=" + englishTitleButtonSelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaEngTitle + "=" + common.escapeCharacter(englishTitleEditTextInput);
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaChiTitleFilter + "=" + chineseTitleButtonSelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaChiTitle + "=" + common.escapeCharacter(chineseTitleEditTextInput);
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaBD + "=" + bdSelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaAuthorFilter + "=" + authorButtonSelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaAuthor + "=" + common.escapeCharacter(authorEditTextIput);
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaReleaseMonth + "=" + releaseDateMonthSelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaReleaseDt + "=" + releaseDateYearSelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaEngAbstractFilter + "=" + englishAbstractButtonSelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaEngAbstract + "=" + common.escapeCharacter(englishAbstractEditTextInput);
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaChiAbstractFilter + "=" + chineseAbstractButtonSelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaChiAbstract + "=" + common.escapeCharacter(chineseAbstractEditTextInput);
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaKeywordFilter + "=" + keywordButtonSelect;
				aSearchCriteria = aSearchCriteria + "&" + searchCriteriaKeyword + "=" + common.escapeCharacter(keywordEditTextIput);
				
				data.putString("searchType", "advanced");
				data.putString("searchCriteria", aSearchCriteria);
			    data.putString("language", aLang);
			    data.putString("isSearchButtonClick", "true");
			    
			    // Saves the state that onResume and renewSearchItemResult restore later: spinner
			    // positions, the date flag text, and the month and year ints.
			    targetCategoryIndex = sSearchCategory.getSelectedItemPosition();
			    targetSubCategoryIndex = sSearchSubCategory.getSelectedItemPosition();
			    targetDepartmentIndex = sSearchDepartment.getSelectedItemPosition();
			    targetReleaseDateIsSelected = tvsearchReleaseDateIsSelected.getText().toString();
			    // Year text is parsed when present. When it is empty, a positive saved year is
			    // kept and a negative one becomes 0; the month block below follows the same rule.
			    if(!"".equals(tvsearchReleaseDateSelectedYear.getText().toString()) && tvsearchReleaseDateSelectedYear.getText().toString() != null){
			    	targetReleaseDateSelectedYear = Integer.parseInt(tvsearchReleaseDateSelectedYear.getText().toString());
			    }else{
			    	if(targetReleaseDateSelectedYear <= 0){
			    		targetReleaseDateSelectedYear = 0;
			    	}
			    }
			    
			    if(!"".equals(tvsearchReleaseDateSelectedMonth.getText().toString()) && tvsearchReleaseDateSelectedMonth.getText().toString() != null){
			    	targetReleaseDateSelectedMonth = Integer.parseInt(tvsearchReleaseDateSelectedMonth.getText().toString());
			    }else{
			    	if(targetReleaseDateSelectedMonth <= 0){
			    		targetReleaseDateSelectedMonth = 0;
			    	}
			    }
			    
			    // These hold the converted "C"/"E" values; renewSearchItemResult turns them back
			    // into "L"/"R".
			    targetEnglishTitleButtonSelect = englishTitleButtonSelect;
			    targetChineseTitleButtonSelect = chineseTitleButtonSelect;
			    targetAuthorButtonSelect = authorButtonSelect;
			    targetEnglishAbstractButtonSelect = englishAbstractButtonSelect;
			    targetChineseAbstractButtonSelect = chineseAbstractButtonSelect;
			    targetKeywordButtonSelect = keywordButtonSelect;
			    // Set before the switch, so the next onCreateView of this instance skips
			    // refetching the category lists and restores the summaries.
			    targetIsSearchButonClickInBoolean = true;
			    
			    // Static call on the host activity that swaps in SearchResult with the bundle as
			    // its data.
			    SearchFragmentActivity.changeFragmentWithData(new SearchResult(), data);	        

			}
        });
		
		clearAllButton.setOnClickListener(new View.OnClickListener()
		{
			// Clear All removes this fragment and shows a new AdvancedSearch. The new instance
			// starts with default target* fields and the flag false, while the static lists keep
			// their content and may be reused without a fetch.
			public void onClick(View arg0) {
				SearchFragmentActivity.removeFragment();
				SearchFragmentActivity.changeFragment(new AdvancedSearch());
			}
        });
		
		// Restores summaries, hidden choices and button highlights from the target* fields. This
		// happens when checkLatestLangChange reports no change for this language, or while the
		// flag is still set.
		if(!common.checkLatestLangChange(searchContext, language) || targetIsSearchButonClickInBoolean){			
			
			renewSearchItemResult(tvCategoryAdSearchItemResult, tvBdAdSearchItemResult, tvReleaseDateAdSearchItemResult, tvTitleAdSearchEnglishTitleHiddenSelect, tvTitleAdSearchChineseTitleHiddenSelect, tvAuthorAdSearchHiddenSelect, tvAbstractAdSearchEnglishAbstractHiddenSelect, tvAbstractAdSearchChineseAbstractHiddenSelect, tvKeywordAdSearchHiddenSelect, 
								  getCategoryName(), 
								  getSubCategoryName(),
								  getBDName(),
								  searchReleaseDateMonthArray,
								  v);			
		}
		return v;
	}
	
	/**
	 * Puts the saved positions back on the four spinners once the view exists. Setting the
	 * category position can fire the category listener, whose getSubCategory call reapplies
	 * targetSubCategoryIndex when the chosen category is the saved one.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		View v = getView();
		final Spinner aSearchCategory = (Spinner) v.findViewById(R.id.searchCategorySpinner);
		final Spinner aSearchSubCategory = (Spinner) v.findViewById(R.id.searchSubCategorySpinner);	
		final Spinner aSearchDepartment = (Spinner) v.findViewById(R.id.searchBdSpinner);
		final Spinner aSearchReleaseDateMonth = (Spinner) v.findViewById(R.id.searchReleaseDateMonthSpinner);
		
		aSearchCategory.setSelection(targetCategoryIndex);
		aSearchSubCategory.setSelection(targetSubCategoryIndex);
		aSearchDepartment.setSelection(targetDepartmentIndex);
		// The month spinner position equals the stored month number, with 0 meaning no month.
		aSearchReleaseDateMonth.setSelection(targetReleaseDateSelectedMonth);
		
	}
	
	/**
	 * Toggles one panel and its icon together. A visible panel becomes gone with the unselected
	 * triangle; any other state becomes visible with the selected triangle.
	 */
	public void setRelativeLayoutVisible(RelativeLayout rl, ImageView iv){
		if(rl.getVisibility()==View.VISIBLE){
			rl.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.unselectedtriangle);
		}else{
			rl.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.selectedtriangle);
		}
	}
	
	/**
	 * Closes a panel and resets its icon whatever its state, so calling it on a closed panel
	 * changes nothing visible.
	 */
	public void resetRelativeLayoutVisible(RelativeLayout rl, ImageView iv){
		rl.setVisibility(View.GONE);
		iv.setImageResource(R.drawable.unselectedtriangle);
	}
	
	/**
	 * Refetches the sub categories for categorySelected and rebuilds the sub spinner on the
	 * refreshed list. The spinner is enabled only when entries beyond the leading
	 * Search_Criteria_All one exist. The saved sub position is restored when categorySelected is
	 * the saved category, and "name/sub category" is written into the summary.
	 */
	public void getSubCategory(View v, int position, Spinner sSearchSubCategory, TextView tvCategoryAdSearchItemResult, String categorySelected, String categorySelectedName) {
		
		Context searchContext = this.getActivity();
		Common common = new Common();
        String language = common.checkLanguage(searchContext);
		
        boolean needEnable = false;
        // Must run before the adapter is built, since the adapter wraps subCategoryName as filled
        // here.
        setSubCategoriesItems(v, language, categorySelected, searchContext);
	    
		ArrayAdapter<String> subCategoriesAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_spinner_item, subCategoryName);
		subCategoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Example: three sub categories give size 4 and an enabled spinner; none gives size 1 and
		// a disabled one.
		if(subCategoryId.size() > 1){
			needEnable = true;
		}
		sSearchSubCategory.setAdapter(subCategoriesAdapter);	
		sSearchSubCategory.setEnabled(needEnable);
		
		TextView tvCategoryAdSearchSubCategoryItem = (TextView) v.findViewById(R.id.categoryAdSearchSubItemSubCategoryText);
		// The Sub Category label turns grey while the spinner is disabled and black while it is
		// enabled.
		if(needEnable==false){
			tvCategoryAdSearchSubCategoryItem.setTextColor(v.getResources().getColor(R.color.grey));
		}else{
			tvCategoryAdSearchSubCategoryItem.setTextColor(v.getResources().getColor(R.color.black));
		}
		
		if(subCategoryId.size() > 1){
			// Restores the saved sub position only when the code matches the one at the saved
			// category position. Picking another category leaves the fresh adapter at position 0.
			if(categorySelected.equals(categoryId.get(targetCategoryIndex).toString())){
				sSearchSubCategory.setSelection(targetSubCategoryIndex);
			}
		}
		// After setAdapter the selection is position 0, unless it was restored just above.
		String output = sSearchSubCategory.getSelectedItem().toString();
		
		tvCategoryAdSearchItemResult.setText(categorySelectedName + "/" + output);	
	}
	
	/**
	 * Fills the category, sub category and department lists, puts adapters on the four spinners
	 * and writes language-specific texts and hints. It also resets each summary to the
	 * Search_Criteria_All text and applies the default font size from Common.
	 */
	public void resetItemsLanguage(View v, String language, Context aContext) {
		
		Common common = new Common();
		
		// Read once and applied to labels, summaries and buttons after the texts are set.
		final float Textsize = common.showDefaultfontsize();
		
		final TextView tvAdvancedSearchTitle = (TextView) v.findViewById(R.id.adSearchItemTitle);
		
		final Button searchButton = (Button) v.findViewById(R.id.searchButton);
		final Button clearAllButton = (Button) v.findViewById(R.id.clearAllButton);
		
		final TextView tvCategoryAdSearchItem = (TextView) v.findViewById(R.id.categoryAdSearchItem);
		final TextView tvTitleAdSearchItem = (TextView) v.findViewById(R.id.titleAdSearchItem);
		final TextView tvBdAdSearchItem = (TextView) v.findViewById(R.id.bdAdSearchItem);
		final TextView tvAuthorAdSearchItem = (TextView) v.findViewById(R.id.authorAdSearchItem);
		final TextView tvReleaseDateAdSearchItem = (TextView) v.findViewById(R.id.releaseDateAdSearchItem);
		final TextView tvAbstractAdSearchItem = (TextView) v.findViewById(R.id.abstractAdSearchItem);
		final TextView tvKeywordAdSearchItem = (TextView) v.findViewById(R.id.keywordAdSearchItem);
		
		final TextView tvCategoryAdSearchCategoryItem = (TextView) v.findViewById(R.id.categoryAdSearchSubItemCategoryText);
		final TextView tvCategoryAdSearchSubCategoryItem = (TextView) v.findViewById(R.id.categoryAdSearchSubItemSubCategoryText);
		final TextView tvTitleAdSearchEnglishTitleText = (TextView) v.findViewById(R.id.titleAdSearchEnglishTitleText);
		final TextView tvTitleAdSearchChineseTitleText = (TextView) v.findViewById(R.id.titleAdSearchChineseTitleText);
		final TextView tvAbstractAdSearchEnglishAbstractText = (TextView) v.findViewById(R.id.abstractAdSearchEnglishAbstractText);
		final TextView tvAbstractAdSearchChineseAbstractText = (TextView) v.findViewById(R.id.abstractAdSearchChineseAbstractText);
		
		final Spinner sSearchCategory = (Spinner) v.findViewById(R.id.searchCategorySpinner);
		final Spinner sSearchSubCategory = (Spinner) v.findViewById(R.id.searchSubCategorySpinner);	
		final Spinner sSearchDepartment = (Spinner) v.findViewById(R.id.searchBdSpinner);
		final Spinner sSearchReleaseDateMonth = (Spinner) v.findViewById(R.id.searchReleaseDateMonthSpinner);
		
		// Categories are filled first, because setSubCategoriesItems may read categoryId at
		// targetCategoryIndex when deciding whether to refetch.
		setCategoriesItems(v, language, aContext);
	    
		ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_spinner_item, categoryName);
		categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Passing "ALL" keeps only elements whose catCode equals "ALL". Unless the feed has such
		// elements, the sub list ends with just the leading entry, which is the state the skip
		// check in setSubCategoriesItems looks for.
		setSubCategoriesItems(v, language, "ALL", aContext);
	    
		ArrayAdapter<String> subCategoriesAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_spinner_item, subCategoryName);
		subCategoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		
		setBdItems(v, language, aContext);
		
		ArrayAdapter<String> bdAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_spinner_item, bDName);
		bdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The month adapter reads the same string arrays as the month listeners, so spinner
		// position and label index match.
		ArrayAdapter<CharSequence> searchReleaseDateMonthAdapter = null;
		if(language.equals("en")){
			searchReleaseDateMonthAdapter = ArrayAdapter.createFromResource(v.getContext(),R.array.Search_Category_Calendar_Month_en, android.R.layout.simple_spinner_item);
		}else if(language.equals("zh")){
			searchReleaseDateMonthAdapter = ArrayAdapter.createFromResource(v.getContext(),R.array.Search_Category_Calendar_Month_zh, android.R.layout.simple_spinner_item);
		}
		searchReleaseDateMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final TextView tvCategoryAdSearchItemResult = (TextView) v.findViewById(R.id.categoryAdSearchItemResult);
		final TextView tvTitleAdSearchItemResult = (TextView) v.findViewById(R.id.titleAdSearchItemResult);
		final TextView tvBdAdSearchItemResult = (TextView) v.findViewById(R.id.bdAdSearchItemResult);
		final TextView tvAuthorAdSearchItemResult = (TextView) v.findViewById(R.id.authorAdSearchItemResult);
		final TextView tvReleaseDateAdSearchItemResult = (TextView) v.findViewById(R.id.releaseDateAdSearchItemResult);
		final TextView tvAbstractAdSearchItemResult = (TextView) v.findViewById(R.id.abstractAdSearchItemResult);
		final TextView tvKeywordAdSearchItemResult = (TextView) v.findViewById(R.id.keywordAdSearchItemResult);
		
		final Button keywordAdSearchSelectLeftButton = (Button) v.findViewById(R.id.keywordAdSearchSelectLeftButton);
		final Button keywordAdSearchSelectRightButton = (Button) v.findViewById(R.id.keywordAdSearchSelectRightButton);
		final EditText keywordAdSearchEditText = (EditText) v.findViewById(R.id.keywordAdSearchEditText);
		
		final Button titleAdSearchEnglishTitleSelectLeftButton = (Button) v.findViewById(R.id.titleAdSearchEnglishTitleSelectLeftButton);
		final Button titleAdSearchEnglishTitleSelectRightButton = (Button) v.findViewById(R.id.titleAdSearchEnglishTitleSelectRightButton);
		final Button titleAdSearchChineseTitleSelectLeftButton = (Button) v.findViewById(R.id.titleAdSearchChineseTitleSelectLeftButton);
		final Button titleAdSearchChineseTitleSelectRightButton = (Button) v.findViewById(R.id.titleAdSearchChineseTitleSelectRightButton);
		final EditText titleAdSearchEnglishTitleEditText = (EditText) v.findViewById(R.id.titleAdSearchEnglishTitleEditText);
		final EditText titleAdSearchChineseTitleEditText = (EditText) v.findViewById(R.id.titleAdSearchChineseTitleEditText);
		
		final Button abstractAdSearchEnglishAbstractSelectLeftButton = (Button) v.findViewById(R.id.abstractAdSearchEnglishAbstractSelectLeftButton);
		final Button abstractAdSearchEnglishAbstractSelectRightButton = (Button) v.findViewById(R.id.abstractAdSearchEnglishAbstractSelectRightButton);
		final Button abstractAdSearchChineseAbstractSelectLeftButton = (Button) v.findViewById(R.id.abstractAdSearchChineseAbstractSelectLeftButton);
		final Button abstractAdSearchChineseAbstractSelectRightButton = (Button) v.findViewById(R.id.abstractAdSearchChineseAbstractSelectRightButton);
		final EditText abstractAdSearchEnglishAbstractEditText = (EditText) v.findViewById(R.id.abstractAdSearchEnglishAbstractEditText);
		final EditText abstractAdSearchChineseAbstractEditText = (EditText) v.findViewById(R.id.abstractAdSearchChineseAbstractEditText);
		
		final Button authorAdSearchSelectLeftButton = (Button) v.findViewById(R.id.authorAdSearchSelectLeftButton);
		final Button authorAdSearchSelectRightButton = (Button) v.findViewById(R.id.authorAdSearchSelectRightButton);
		final EditText authorAdSearchEditText = (EditText) v.findViewById(R.id.authorAdSearchEditText);
		
		final EditText searchReleaseDateYearEditText = (EditText) v.findViewById(R.id.searchReleaseDateYearEditText);
		
		sSearchCategory.setAdapter(categoriesAdapter);	
		sSearchSubCategory.setAdapter(subCategoriesAdapter);	
		sSearchDepartment.setAdapter(bdAdapter);	
		sSearchReleaseDateMonth.setAdapter(searchReleaseDateMonthAdapter);	
		
		if(language.equals("en")){
			tvAdvancedSearchTitle.setText(R.string.Advanced_Search_Title_en);
			
			searchButton.setText(R.string.Search_Button_en);
			clearAllButton.setText(R.string.Clear_All_Button_en);
			
			tvCategoryAdSearchItem.setText(R.string.Advanced_Search_Item_Category_en);
			tvTitleAdSearchItem.setText(R.string.Advanced_Search_Item_Title_en);
			tvBdAdSearchItem.setText(R.string.Advanced_Search_Item_BD_en);
			tvAuthorAdSearchItem.setText(R.string.Advanced_Search_Item_Author_en);
			tvReleaseDateAdSearchItem.setText(R.string.Advanced_Search_Item_Release_Date_en);
			tvAbstractAdSearchItem.setText(R.string.Advanced_Search_Item_Abstract_en);
			tvKeywordAdSearchItem.setText(R.string.Advanced_Search_Item_Keyword_en);
			
			tvCategoryAdSearchCategoryItem.setText(R.string.Advanced_Search_Category_Text_en);
			tvCategoryAdSearchSubCategoryItem.setText(R.string.Advanced_Search_SubCategory_Text_en);
			// Sub category starts disabled; getSubCategory enables it when the chosen category has
			// sub categories.
			sSearchSubCategory.setEnabled(false);
			
			// Each summary starts with the Search_Criteria_All text, which listeners and the
			// restore step in onCreateView later overwrite.
			tvCategoryAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_en);
			tvTitleAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_en);
			tvBdAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_en);
			tvAuthorAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_en);
			tvReleaseDateAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_en);
			tvAbstractAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_en);
			tvKeywordAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_en);
			
			keywordAdSearchEditText.setHint(R.string.input_keyword_en);
			
			keywordAdSearchSelectLeftButton.setText(R.string.contain_en);
			keywordAdSearchSelectRightButton.setText(R.string.exact_match_en);
			
			titleAdSearchEnglishTitleSelectLeftButton.setText(R.string.contain_en);
			titleAdSearchEnglishTitleSelectRightButton.setText(R.string.exact_match_en);
			titleAdSearchChineseTitleSelectLeftButton.setText(R.string.contain_en);
			titleAdSearchChineseTitleSelectRightButton.setText(R.string.exact_match_en);
			
			titleAdSearchEnglishTitleEditText.setHint(R.string.input_keyword_en);
			titleAdSearchChineseTitleEditText.setHint(R.string.input_keyword_en);
			
			abstractAdSearchEnglishAbstractSelectLeftButton.setText(R.string.contain_en);
			abstractAdSearchEnglishAbstractSelectRightButton.setText(R.string.exact_match_en);
			abstractAdSearchChineseAbstractSelectLeftButton.setText(R.string.contain_en);
			abstractAdSearchChineseAbstractSelectRightButton.setText(R.string.exact_match_en);
			
			abstractAdSearchEnglishAbstractEditText.setHint(R.string.input_keyword_en);
			abstractAdSearchChineseAbstractEditText.setHint(R.string.input_keyword_en);
			
			authorAdSearchEditText.setHint(R.string.input_keyword_en);
			authorAdSearchSelectLeftButton.setText(R.string.contain_en);
			authorAdSearchSelectRightButton.setText(R.string.exact_match_en);
			
			tvTitleAdSearchEnglishTitleText.setText(R.string.Advanced_Search_English_Title_Text_en);
			tvTitleAdSearchChineseTitleText.setText(R.string.Advanced_Search_Chinese_Title_Text_en);
			tvAbstractAdSearchEnglishAbstractText.setText(R.string.Advanced_Search_English_Abstract_Text_en);
			tvAbstractAdSearchChineseAbstractText.setText(R.string.Advanced_Search_Chinese_Abstract_Text_en);
			
			searchReleaseDateYearEditText.setHint(R.string.input_year_en);

		}else if(language.equals("zh")){
			tvAdvancedSearchTitle.setText(R.string.Advanced_Search_Title_zh);
			
			searchButton.setText(R.string.Search_Button_zh);
			clearAllButton.setText(R.string.Clear_All_Button_zh);
			
			tvCategoryAdSearchItem.setText(R.string.Advanced_Search_Item_Category_zh);
			tvTitleAdSearchItem.setText(R.string.Advanced_Search_Item_Title_zh);
			tvBdAdSearchItem.setText(R.string.Advanced_Search_Item_BD_zh);
			tvAuthorAdSearchItem.setText(R.string.Advanced_Search_Item_Author_zh);
			tvReleaseDateAdSearchItem.setText(R.string.Advanced_Search_Item_Release_Date_zh);
			tvAbstractAdSearchItem.setText(R.string.Advanced_Search_Item_Abstract_zh);
			tvKeywordAdSearchItem.setText(R.string.Advanced_Search_Item_Keyword_zh);
			
			tvCategoryAdSearchCategoryItem.setText(R.string.Advanced_Search_Category_Text_zh);
			tvCategoryAdSearchSubCategoryItem.setText(R.string.Advanced_Search_SubCategory_Text_zh);
			sSearchSubCategory.setEnabled(false);
			
			tvCategoryAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_zh);
			tvTitleAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_zh);
			tvBdAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_zh);
			tvAuthorAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_zh);
			tvReleaseDateAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_zh);
			tvAbstractAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_zh);
			tvKeywordAdSearchItemResult.setText(R.string.Advanced_Search_Search_Criteria_All_zh);
			
			keywordAdSearchEditText.setHint(R.string.input_keyword_zh);
			
			keywordAdSearchSelectLeftButton.setText(R.string.contain_zh);
			keywordAdSearchSelectRightButton.setText(R.string.exact_match_zh);
			
			titleAdSearchEnglishTitleSelectLeftButton.setText(R.string.contain_zh);
			titleAdSearchEnglishTitleSelectRightButton.setText(R.string.exact_match_zh);
			titleAdSearchChineseTitleSelectLeftButton.setText(R.string.contain_zh);
			titleAdSearchChineseTitleSelectRightButton.setText(R.string.exact_match_zh);
			
			titleAdSearchEnglishTitleEditText.setHint(R.string.input_keyword_zh);
			titleAdSearchChineseTitleEditText.setHint(R.string.input_keyword_zh);
			
			abstractAdSearchEnglishAbstractSelectLeftButton.setText(R.string.contain_zh);
			abstractAdSearchEnglishAbstractSelectRightButton.setText(R.string.exact_match_zh);
			abstractAdSearchChineseAbstractSelectLeftButton.setText(R.string.contain_zh);
			abstractAdSearchChineseAbstractSelectRightButton.setText(R.string.exact_match_zh);
			
			abstractAdSearchEnglishAbstractEditText.setHint(R.string.input_keyword_zh);
			abstractAdSearchChineseAbstractEditText.setHint(R.string.input_keyword_zh);
			
			authorAdSearchEditText.setHint(R.string.input_keyword_zh);
			authorAdSearchSelectLeftButton.setText(R.string.contain_zh);
			authorAdSearchSelectRightButton.setText(R.string.exact_match_zh);
			
			tvTitleAdSearchEnglishTitleText.setText(R.string.Advanced_Search_English_Title_Text_zh);
			tvTitleAdSearchChineseTitleText.setText(R.string.Advanced_Search_Chinese_Title_Text_zh);
			tvAbstractAdSearchEnglishAbstractText.setText(R.string.Advanced_Search_English_Abstract_Text_zh);
			tvAbstractAdSearchChineseAbstractText.setText(R.string.Advanced_Search_Chinese_Abstract_Text_zh);

			searchReleaseDateYearEditText.setHint(R.string.input_year_zh);
			
		}

		// Font size is applied after the texts, to labels, summaries and buttons. The EditTexts
		// are not in this list and keep their layout size.
		tvAdvancedSearchTitle.setTextSize(Textsize);
		
		searchButton.setTextSize(Textsize);
		clearAllButton.setTextSize(Textsize);
		
		tvCategoryAdSearchCategoryItem.setTextSize(Textsize);
		tvCategoryAdSearchSubCategoryItem.setTextSize(Textsize);
		
		tvCategoryAdSearchItemResult.setTextSize(Textsize);
		tvTitleAdSearchItemResult.setTextSize(Textsize);
		tvBdAdSearchItemResult.setTextSize(Textsize);
		tvAuthorAdSearchItemResult.setTextSize(Textsize);
		tvReleaseDateAdSearchItemResult.setTextSize(Textsize);
		tvAbstractAdSearchItemResult.setTextSize(Textsize);
		tvKeywordAdSearchItemResult.setTextSize(Textsize);
		
		keywordAdSearchSelectLeftButton.setTextSize(Textsize);
		keywordAdSearchSelectRightButton.setTextSize(Textsize);
		
		titleAdSearchEnglishTitleSelectLeftButton.setTextSize(Textsize);
		titleAdSearchEnglishTitleSelectRightButton.setTextSize(Textsize);
		titleAdSearchChineseTitleSelectLeftButton.setTextSize(Textsize);
		titleAdSearchChineseTitleSelectRightButton.setTextSize(Textsize);
		
		abstractAdSearchEnglishAbstractSelectLeftButton.setTextSize(Textsize);
		abstractAdSearchEnglishAbstractSelectRightButton.setTextSize(Textsize);
		abstractAdSearchChineseAbstractSelectLeftButton.setTextSize(Textsize);
		abstractAdSearchChineseAbstractSelectRightButton.setTextSize(Textsize);
		authorAdSearchSelectLeftButton.setTextSize(Textsize);
		authorAdSearchSelectRightButton.setTextSize(Textsize);
		
		tvTitleAdSearchEnglishTitleText.setTextSize(Textsize);
		tvTitleAdSearchChineseTitleText.setTextSize(Textsize);
		tvAbstractAdSearchEnglishAbstractText.setTextSize(Textsize);
		tvAbstractAdSearchChineseAbstractText.setTextSize(Textsize);
		
		tvCategoryAdSearchItem.setTextSize(Textsize);
		tvTitleAdSearchItem.setTextSize(Textsize);
		tvBdAdSearchItem.setTextSize(Textsize);
		tvAuthorAdSearchItem.setTextSize(Textsize);
		tvReleaseDateAdSearchItem.setTextSize(Textsize);
		tvAbstractAdSearchItem.setTextSize(Textsize);
		tvKeywordAdSearchItem.setTextSize(Textsize);
		
	}
	
	/**
	 * Rebuilds the category lists from the network unless they are filled and the language is
	 * unchanged, or the search flag is set. A rebuild clears both lists, adds the leading
	 * Search_Criteria_All entry, then appends each category element whose subCatCode is empty.
	 */
	public void setCategoriesItems(View v, String language, Context aContext){
		
		Common common = new Common();
		
		int categoryIdInt = getCategoryId().size();
		
		// Reads as (list not empty and language unchanged) or flag set, since && binds tighter
		// than ||.
		if(categoryIdInt > 0 && (!common.checkLatestLangChange(aContext, language)) || targetIsSearchButonClickInBoolean){
			Log.d("No Loading setCategoriesItems", "No Loading setCategoriesItems");
		}else{
			categoryId.clear();
			categoryName.clear();
			
			// The query string differs by language; the "zh" form also sends country=TW.
			URL = getString(R.string.app_url);
			if(language.equals("en")){
				currentCategoryUrl = URL + CATEGORYXMLName+"?language=en";
				categoryId.add(getString(R.string.Search_Criteria_All_Code));
				categoryName.add(getString(R.string.Search_Criteria_All_Name_en));
			}else if(language.equals("zh")){
				currentCategoryUrl = URL + CATEGORYXMLName+"?country=TW&language=zh";
				categoryId.add(getString(R.string.Search_Criteria_All_Code));
				categoryName.add(getString(R.string.Search_Criteria_All_Name_zh));
			}
			
			try {
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(currentCategoryUrl); // getting XML from URL
	            
				// An empty or null response is turned into an exception, so it reaches the same
				// logging and toast path as parse or network failures.
				if ("".equals(xml) || xml == null) {
					throw new java.lang.IllegalStateException();
	            } 
				
				// getElementsByTagName returns every category element in document order, top-level
				// categories and sub categories together.
				NodeList nl = parser.getDomElement(xml).getElementsByTagName("category");
	            
				// looping through all category nodes; top-level categories have no sub category code
				for (int i = 0; i < nl.getLength(); i++) {
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					String catCode = e.getAttribute(KEY_CATCODE);
					String subCatCode = e.getAttribute(KEY_SUBCATCODE);
					// DOM getAttribute returns an empty string for a missing attribute, so
					// elements without subCatCode count as top-level. Example: (catCode A, no
					// subCatCode) is kept, while (catCode A, subCatCode A01) is skipped.
					if(subCatCode.equals("") || subCatCode == null){
						categoryId.add(catCode);
						categoryName.add(parser.getValue(e, KEY_NAME));
					}
				}	
			}
			//catch no internet connection
			catch(java.lang.IllegalStateException e){
				// On failure the method logs and shows the disconnect toast. The lists keep what
				// was appended before the failure, including the leading entry when the language
				// is "en" or "zh".
				Log.d("Exception Error IllegalStateException", "" + e);
				loadWithError(v.getContext());
			}catch(java.lang.NullPointerException e){
				Log.d("Exception Error NullPointerException", "" + e);
				loadWithError(v.getContext());
			}catch (Exception e) {
				Log.d("Exception Error", "" + e);
				loadWithError(v.getContext());
			}
		}
		
	}
	
	/**
	 * Same pattern as setCategoriesItems for the sub lists, with a stricter skip test and a filter
	 * on targetCatCode. It clears the search flag at the end whether or not it refetched.
	 */
	public void setSubCategoriesItems(View v, String language, String targetCatCode, Context aContext){
		
		Common common = new Common();
		
		int subCategoryIdInt = getSubCategoryId().size();
		
		// Java binds && tighter than ||, so this reads as ("ALL" call, list holding only the "all"
		// entry, saved category is also "ALL", language unchanged) or the search-return flag is
		// set. Any other call, including every other pick in the category spinner, refetches and
		// rebuilds the sub category lists.
		if("ALL".equals(targetCatCode) && subCategoryIdInt == 1 && (targetCatCode.equals(categoryId.get(targetCategoryIndex).toString())) && (!common.checkLatestLangChange(aContext, language)) || targetIsSearchButonClickInBoolean){
			Log.d("No Loading setSubCategoriesItems", "No Loading setSubCategoriesItems");
		}else{
			subCategoryId.clear();
			subCategoryName.clear();
			
			URL = getString(R.string.app_url);
			if(language.equals("en")){
				currentSubCategoryUrl = URL + CATEGORYXMLName+"?language=en";
				subCategoryId.add(getString(R.string.Search_Criteria_All_Code));
				subCategoryName.add(getString(R.string.Search_Criteria_All_Name_en));
			}else if(language.equals("zh")){
				currentSubCategoryUrl = URL + CATEGORYXMLName+"?country=TW&language=zh";
				subCategoryId.add(getString(R.string.Search_Criteria_All_Code));
				subCategoryName.add(getString(R.string.Search_Criteria_All_Name_zh));
			}
			
			try {
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(currentSubCategoryUrl); // getting XML from URL
	            
				if ("".equals(xml) || xml == null) {
					throw new java.lang.IllegalStateException();
	            } 
				
				NodeList nl = parser.getDomElement(xml).getElementsByTagName("category");
	            
				// looping through all category nodes, keeping the sub categories of the target category
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					String catCode = e.getAttribute(KEY_CATCODE);
					String subCatCode = e.getAttribute(KEY_SUBCATCODE);
					// Keeps elements that carry a subCatCode and belong to targetCatCode. Example
					// with target A: (A, A01) is kept, (A, empty) is top-level and skipped, and
					// (B, B01) belongs to another category and is skipped.
					if(!(subCatCode.equals("")) && !(subCatCode == null) && catCode.equals(targetCatCode)){
						subCategoryId.add(subCatCode);
						subCategoryName.add(parser.getValue(e, KEY_NAME));
					}
				}	
			}
			//catch no internet connection
			catch(java.lang.IllegalStateException e){
				Log.d("Exception Error IllegalStateException", "" + e);
				loadWithError(v.getContext());
			}catch(java.lang.NullPointerException e){
				Log.d("Exception Error NullPointerException", "" + e);
				loadWithError(v.getContext());
			}catch (Exception e) {
				Log.d("Exception Error", "" + e);
				loadWithError(v.getContext());
			}
		}
		// Clearing the flag here ends search-return mode after the first pass through
		// resetItemsLanguage.
		targetIsSearchButonClickInBoolean = false;
	}
	
	/**
	 * Rebuilds the department lists unless they are filled and the language is unchanged, or the
	 * flag is set. Unlike categories, each department element is appended after the leading entry
	 * without filtering.
	 */
	public void setBdItems(View v, String language, Context aContext){
		
		Common common = new Common();
		
		int bDIdInt = getBDId().size();
		
		// Same precedence as in setCategoriesItems. Because this runs after setSubCategoriesItems
		// in resetItemsLanguage, the flag is already false here.
		if(bDIdInt > 0 && (!common.checkLatestLangChange(aContext, language)) || targetIsSearchButonClickInBoolean){
			Log.d("No Loading setBdItems", "No Loading setBdItems");
		}else{
			bDId.clear();
			bDName.clear();
			
			URL = getString(R.string.app_url);
			if(language.equals("en")){
				currentBdUrl = URL + BDXMLName+"?language=en";
				bDId.add(getString(R.string.Search_Criteria_All_Code));
				bDName.add(getString(R.string.Search_Criteria_All_Name_en));
			}else if(language.equals("zh")){
				currentBdUrl = URL + BDXMLName+"?country=TW&language=zh";
				bDId.add(getString(R.string.Search_Criteria_All_Code));
				bDName.add(getString(R.string.Search_Criteria_All_Name_zh));
			}
			
			try {
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(currentBdUrl); // getting XML from URL
	            
				if ("".equals(xml) || xml == null) {
					throw new java.lang.IllegalStateException();
	            } 
				
				NodeList nl = parser.getDomElement(xml).getElementsByTagName("department");
	            
				// looping through all department nodes
				for (int i = 0; i < nl.getLength(); i++) {
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					String bdCode = e.getAttribute(KEY_BDCODE);
					// Code and name go in at the same position, which keeps bDId and bDName
					// parallel for the search button's lookup.
					bDId.add(bdCode);
					bDName.add(parser.getValue(e, KEY_NAME));
				}	
			}
			//catch no internet connection
			catch(java.lang.IllegalStateException e){
				Log.d("Exception Error IllegalStateException", "" + e);
				loadWithError(v.getContext());
			}catch(java.lang.NullPointerException e){
				Log.d("Exception Error NullPointerException", "" + e);
				loadWithError(v.getContext());
			}catch (Exception e) {
				Log.d("Exception Error", "" + e);
				loadWithError(v.getContext());
			}
		}
	}
	
	/**
	 * Shows a short localized disconnect toast; nothing appears for a language other than "en" or
	 * "zh".
	 */
	public void loadWithError(Context context){
		
		Common common = new Common();
		
		String language = common.checkLanguage(context);
		
		if("en".equals(language)){
			Toast.makeText(context , R.string.Disconnect_To_Internet_en , Toast.LENGTH_SHORT).show();
        }else if("zh".equals(language)){
        	Toast.makeText(context , R.string.Disconnect_To_Internet_zh , Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Writes "false" into the is-selected view, so the search button sends empty month and year
	 * values until a month or year listener writes "true".
	 */
	public void initializeReleaseDate(TextView tvsearchReleaseDateIsSelected, TextView tvsearchReleaseDateSelectedMonth, TextView tvsearchReleaseDateSelectedYear, String language) {
		String[] searchReleaseDateMonthArray = null;
		if("en".equals(language)) {
			searchReleaseDateMonthArray = getResources().getStringArray(R.array.Search_Category_Calendar_Month_en);
		}else if("zh".equals(language)) {
			searchReleaseDateMonthArray = getResources().getStringArray(R.array.Search_Category_Calendar_Month_zh);
		}
		
		Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);    
        
        // current year and month label
        String currentDate = Integer.toString(year) + "-" + searchReleaseDateMonthArray[month];
        
        tvsearchReleaseDateIsSelected.setText("false");
	}
	
	/**
	 * Stores currentSelected in the hidden view and returns the matching localized label, ": " and
	 * the field's text. Example: "R" with text "abc" gives the exact-match label followed by ":
	 * abc". A currentSelected other than "L" or "R" leaves the hidden view alone and returns an
	 * empty string.
	 */
	public String setContainExactButtonEvent(TextView tvAdSearchHiddenSelect, Button adSearchSelectButton, EditText adSearchEditText, TextView tvAdSearchItemResult, String language, String currentSelected){
		String text = (String) tvAdSearchHiddenSelect.getText();
		String output = "";
		
		if("L".equals(currentSelected)){
			tvAdSearchHiddenSelect.setText("L");
			if(adSearchEditText.getTextSize() > 0){
				if(language.equals("en")){
					output = getString(R.string.contain_en) + ": ";
				}else if(language.equals("zh")){
					output = getString(R.string.contain_zh) + ": ";
				}
				output = output + adSearchEditText.getText().toString();
			}
		}else if("R".equals(currentSelected)){
			tvAdSearchHiddenSelect.setText("R");	
			if(adSearchEditText.getTextSize() > 0){
				if(language.equals("en")){
					output = getString(R.string.exact_match_en) + ": ";
				}else if(language.equals("zh")){
					output = getString(R.string.exact_match_zh) + ": ";
				}
				output = output + adSearchEditText.getText().toString();
			}
		}
		return output;
	}
	
	/**
	 * Builds "label: text" from the choice already in the hidden view and the new text passed by a
	 * TextWatcher. If the hidden view holds neither "L" nor "R", only the text is returned.
	 */
	public String setTextOnTextChanged(TextView tvAdSearchHiddenSelect, TextView tvAdSearchItemResult, String language, String inputText){
		String output = "";
		String currentAdSearchHiddenSelect = (String) tvAdSearchHiddenSelect.getText();
		
		if("L".equals(currentAdSearchHiddenSelect)){
			if(language.equals("en")){
				output = getString(R.string.contain_en) + ": ";
			}else if(language.equals("zh")){
				output = getString(R.string.contain_zh) + ": ";
			}
		}else if("R".equals(currentAdSearchHiddenSelect)){
			if(language.equals("en")){
				output = getString(R.string.exact_match_en) + ": ";
			}else if(language.equals("zh")){
				output = getString(R.string.exact_match_zh) + ": ";
			}
		}
		output = output + inputText;
		return output;
	}
	
	/**
	 * Same as setTextOnTextChanged, but reads the text from the EditText; used to rebuild the half
	 * of a shared summary that did not change.
	 */
	public String getEditText(TextView tvAdSearchHiddenSelect, TextView tvAdSearchItemResult, String language, EditText adSearchEditText){
		String output = "";
		String currentAdSearchHiddenSelect = (String) tvAdSearchHiddenSelect.getText();
		
		if("L".equals(currentAdSearchHiddenSelect)){
			if(language.equals("en")){
				output = getString(R.string.contain_en) + ": ";
			}else if(language.equals("zh")){
				output = getString(R.string.contain_zh) + ": ";
			}
		}else if("R".equals(currentAdSearchHiddenSelect)){
			if(language.equals("en")){
				output = getString(R.string.exact_match_en) + ": ";
			}else if(language.equals("zh")){
				output = getString(R.string.exact_match_zh) + ": ";
			}
		}
		output = output + adSearchEditText.getText().toString();
		return output;
	}

	/**
	 * Restores the summaries and contain/exact state from the target* fields. Category and
	 * department names are looked up at the saved positions, and the date summary is rebuilt only
	 * when the saved flag is "true". Each saved "C"/"E" is turned back into "L"/"R", written into
	 * its hidden view and shown on its buttons.
	 */
	public void renewSearchItemResult(TextView tvCategoryAdSearchItemResult, TextView tvBdAdSearchItemResult, TextView tvReleaseDateAdSearchItemResult, TextView tvTitleAdSearchEnglishTitleHiddenSelect, TextView tvTitleAdSearchChineseTitleHiddenSelect, TextView tvAuthorAdSearchHiddenSelect, TextView tvAbstractAdSearchEnglishAbstractHiddenSelect, TextView tvAbstractAdSearchChineseAbstractHiddenSelect, TextView tvKeywordAdSearchHiddenSelect, ArrayList<String> categoryName, ArrayList<String> subCategoryName, ArrayList<String> bDName, String[] searchReleaseDateMonthArray, View v){
		
		final Button titleAdSearchEnglishTitleSelectLeftButton = (Button) v.findViewById(R.id.titleAdSearchEnglishTitleSelectLeftButton);
		final Button titleAdSearchEnglishTitleSelectRightButton = (Button) v.findViewById(R.id.titleAdSearchEnglishTitleSelectRightButton);
		final Button titleAdSearchChineseTitleSelectLeftButton = (Button) v.findViewById(R.id.titleAdSearchChineseTitleSelectLeftButton);
		final Button titleAdSearchChineseTitleSelectRightButton = (Button) v.findViewById(R.id.titleAdSearchChineseTitleSelectRightButton);
		final Button authorAdSearchSelectLeftButton = (Button) v.findViewById(R.id.authorAdSearchSelectLeftButton);
		final Button authorAdSearchSelectRightButton = (Button) v.findViewById(R.id.authorAdSearchSelectRightButton);
		final Button abstractAdSearchEnglishAbstractSelectLeftButton = (Button) v.findViewById(R.id.abstractAdSearchEnglishAbstractSelectLeftButton);
		final Button abstractAdSearchEnglishAbstractSelectRightButton = (Button) v.findViewById(R.id.abstractAdSearchEnglishAbstractSelectRightButton);
		final Button abstractAdSearchChineseAbstractSelectLeftButton = (Button) v.findViewById(R.id.abstractAdSearchChineseAbstractSelectLeftButton);
		final Button abstractAdSearchChineseAbstractSelectRightButton = (Button) v.findViewById(R.id.abstractAdSearchChineseAbstractSelectRightButton);
		final Button keywordAdSearchSelectLeftButton = (Button) v.findViewById(R.id.keywordAdSearchSelectLeftButton);
		final Button keywordAdSearchSelectRightButton = (Button) v.findViewById(R.id.keywordAdSearchSelectRightButton);
		
		// The saved positions have to be valid for the current lists; the sub category name is
		// read from whatever subCategoryName holds at this point.
		String aCategoryName = categoryName.get(targetCategoryIndex).toString();
		String aSubCategoryName = subCategoryName.get(targetSubCategoryIndex).toString();
		tvCategoryAdSearchItemResult.setText(aCategoryName + "/" + aSubCategoryName);	
		
		tvBdAdSearchItemResult.setText(bDName.get(targetDepartmentIndex).toString());	

		// A null value means no search has been made, and "false" means the date was never
		// touched; either way the Search_Criteria_All text from resetItemsLanguage stays.
		if(targetReleaseDateIsSelected != null && "true".equals(targetReleaseDateIsSelected)){
			if(targetReleaseDateSelectedYear == 0){
				tvReleaseDateAdSearchItemResult.setText(searchReleaseDateMonthArray[targetReleaseDateSelectedMonth]);
			}else{
				tvReleaseDateAdSearchItemResult.setText(targetReleaseDateSelectedYear + "-" + searchReleaseDateMonthArray[targetReleaseDateSelectedMonth]);
			}
		}
		
		// A null field means no search yet, so that choice keeps the default set in onCreateView.
		// Because the conversion happens in place, a later call sees "L" or "R", which option 1
		// passes through unchanged.
		if(targetEnglishTitleButtonSelect != null){
			targetEnglishTitleButtonSelect = convertSearchButtonKeyword(targetEnglishTitleButtonSelect, 1);
			tvTitleAdSearchEnglishTitleHiddenSelect.setText(targetEnglishTitleButtonSelect);
			updatedSelectButton(titleAdSearchEnglishTitleSelectLeftButton, titleAdSearchEnglishTitleSelectRightButton, targetEnglishTitleButtonSelect);
		}
		
		if(targetChineseTitleButtonSelect != null){
			targetChineseTitleButtonSelect = convertSearchButtonKeyword(targetChineseTitleButtonSelect, 1);
			tvTitleAdSearchChineseTitleHiddenSelect.setText(targetChineseTitleButtonSelect);
			updatedSelectButton(titleAdSearchChineseTitleSelectLeftButton, titleAdSearchChineseTitleSelectRightButton, targetChineseTitleButtonSelect);
		}
		
		if(targetAuthorButtonSelect != null){
			targetAuthorButtonSelect = convertSearchButtonKeyword(targetAuthorButtonSelect, 1);
			tvAuthorAdSearchHiddenSelect.setText(targetAuthorButtonSelect);
			updatedSelectButton(authorAdSearchSelectLeftButton, authorAdSearchSelectRightButton, targetAuthorButtonSelect);
		}
		
		if(targetEnglishAbstractButtonSelect != null){
			targetEnglishAbstractButtonSelect = convertSearchButtonKeyword(targetEnglishAbstractButtonSelect, 1);
			tvAbstractAdSearchEnglishAbstractHiddenSelect.setText(targetEnglishAbstractButtonSelect);
			updatedSelectButton(abstractAdSearchEnglishAbstractSelectLeftButton, abstractAdSearchEnglishAbstractSelectRightButton, targetEnglishAbstractButtonSelect);
		}
		
		if(targetChineseAbstractButtonSelect != null){
			targetChineseAbstractButtonSelect = convertSearchButtonKeyword(targetChineseAbstractButtonSelect, 1);
			tvAbstractAdSearchChineseAbstractHiddenSelect.setText(targetChineseAbstractButtonSelect);
			updatedSelectButton(abstractAdSearchChineseAbstractSelectLeftButton, abstractAdSearchChineseAbstractSelectRightButton, targetChineseAbstractButtonSelect);
		}
		
		if(targetKeywordButtonSelect != null){
			targetKeywordButtonSelect = convertSearchButtonKeyword(targetKeywordButtonSelect, 1);
			tvKeywordAdSearchHiddenSelect.setText(targetKeywordButtonSelect);
			updatedSelectButton(keywordAdSearchSelectLeftButton, keywordAdSearchSelectRightButton, targetKeywordButtonSelect);
		}

	}

	/**
	 * Values other than the four letters, and options other than 0 and 1, are returned unchanged.
	 * That is why renewSearchItemResult can convert a field that already holds "L" or "R".
	 */
	public String convertSearchButtonKeyword(String buttonSelect, int choiceOption){
		//choiceOption == 0 converts the Left/Right button selection into the Contain/Exact match search code
		//choiceOption == 1 converts the Contain/Exact match search code back into the Left/Right button selection
		if(choiceOption == 0){
			if("L".equals(buttonSelect)){
				buttonSelect = "C";
			}else if("R".equals(buttonSelect)){
				buttonSelect = "E";
			}
		}else if(choiceOption == 1){
			if("C".equals(buttonSelect)){
				buttonSelect = "L";
			}else if("E".equals(buttonSelect)){
				buttonSelect = "R";
			}
		}
		return buttonSelect;
	}
	
	/**
	 * leftButton is the left ("L") half and rightButton the right ("R") half. Any other value
	 * leaves both backgrounds unchanged.
	 */
	public void updatedSelectButton(Button leftButton, Button rightButton, String buttonSelect){
		if("L".equals(buttonSelect)){
			leftButton.setBackgroundResource(R.drawable.left_button_selected);
			rightButton.setBackgroundResource(R.drawable.right_button_not_selected);
		}else if("R".equals(buttonSelect)){
			leftButton.setBackgroundResource(R.drawable.left_button_not_selected);
			rightButton.setBackgroundResource(R.drawable.right_button_selected);
		}	
	}
	
	/**
	 * Getters return the shared list itself, so callers see later clears and appends.
	 */
	public static ArrayList<String> getCategoryId() {
		return categoryId;
	}

	/**
	 * Setters replace the static reference; an adapter built earlier keeps the list object it was
	 * given.
	 */
	public static void setCategoryId(ArrayList<String> categoryId) {
		AdvancedSearch.categoryId = categoryId;
	}

	public static ArrayList<String> getCategoryName() {
		return categoryName;
	}

	public static void setCategoryName(ArrayList<String> categoryName) {
		AdvancedSearch.categoryName = categoryName;
	}

	public static ArrayList<String> getSubCategoryId() {
		return subCategoryId;
	}

	public static void setSubCategoryId(ArrayList<String> subCategoryId) {
		AdvancedSearch.subCategoryId = subCategoryId;
	}

	public static ArrayList<String> getSubCategoryName() {
		return subCategoryName;
	}

	public static void setSubCategoryName(ArrayList<String> subCategoryName) {
		AdvancedSearch.subCategoryName = subCategoryName;
	}

	public static ArrayList<String> getBDId() {
		return bDId;
	}

	public static void setBDId(ArrayList<String> bDId) {
		AdvancedSearch.bDId = bDId;
	}

	public static ArrayList<String> getBDName() {
		return bDName;
	}

	public static void setBDName(ArrayList<String> bDName) {
		AdvancedSearch.bDName = bDName;
	}
	
}
