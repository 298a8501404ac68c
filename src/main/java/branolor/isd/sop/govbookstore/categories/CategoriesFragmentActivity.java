/*
 * Hosts the categories screens in one container and swaps fragments there through static helpers
 * that share the manager stored in fm. onCreate saves the manager and shows the first Categories
 * fragment only on a fresh start; later fragments, with or without an argument Bundle, replace it
 * and go on the back stack. It can also report the simple class name of the shown fragment and
 * remove it while popping the stack.
 */
package branolor.isd.sop.govbookstore.categories;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import branolor.isd.sop.govbookstore.R;

public class CategoriesFragmentActivity extends FragmentActivity {
    /**
     * Static so the static helpers can reach it; it is null until onCreate has run, so no helper
     * may be called before then.
     */
    public static FragmentManager fm;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categoriesfragmentactivity);
        
        fm = getSupportFragmentManager();
        
        // A recreated activity gets its shown fragment and back stack back from the fragment manager.
        if (savedInstanceState == null) {
            initFragment(new Categories());
        }
    }

    public static void initFragment(Fragment f) {
        changeFragment(f, true);
    }

    public static void changeFragment(Fragment f) {
        changeFragment(f, false);
    }

    public static void changeFragmentWithData(Fragment f, Bundle b) {
        changeFragmentWithData(f, false, b);
    }

    /**
     * Only the first fragment skips the back stack, so Back after any later change returns to the
     * fragment that was replaced.
     */
    private static void changeFragment(Fragment f, boolean init) {
        FragmentTransaction ft = fm.beginTransaction();

        try {
            // one transaction only
            ft.replace(R.id.categoriesfragmentactivity, f);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            
            if (!init) {
              ft.addToBackStack(null);
            }

            // Commit the transaction
            ft.commit();
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
    }

    private static void changeFragmentWithData(Fragment f, boolean init, Bundle b) {
        FragmentTransaction ft = fm.beginTransaction();

        try {
            // one transaction only
            f.setArguments(b);
            ft.replace(R.id.categoriesfragmentactivity, f);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            
            if (!init) {
              ft.addToBackStack(null);
            }

            // Commit the transaction
            ft.commit();

        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
    }

    public static String getCurrentClassName(){
    	String output = "";
    	Fragment aFragment =  fm.findFragmentById(R.id.categoriesfragmentactivity);
    	
    	if(aFragment != null){
    		// Example: "class x.y.CategoriesBook" loses "class " and splits on dots, giving
    		// "CategoriesBook"; an empty container gives "".
    		String[] classNames = aFragment.getClass().toString().replace("class ", "").split("\\.");
			
			int classNamesLength = classNames.length;
			
			String aClassName = classNames[classNamesLength-1];
			
			output = aClassName;
    	}
	    
    	return output;
    	
    }
    
    public static void removeFragment(){
    	Fragment aFragment =  fm.findFragmentById(R.id.categoriesfragmentactivity);
    	
    	try {
            // Removes the shown fragment and then pops one back-stack entry; any failure, such as
            // an empty container, is only logged.
            fm.beginTransaction().remove(aFragment).commit();
    	    fm.popBackStack();
    	   
    	} catch (Exception e) {
            Log.d("Error", e.toString());
        }
    }

}
