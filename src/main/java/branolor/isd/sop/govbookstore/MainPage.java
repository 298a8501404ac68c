/*
 * Runs the app's five-tab main screen. A TabHost hosts one embedded activity per tab through a
 * LocalActivityManager, under a header banner and tab titles that follow the current language.
 * onCreate reads and then clears a pending book id and language from the default shared
 * preferences, builds the tabs, and wires touch listeners. A press reloads a tab's content, and a
 * release recolors that tab and swaps its icon. The first tab is then seeded with either the
 * top-sellers list or a book-details view. Each lifecycle call is passed on to the
 * LocalActivityManager so the tab activities follow this one. onResume re-applies the
 * language-dependent text and reloads the current tab when the language, English filter or font
 * size differs from the recorded values.
 */
package branolor.isd.sop.govbookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import branolor.isd.sop.govbookstore.categories.Categories;
import branolor.isd.sop.govbookstore.categories.CategoriesFragmentActivity;
import branolor.isd.sop.govbookstore.information_and_setting.InformationAndSetting;
import branolor.isd.sop.govbookstore.new_releases.NewReleases;
import branolor.isd.sop.govbookstore.new_releases.NewReleasesFragmentActivity;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.publication.BookDetails;
import branolor.isd.sop.govbookstore.search.Search;
import branolor.isd.sop.govbookstore.search.SearchFragmentActivity;
import branolor.isd.sop.govbookstore.subscription.Subscription;
import branolor.isd.sop.govbookstore.subscription.SubscriptionFragmentActivity;
import branolor.isd.sop.govbookstore.top_sellers.TopSellers;
import branolor.isd.sop.govbookstore.top_sellers.TopSellersFragmentActivity;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MainPage extends Activity {

    /**
     * Key for a pending book id, both in the default shared preferences and in the Bundle handed
     * to BookDetails.
     */
    public static final String KEY_ID = "id";
    /**
     * Key for the language that goes with the KEY_ID book id, stored and passed the same way.
     */
    public static final String KEY_LANG = "language";
    /**
     * Bundle key that refreshTabReclick sets to "Y" when it hands a fresh fragment to a tab's
     * fragment activity.
     */
    public static final String KEY_RESET = "reset";
    public static final String CLASSNAME_TOPSELLERS = "TopSellers";
    public static final String CLASSNAME_SEARCH = "Search";
    public static final String CLASSNAME_ADVANCEDSEARCH = "AdvancedSearch";

    /**
     * Tab indices 0 to 4 are top sellers, new releases, categories, subscription and search, in
     * the order addNewTabGroup adds them; every index switch in this class relies on that order.
     */
    private TabHost mHost;
    /**
     * Runs the tab activities inside this one; it is created in onCreate before mHost.setup, and
     * onResume, onPause and onDestroy forward their events to it.
     */
    LocalActivityManager lam;
    /**
     * A final field with a constant initializer is a compile-time constant, which lets
     * onOptionsItemSelected use it as a case label.
     */
    private final int settingMenuId = Menu.FIRST;
    private ProgressDialog progressDialog;
    private boolean completeProgressDialog;
    public View aView;
    public String headerName;
    public TextView tvHeaderTitleTextView;
    /**
     * Hidden view used as shared storage for the smallest tab-title size in sp, kept as a decimal
     * integer string; it starts at default_tab_widget_font_size and getTabIndicator only lowers
     * it.
     */
    public TextView hiddenSmallFontSize;
    /**
     * Book id read from preferences in onCreate; an empty value means no book view is pending.
     */
    public String targetId = "";
    public String targetLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("onCreate", "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_page);

        // Read the pending book target once, then clear it
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Missing keys give an empty string, which onCreate later treats as "show the top-sellers
        // list".
        targetId = sharedPref.getString(KEY_ID, "");
        targetLang = sharedPref.getString(KEY_LANG, "");

        // Clearing both keys right after reading them means a later creation of this activity
        // opens the default content instead of the same book again; commit writes them
        // synchronously.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_ID, "");
        editor.putString(KEY_LANG, "");
        editor.commit();

        mHost = (TabHost) findViewById(android.R.id.tabhost);
        // With the second argument false, the manager may keep several tab activities running at
        // once. dispatchCreate restores their saved state, and both calls must come before
        // mHost.setup(lam) because the tabs use Intent content.
        lam = new LocalActivityManager(this, false);
        lam.dispatchCreate(savedInstanceState);
        mHost.setup(lam);

        DisplayMetrics aDisplaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(aDisplaymetrics);

        // The header gets 10% of the screen height, computed in integer arithmetic before the
        // float conversion; a 1925 px tall screen gives 1925 * 10 / 100 = 192 px.
        float adjustedRelativeLayoutHeight = aDisplaymetrics.heightPixels * 10 / 100;

        ((RelativeLayout) findViewById(R.id.header)).getLayoutParams().height = (int) adjustedRelativeLayoutHeight;

        // Recording the current language, English filter and font size as the latest values gives
        // onResume a baseline for its change checks.
        Common common = new Common();
        String language = common.checkLanguage(this);
        common.setLatestLang(this, language, true);
        common.setLatestFilterByEng(this, common.showFilter_by_english(this), true);
        common.setLatestFontSize(this, common.showfontsize(this), true);

        hiddenSmallFontSize = (TextView) findViewById(R.id.hiddenSmallFontSize);
        // Seeds the smallest-title-size store that the tab indicators read and lower during
        // layout.
        hiddenSmallFontSize.setText(getString(R.string.default_tab_widget_font_size));

        InputMethodManager systemService = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The action bar exists only from Honeycomb (API 11) on, so it is hidden only there and
        // the custom header takes its place.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
		
			getActionBar().hide();
		}

        // Tabs must exist before the setCurrentTab calls and the getChildAt lookups below. Only
        // "en" and "zh" add them, and the listeners below expect all five.
        addNewTabGroup(mHost, language);

        // onSaveInstanceState stores the tab index as a string, so it is parsed back here, and
        // changeTabSelected gives the restored tab its highlighted icon.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            int selectedInt = Integer.parseInt(savedInstanceState.getString("previousTab"));
            mHost.setCurrentTab(selectedInt);
            changeTabSelected(selectedInt);
            aView = getCurrentFocus();
        } else {
            // On a fresh start tab 0 is shown; addNewTabGroup already gave it the highlighted
            // icon.
            mHost.setCurrentTab(0);
        }

        // Sets the titles from string resources in place, keeping the indicator views created by
        // addNewTabGroup.
        changeTabText(mHost, language);

        ImageView banner = (ImageView) findViewById(R.id.banner1);
        common.changeBannerLanguage(banner, language);

        // The tab id is the title string given to newTabSpec, so both the English and Chinese
        // titles are matched. An unmatched id leaves index 0. The icon logic below repeats
        // changeTabSelected.
        mHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                int currentSelectedTab = 0;

                if (getString(R.string.Top_Sellers_Title_en).equals(tabId) || getString(R.string.Top_Sellers_Title_zh).equals(tabId)) {
                    currentSelectedTab = 0;
                } else if (getString(R.string.New_Release_Title_en).equals(tabId) || getString(R.string.New_Release_Title_zh).equals(tabId)) {
                    currentSelectedTab = 1;
                } else if (getString(R.string.Categories_Title_en).equals(tabId) || getString(R.string.Categories_Title_zh).equals(tabId)) {
                    currentSelectedTab = 2;
                } else if (getString(R.string.Subscription_Title_en).equals(tabId) || getString(R.string.Subscription_Title_zh).equals(tabId)) {
                    currentSelectedTab = 3;
                } else if (getString(R.string.Search_Title_en).equals(tabId) || getString(R.string.Search_Title_zh).equals(tabId)) {
                    currentSelectedTab = 4;
                }

                // The selected icon is looked up before the loop resets every icon to its plain
                // drawable, then receives its highlighted variant afterwards.
                ImageView iv = (ImageView) mHost.getTabWidget().getChildAt(currentSelectedTab).findViewById(R.id.tabImageView);

                for (int i = 0; i < mHost.getTabWidget().getTabCount(); i++) {
                    ImageView iv2 = (ImageView) mHost.getTabWidget().getChildAt(i).findViewById(R.id.tabImageView);
                    if (i == 0) {
                        iv2.setImageDrawable(getResources().getDrawable(R.drawable.tabbar1));
                    } else if (i == 1) {
                        iv2.setImageDrawable(getResources().getDrawable(R.drawable.tabbar2));
                    } else if (i == 2) {
                        iv2.setImageDrawable(getResources().getDrawable(R.drawable.tabbar3));
                    } else if (i == 3) {
                        iv2.setImageDrawable(getResources().getDrawable(R.drawable.tabbar4));
                    } else if (i == 4) {
                        iv2.setImageDrawable(getResources().getDrawable(R.drawable.tabbar5));
                    }
                }

                if (currentSelectedTab == 0) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.tabbar1_02));
                } else if (currentSelectedTab == 1) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.tabbar2_02));
                } else if (currentSelectedTab == 2) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.tabbar3_02));
                } else if (currentSelectedTab == 3) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.tabbar4_02));
                } else if (currentSelectedTab == 4) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.tabbar5_02));
                }

            }
        });

        // The five touch listeners share one pattern: on press the tab's content is reloaded, and
        // on release every tab is painted blue, the touched one orange, and its icon is
        // highlighted.
        mHost.getTabWidget().getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                 if(action ==
                 MotionEvent.ACTION_DOWN) { 
                	 refreshTabReclick(0); 
                 }
                 else
                 if(action == MotionEvent.ACTION_UP) {
					// The icon of the tab current before the release is highlighted first, but
					// changeTabSelected(0) below replaces that, so tab 0 ends up highlighted.
					int currentSelectedTab = mHost.getCurrentTab();
					changeTabSelected(currentSelectedTab);
					
					resetTabSelected(v); 
					changeTabSelected(0);
					mHost.getTabWidget().getChildAt(0).setBackgroundColor(v.getResources().getColor(R.color.orange));
				}
                 

                // Returning false leaves the event to the TabWidget, which still performs the tab
                // switch.
                return false;
            }

        });

        // Same press and release handling as tab 0, for tab 1, without re-highlighting the
        // previously current tab first.
        mHost.getTabWidget().getChildAt(1).setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                 if(action ==
                 MotionEvent.ACTION_DOWN) { 
                	 refreshTabReclick(1); 
                 }
                 else if(action == MotionEvent.ACTION_UP) { 
                	 resetTabSelected(v); 
                	 changeTabSelected(1);
					mHost.getTabWidget().getChildAt(1).setBackgroundColor(v.getResources().getColor(R.color.orange)); 
                 }

                return false;
            }

        });
        mHost.getTabWidget().getChildAt(2).setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

				if (action ==
				MotionEvent.ACTION_DOWN) {
					refreshTabReclick(2);
				}
				else if (action == MotionEvent.ACTION_UP) { 
					resetTabSelected(v); 
					changeTabSelected(2);
					mHost.getTabWidget().getChildAt(2).setBackgroundColor(v.getResources().getColor(R.color.orange)); 
				}

                return false;
            }

        });

        mHost.getTabWidget().getChildAt(3).setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                 if(action ==
                 MotionEvent.ACTION_DOWN) { 
                	 refreshTabReclick(3); 
                 }
				else if (action == MotionEvent.ACTION_UP) {
					resetTabSelected(v);
					changeTabSelected(3);
					mHost.getTabWidget().getChildAt(3).setBackgroundColor(v.getResources().getColor(R.color.orange));
				}

                return false;
            }
        });

        mHost.getTabWidget().getChildAt(4).setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                 if(action == MotionEvent.ACTION_DOWN) { 
                	 refreshTabReclick(4); 
                 }
				else if (action == MotionEvent.ACTION_UP) {
					resetTabSelected(v);
					changeTabSelected(4);
					mHost.getTabWidget().getChildAt(4).setBackgroundColor(v.getResources().getColor(R.color.orange));
				}

                return false;
            }
        });

		// With no pending book, tab 0 shows the top-sellers list; otherwise it gets a BookDetails
		// fragment carrying the id and language under KEY_ID and KEY_LANG.
		if ("".equals(targetId) || targetId == null) {
			TopSellersFragmentActivity.initFragment(new TopSellers());
		} else {
			Bundle data = new Bundle();
			data.putString(KEY_ID, targetId);
			data.putString(KEY_LANG, targetLang);
			TopSellersFragmentActivity.initFragmentWithData(
					new BookDetails(), data);
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a string because onCreate reads it back with Integer.parseInt.
        outState.putString("previousTab", "" + mHost.getCurrentTab());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("onRestoreInstanceState", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {

        // isFinishing tells the manager whether the tab activities are being finished along with
        // this one.
        lam.dispatchPause(isFinishing());

        Log.d("onPause", "onPause");

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The tab activities are destroyed with this one.
        lam.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d("onResume", "onResume");
        // Resumes the tab activities before this activity's own resume work.
        lam.dispatchResume();
        super.onResume();

        Common common = new Common();
        String language = common.checkLanguage(this);
        ImageView banner = (ImageView) findViewById(R.id.banner1);
        common.changeBannerLanguage(banner, language);
        // Language may have changed in the settings screen, so the banner, titles and selected
        // icon are re-applied on every resume.
        changeTabText(mHost, language);

        int selectedInt = mHost.getCurrentTab();
        changeTabSelected(selectedInt);

        // Each check compares a current setting with the value recorded by onCreate or
        // settingClick. If any differs, only the current tab's content is rebuilt; for example,
        // switching from "en" to "zh" in settings reloads the visible tab in Chinese.
        if (common.checkLatestLangChange(this, language) || common.checkLatestFilterByEngChange(this, common.showFilter_by_english(this))
                || common.checkLatestFontSizeChange(this, common.showfontsize(this))) {
            refreshTabSelected(selectedInt);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuild the menu each time so it follows the current language
        menu.clear();

        Common common = new Common();
        String language = common.checkLanguage(this);

        addMenuGroup(menu, language);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The superclass result is ignored; this method always reports the selection as handled.
        super.onOptionsItemSelected(item);

        Common common = new Common();
        common.checkLanguage(this);

        switch (item.getItemId()) {

			// settingMenuId is the item id given in addMenuGroup.
			case settingMenuId:
			{
				settingClick();
				break;
			}
        }

        return true;
    }

    /**
     * The tab id equals tabName, which onTabChanged matches against titles. The content is an
     * Intent for cls, which the LocalActivityManager starts inside the tab. Call order fixes the
     * tab index.
     */
    public void addNewTab(TabHost tabHost, Class<?> cls, String tabName, Drawable icon) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabName);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), tabName, icon));
        Intent intent = new Intent(this, cls);
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);
    }

    /**
     * Builds a tab indicator from tab_layout with the title and icon. changeTabText later expects
     * this root to be a LinearLayout whose second child is the title TextView.
     */
    public View getTabIndicator(Context context, String title, Drawable icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        ImageView iv = (ImageView) view.findViewById(R.id.tabImageView);

        tv.setText(title);

        iv.setImageDrawable(icon);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // getTextSize returns pixels, so dividing by scaledDensity converts back to sp for
        // setTextSize.
        final float density = getResources().getDisplayMetrics().scaledDensity;

        // Shrink titles that wrap and keep the smallest size for all tabs
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A wrapping title drops 2 sp. For example, a 14 sp title at scaledDensity 2.0
                // reads 28 px, 28 / 2.0 = 14, and it is set to 12 sp. The resize triggers another
                // layout pass, so a title that still wraps shrinks again.
                if (tv.getLineCount() > 1) {
                    float fontsize;
                    fontsize = tv.getTextSize() / density;

                    int resizeFontSize = ((int) fontsize) - 2;

                    tv.setTextSize(resizeFontSize);

                    // hiddenSmallFontSize only ever decreases, so it holds the smallest size any
                    // wrapping title has needed.
                    if (Integer.parseInt((String) hiddenSmallFontSize.getText()) > resizeFontSize) {
                        hiddenSmallFontSize.setText("" + resizeFontSize);
                    }
                } else {
                    // A title that fits on one line takes the stored smallest size, so all tabs
                    // converge on the size the widest title needed.
                    int finalFontSize = Integer.parseInt((String) hiddenSmallFontSize.getText());

                    tv.setTextSize(finalFontSize);
                }
            }
        });

        return view;
    }

    /**
     * Recording the latest settings before opening the settings screen gives onResume the baseline
     * it compares against after returning.
     */
    private void settingClick() {
        Intent newIntent = new Intent(MainPage.this, InformationAndSetting.class);
        Common common = new Common();

        String aLanguage = common.checkLanguage(this);
        common.setLatestLang(this, aLanguage, true);
        common.setLatestFilterByEng(this, common.showFilter_by_english(this), true);
        common.setLatestFontSize(this, common.showfontsize(this), true);
        startActivity(newIntent);
    }

    /**
     * Replaces the current tab's content with a new instance of its root fragment, using the same
     * index mapping as refreshTabSelected.
     */
    private void refreshClick() {

        int currentSelectedTab = mHost.getCurrentTab();

        if (currentSelectedTab == 0) {
            TopSellersFragmentActivity.initFragment(new TopSellers());
        } else if (currentSelectedTab == 1) {
            NewReleasesFragmentActivity.initFragment(new NewReleases());
        } else if (currentSelectedTab == 2) {
            CategoriesFragmentActivity.initFragment(new Categories());
        } else if (currentSelectedTab == 3) {
            SubscriptionFragmentActivity.initFragment(new Subscription());
        } else if (currentSelectedTab == 4) {
            SearchFragmentActivity.initFragment(new Search());
        }

    }

    /**
     * Shows a non-cancelable confirmation in "en" or "zh". Yes finishes this activity and then
     * ends the process with System.exit(0); No only closes the dialog.
     */
    private void exitClick(String language) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if ("en".equals(language)) {
            builder.setMessage(R.string.Exit_Question_en).setCancelable(false).setPositiveButton(R.string.Yes_en, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    MainPage.this.finish();
                    System.exit(0);
                }
            }).setNegativeButton(R.string.No_en, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else if ("zh".equals(language)) {
            builder.setMessage(R.string.Exit_Question_zh).setCancelable(false).setPositiveButton(R.string.Yes_zh, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    MainPage.this.finish();
                    System.exit(0);
                }
            }).setNegativeButton(R.string.No_zh, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Retitles the existing tabs in place. Their ids stay as first created, which is why
     * onTabChanged checks both languages. Any exception, such as a layout whose second child is
     * not a TextView, is swallowed and leaves titles unchanged.
     */
    public void changeTabText(TabHost mHost, String language) {

        final TabWidget widget = mHost.getTabWidget();
        try {
            final int tabCount = widget.getTabCount();
            if (tabCount >= 0) {

                if ("en".equals(language)) {
                    for (int i = 0; i < tabCount; i++) {
                        // getChildTabViewAt returns the indicator view built by getTabIndicator,
                        // whose child at index 1 is the title.
                        final LinearLayout layout = (LinearLayout) widget.getChildTabViewAt(i);
                        final TextView tabtitle = (TextView) layout.getChildAt(1);

                        if (i == 0) {
                            tabtitle.setText(R.string.Top_Sellers_Title_en);
                        } else if (i == 1) {
                            tabtitle.setText(R.string.New_Release_Title_en);
                        } else if (i == 2) {
                            tabtitle.setText(R.string.Categories_Title_en);
                        } else if (i == 3) {
                            tabtitle.setText(R.string.Subscription_Title_en);
                        } else if (i == 4) {
                            tabtitle.setText(R.string.Search_Title_en);
                        }

                    }
                } else if ("zh".equals(language)) {
                    for (int i = 0; i < tabCount; i++) {
                        final LinearLayout layout = (LinearLayout) widget.getChildTabViewAt(i);
                        final TextView tabtitle = (TextView) layout.getChildAt(1);

                        if (i == 0) {
                            tabtitle.setText(R.string.Top_Sellers_Title_zh);
                        } else if (i == 1) {
                            tabtitle.setText(R.string.New_Release_Title_zh);
                        } else if (i == 2) {
                            tabtitle.setText(R.string.Categories_Title_zh);
                        } else if (i == 3) {
                            tabtitle.setText(R.string.Subscription_Title_zh);
                        } else if (i == 4) {
                            tabtitle.setText(R.string.Search_Title_zh);
                        }

                    }

                }

            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Adds the single settings item in the current language; for a language other than "en" or
     * "zh" the menu stays empty.
     */
    private void addMenuGroup(Menu menu, String language) {
        if ("en".equals(language)) {
            // Item id settingMenuId with order 1; onOptionsItemSelected handles this id.
            menu.add(0, settingMenuId, 1, R.string.Information_and_Setting_Title_en);
        } else if ("zh".equals(language)) {
            menu.add(0, settingMenuId, 1, R.string.Information_and_Setting_Title_zh);
        }
    }

    /**
     * Adds the five tabs in fixed index order. Tab 0 starts with its highlighted icon because it
     * is the tab shown first on a fresh start.
     */
    private void addNewTabGroup(TabHost mHost, String language) {
        if ("en".equals(language)) {
            addNewTab(mHost, TopSellersFragmentActivity.class, getString(R.string.Top_Sellers_Title_en), getResources().getDrawable(R.drawable.tabbar1_02));
            addNewTab(mHost, NewReleasesFragmentActivity.class, getString(R.string.New_Release_Title_en), getResources().getDrawable(R.drawable.tabbar2));
            addNewTab(mHost, CategoriesFragmentActivity.class, getString(R.string.Categories_Title_en), getResources().getDrawable(R.drawable.tabbar3));
            addNewTab(mHost, SubscriptionFragmentActivity.class, getString(R.string.Subscription_Title_en), getResources().getDrawable(R.drawable.tabbar4));
            addNewTab(mHost, SearchFragmentActivity.class, getString(R.string.Search_Title_en), getResources().getDrawable(R.drawable.tabbar5));
        } else if ("zh".equals(language)) {
            addNewTab(mHost, TopSellersFragmentActivity.class, getString(R.string.Top_Sellers_Title_zh), getResources().getDrawable(R.drawable.tabbar1_02));
            addNewTab(mHost, NewReleasesFragmentActivity.class, getString(R.string.New_Release_Title_zh), getResources().getDrawable(R.drawable.tabbar2));
            addNewTab(mHost, CategoriesFragmentActivity.class, getString(R.string.Categories_Title_zh), getResources().getDrawable(R.drawable.tabbar3));
            addNewTab(mHost, SubscriptionFragmentActivity.class, getString(R.string.Subscription_Title_zh), getResources().getDrawable(R.drawable.tabbar4));
            addNewTab(mHost, SearchFragmentActivity.class, getString(R.string.Search_Title_zh), getResources().getDrawable(R.drawable.tabbar5));
        }
    }

    /**
     * Paints every tab background blue; v is used only to reach resources. Callers then paint the
     * touched tab orange.
     */
    private void resetTabSelected(View v) {
        for (int i = 0; i < mHost.getTabWidget().getTabCount(); i++) {
            mHost.getTabWidget().getChildAt(i).setBackgroundColor(v.getResources().getColor(R.color.blue));
        }
    }

    /**
     * Resets every icon to its plain drawable, then gives the selected tab its "_02" variant. For
     * example, selecting 2 leaves tabbar1, tabbar2, tabbar4 and tabbar5 plain and sets tabbar3_02.
     */
    private void changeTabSelected(int currentSelectedTab) {

        ImageView iv = (ImageView) mHost.getTabWidget().getChildAt(currentSelectedTab).findViewById(R.id.tabImageView);

        for (int i = 0; i < mHost.getTabWidget().getTabCount(); i++) {
            ImageView iv2 = (ImageView) mHost.getTabWidget().getChildAt(i).findViewById(R.id.tabImageView);
            if (i == 0) {
                iv2.setImageDrawable(getResources().getDrawable(R.drawable.tabbar1));
            } else if (i == 1) {
                iv2.setImageDrawable(getResources().getDrawable(R.drawable.tabbar2));
            } else if (i == 2) {
                iv2.setImageDrawable(getResources().getDrawable(R.drawable.tabbar3));
            } else if (i == 3) {
                iv2.setImageDrawable(getResources().getDrawable(R.drawable.tabbar4));
            } else if (i == 4) {
                iv2.setImageDrawable(getResources().getDrawable(R.drawable.tabbar5));
            }
        }

        if (currentSelectedTab == 0) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.tabbar1_02));
        } else if (currentSelectedTab == 1) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.tabbar2_02));
        } else if (currentSelectedTab == 2) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.tabbar3_02));
        } else if (currentSelectedTab == 3) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.tabbar4_02));
        } else if (currentSelectedTab == 4) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.tabbar5_02));
        }
    }

    /**
     * Rebuilds the given tab's root fragment; onResume calls it when a recorded setting has
     * changed.
     */
    private void refreshTabSelected(int currentSelectedTab) {

        if (currentSelectedTab == 0) {
        	TopSellersFragmentActivity.initFragment(new TopSellers());
        } else if (currentSelectedTab == 1) {
        	NewReleasesFragmentActivity.initFragment(new NewReleases());
        } else if (currentSelectedTab == 2) {
        	CategoriesFragmentActivity.initFragment(new Categories());
        } else if (currentSelectedTab == 3) {
        	SubscriptionFragmentActivity.initFragment(new Subscription());
        } else if (currentSelectedTab == 4) {
        	SearchFragmentActivity.initFragment(new Search());
        }
    }

    /**
     * Shows a modal progress dialog, keeps it in progressDialog, sets a maximum of 100 with
     * determinate progress, and marks it not yet complete.
     */
    public void startProgressDialog(String language) {
        if ("en".equals(language)) {
            progressDialog = ProgressDialog.show(this, "test", "test");
        } else if ("zh".equals(language)) {
            progressDialog = ProgressDialog.show(this, "test", "test");
        }

        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);

        completeProgressDialog = false;
    }

    /**
     * Runs on touch-down, before the tab switch. Tabs 0, 1 and 3 get a fresh root fragment with
     * KEY_RESET set to "Y", tab 2 gets one without data, and tab 4 removes its fragment before
     * re-initializing search. An exception from these static calls is ignored, and the touch still
     * goes on to the switch.
     */
    public void refreshTabReclick(int currentSelectedTab) {

        try {
            if (currentSelectedTab == 0) {
            	Bundle aData = new Bundle();
            	aData.putString(KEY_RESET, "Y");
            	TopSellersFragmentActivity.changeFragmentWithData(new TopSellers(), aData);
            } else if (currentSelectedTab == 1) {
            	Bundle aData = new Bundle();
            	aData.putString(KEY_RESET, "Y");
                NewReleasesFragmentActivity.changeFragmentWithData(new NewReleases(), aData);
            } else if (currentSelectedTab == 2) {
                CategoriesFragmentActivity.changeFragment(new Categories());
            } else if (currentSelectedTab == 3) {
            	Bundle aData = new Bundle();
            	aData.putString(KEY_RESET, "Y");
                SubscriptionFragmentActivity.changeFragmentWithData(new Subscription(), aData);
            } else if (currentSelectedTab == 4) {
                SearchFragmentActivity.removeFragment();
                SearchFragmentActivity.initFragment(new Search());
            }
        } catch (Exception e) {
            // Just do nothing
        }
    }

}
