/*
 * Hosts the subscription screens in one container and offers static helpers that swap fragments in
 * it. onCreate stores the support FragmentManager in the static fm field, which every helper uses,
 * so the helpers only work after onCreate has run. The first fragment goes in without a back stack
 * entry. Later ones are added to the back stack, so Back returns to the previous screen.
 */
package branolor.isd.sop.govbookstore.subscription;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import branolor.isd.sop.govbookstore.R;

public class SubscriptionFragmentActivity extends FragmentActivity {

	/**
	 * Shared by all the static helpers, and replaced on each onCreate with the newest activity's
	 * manager.
	 */
	public static FragmentManager fm = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.subscriptionfragmentactivity);
		fm = getSupportFragmentManager();
		
		// A recreated activity gets its shown fragment and back stack back from the manager.
		if (savedInstanceState == null) {
			initFragment(new Subscription());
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
	 * When init is true, no back stack entry is added, so Back from the first screen does not
	 * return to an empty container. Any exception from the transaction is only logged.
	 */
	private static void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = fm.beginTransaction();
		
		 try {
			ft.replace(R.id.subscriptionfragmentactivity, f);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (!init) {
			ft.addToBackStack(null);
			}
			
			ft.commit();

			} catch (Exception e) {
				Log.d("Error", e.toString());
			}
	}
	
	private static void changeFragmentWithData(Fragment f, boolean init, Bundle b) {
		FragmentTransaction ft = fm.beginTransaction();
		
		 try {
			// The arguments are attached before the commit, so the new fragment can read them in
			// its own lifecycle methods.
			f.setArguments(b);
			ft.replace(R.id.subscriptionfragmentactivity, f);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (!init) {
			ft.addToBackStack(null);
			}
			
			ft.commit();

			} catch (Exception e) {
				Log.d("Error", e.toString());
			}
	}
	
	public static String getCurrentClassName() {
		String output = "";
		
		Fragment aFragment = fm.findFragmentById(R.id.subscriptionfragmentactivity);
		
		if (aFragment != null) {
			// E.g. "class branolor.isd.sop.govbookstore.subscription.Subscription" gives
			// "Subscription". With no fragment in the container the result is "".
			String[] classNames = aFragment.getClass().toString().replace("class ", "").split("\\.");
			int classNamesLength = classNames.length;
			String aClassName = classNames[classNamesLength - 1];
						
			output = aClassName;
		}
		
		return output;
	}
	
	public static void removeFragment() {
			Fragment aFragment = fm.findFragmentById(R.id.subscriptionfragmentactivity);
			
			try {
				// Removes the shown fragment and then pops the last back stack entry. Both the
				// commit and the pop are asynchronous and run on the manager's next pass.
				fm.beginTransaction().remove(aFragment).commit();
				fm.popBackStack();
				
				} catch (Exception e) {
					Log.d("Error", e.toString());
				}
	}
}
