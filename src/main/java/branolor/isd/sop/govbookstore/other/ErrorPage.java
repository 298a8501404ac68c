/*
 * Screen shown when the app cannot reach the internet. It reads the stored language through Common
 * and, for "en" or "zh", sets the localized message, button, title, toast and banner. The Refresh
 * button opens MainPage and closes this screen. The options menu offers settings and an exit that
 * asks for confirmation, then sends the task back, shows the home screen and ends the process.
 * With any other language the layout's own texts stay, and no toast or menu items are added.
 */
package branolor.isd.sop.govbookstore.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.MainPage;
import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.information_and_setting.InformationAndSetting;

public class ErrorPage extends Activity{
	
    /**
     * Menu.FIRST is 1, so the two item ids are 1 and 2 and are told apart in
     * onOptionsItemSelected.
     */
    private final int settingMenuId = Menu.FIRST;
    private final int exitMenuId = Menu.FIRST + 1;
    
    private String language = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_page);
		
		Common common = new Common();
        // checkLanguage also stores "en" when nothing is saved yet, so a first launch that lands
        // here comes out in English.
        String language = common.checkLanguage(this);
        this.language = language;
        
		TextView tvMessage = new TextView(this);
		tvMessage = (TextView)findViewById(R.id.errorMessage);
		
		Button refreshButton = new Button(this);
		refreshButton = (Button)findViewById(R.id.errorRefresh);
		
		TextView titleTextView = (TextView)findViewById(R.id.errorTitleTextView);
		
        if("en".equals(language)){
        	tvMessage.setText(R.string.Disconnect_To_Internet_en);
        	refreshButton.setText(R.string.Refresh_Button_en);
        	titleTextView.setText(R.string.Error_Title_en);
        }else if("zh".equals(language)){
        	tvMessage.setText(R.string.Disconnect_To_Internet_zh);
        	refreshButton.setText(R.string.Refresh_Button_zh);
        	titleTextView.setText(R.string.Error_Title_zh);
        }
        
        showToast(this.language);
        
        ImageView banner = (ImageView)findViewById(R.id.banner1);
        // The banner changes only for "en" or "zh", matching the text choices above.
        common.changeBannerLanguage(banner, language);
		
        refreshButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View view) {
				// MainPage is started before finish, so this page leaves the back stack and
				// pressing back from MainPage does not come back here.
				refreshClick();
				finish();
			}
		});
	}
	
	private void refreshClick(){
		Intent newIntent = new Intent(this, MainPage.class);
		startActivity(newIntent); 	
	}
	
    /**************************************
    Function Name : showToast(String)
    Modification : Show error message by native Android Toast
   ***************************************/
	private void showToast(String language){
    	if("en".equals(language)){
    		Toast.makeText(ErrorPage.this, R.string.Disconnect_To_Internet_en, Toast.LENGTH_SHORT).show();
    	}else if("zh".equals(language)){
    		Toast.makeText(ErrorPage.this, R.string.Disconnect_To_Internet_zh, Toast.LENGTH_SHORT).show();
    	}
	}
	

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

		Common common = new Common();
        // The language is read again each time the menu is built, so a change made in settings
        // shows up here.
        String language = common.checkLanguage(this);
        addMenuGroup(menu, language);
		return true;
	}
	
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {   
	
		super.onOptionsItemSelected(item);
	            
		Common common = new Common();
        // The language is read again so the exit dialog matches the current setting.
        String language = common.checkLanguage(this);
        
		switch(item.getItemId())   
	    {   
	    	case settingMenuId:
	    		settingClick(); 
	            break;    
	    	case exitMenuId:   
	            exitClick(language); 
	            break;
	    }   
	    return true;  
	}
	
    /**************************************
    Function Name : exitClick(String)
    Modification : Display the confirm message on native Android Exit Click
   ***************************************/	
	private void exitClick(String language){
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
        if("en".equals(language)){
            // setCancelable(false) means the back key cannot dismiss the dialog; only Yes, which
            // exits, or No, which cancels, can close it.
            builder.setMessage(R.string.Exit_Question_en)
            .setCancelable(false)
            .setPositiveButton(R.string.Yes_en, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                    	 startExitPage();
                     }
            })
            .setNegativeButton(R.string.No_en, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                          dialog.cancel();
                     }
            });
        }else if("zh".equals(language)){
        	builder.setMessage(R.string.Exit_Question_zh)
            .setCancelable(false)
            .setPositiveButton(R.string.Yes_zh, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                    	 startExitPage();
                     }
            })
            .setNegativeButton(R.string.No_zh, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                          dialog.cancel();
                     }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();
	}
	
    /**************************************
    Function Name : startExitPage()
    Modification : Move to background, show the home screen and exit the process
   ***************************************/    
    public void startExitPage(){
		// Steps run in order: the task goes to the background, the home screen is launched as a
		// new task, and System.exit(0) then ends the whole process, including any other
		// activities.
		this.moveTaskToBack(true);
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		System.exit(0);
	}
	
    /**************************************
    Function Name : settingClick()
    Modification : Click the option menu setting
   ***************************************/
    private void settingClick(){
		Intent newIntent = new Intent(this, InformationAndSetting.class);
		startActivity(newIntent);
	}
    
    /**************************************
    Function Name : addMenuGroup(Menu, String)
    Modification : Add the Group id for option menu
   ***************************************/
	private void addMenuGroup(Menu menu, String language){
		if("en".equals(language)){
			// Both items share group 0 and order 1, so they are listed in the order they are
			// added; languages other than "en" or "zh" add no items.
			menu.add(0,settingMenuId,1,R.string.Information_and_Setting_Title_en);
			menu.add(0,exitMenuId,1,R.string.Exit_Title_en); 
		}else if("zh".equals(language)){
			menu.add(0,settingMenuId,1,R.string.Information_and_Setting_Title_zh);
			menu.add(0,exitMenuId,1,R.string.Exit_Title_zh); 
		}
	}
}
