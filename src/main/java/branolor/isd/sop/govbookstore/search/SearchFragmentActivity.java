/*
 * Hosts the search screens in one container and offers static helpers that swap the fragment shown
 * there. onCreate stores the fragment manager in the static fm field, which every helper uses, so
 * they need onCreate to have run first. initFragment replaces the fragment without a back-stack
 * entry, while changeFragment and changeFragmentWithData add one so Back returns to the previous
 * screen. getCurrentClassName reports the simple class name of the shown fragment, and
 * removeFragment drops it and pops the back stack.
 */
package branolor.isd.sop.govbookstore.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import branolor.isd.sop.govbookstore.R;

public class SearchFragmentActivity extends FragmentActivity {
	
	/**
	 * Set in onCreate and overwritten each time an activity is created.
	 */
	public static FragmentManager fm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.searchfragmentactivity);
		
		fm = getSupportFragmentManager();
		
		// A recreated activity gets its shown fragment and back stack back from the fragment manager.
		if(savedInstanceState == null)
			initFragment(new Search()); // main search interface
		
	}
	
	public static void initFragment(Fragment f){
		changeFragment(f, true);
	}

	public static void changeFragment(Fragment f){
		changeFragment(f, false);
	}
	
	public static void changeFragmentWithData(Fragment f, Bundle b){
		changeFragmentWithData(f,false, b);
	}

	/**
	 * replace leaves one fragment in the container; an exception is logged and the swap is
	 * skipped.
	 */
	private static void changeFragment(Fragment f, boolean init){
		FragmentTransaction ft = fm.beginTransaction();
		
		try{	
			
			ft.replace(R.id.searchfragmentactivity, f);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			
			if(!init)
				ft.addToBackStack(null);
			
	        ft.commit();
			
		}catch(Exception e){
			
			Log.d("Error", e.toString());
			
		}
		
	}
	
	private static void changeFragmentWithData(Fragment f, boolean init , Bundle b){
		FragmentTransaction ft = fm.beginTransaction();
		
		try{	
			
			// Arguments are set before the transaction adds the fragment, as Fragment.setArguments
			// requires.
			f.setArguments(b);
			ft.replace(R.id.searchfragmentactivity, f);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			
			if(!init)
				ft.addToBackStack(null);
			
	        ft.commit();
			
		}catch(Exception e){
			
			Log.d("Error", e.toString());
			
		}
		
	}

	public static String getCurrentClassName() {
		String output = "";
		
		Fragment aFragment = fm.findFragmentById(R.id.searchfragmentactivity);
		
		if (aFragment != null) {
			
			// For example, "class branolor.isd.sop.govbookstore.search.Search" becomes "Search".
			// Returns "" when the container is empty.
			String[] classNames = aFragment.getClass().toString().replace("class ", "").split("\\.");
			int classNamesLength = classNames.length;
			
			String aClassName = classNames[classNamesLength-1];
			output = aClassName;
		}
		
		
		
		
		return output;
	}


	
	public static void removeFragment(){
		// find the fragment currently shown in the container
		
		
			Fragment aFragment =  fm.findFragmentById(R.id.searchfragmentactivity);
		
			try{	
					fm.beginTransaction().remove(aFragment).commit();
					
					// popBackStack is queued and runs after the removal is committed.
					fm.popBackStack();
				
				}
				catch(Exception e){
				
					Log.d("Error", e.toString());
				
				}
				
		
		
	
	}
	
}
