/*
 * Hosts the new-releases screens in one container and gives fragments static helpers, which work
 * through the static fm, to swap what it shows. onCreate sets fm, so it must run before any helper
 * is called. initFragment replaces the content without a back-stack entry, while changeFragment
 * and changeFragmentWithData add one so Back returns to the previous screen. The with-data variant
 * also sets the given Bundle as the fragment's arguments. Transaction errors are logged, not
 * thrown.
 */
package branolor.isd.sop.govbookstore.new_releases;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import branolor.isd.sop.govbookstore.R;

public class NewReleasesFragmentActivity extends FragmentActivity
{

	/**
	 * Set in each onCreate, so it holds the fragment manager of the most recently created
	 * activity.
	 */
	public static FragmentManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newreleasesfragmentactivity);
		fm = getSupportFragmentManager();
		
		// A recreated activity gets its shown fragment and back stack back from the fragment manager.
		if (savedInstanceState == null)
		{
			initFragment(new NewReleases());
		}
	}

	public static void initFragment(Fragment f)
	{
		changeFragment(f, true);
	}
	public static void changeFragment(Fragment f)
	{
		changeFragment(f, false);	
	}
	
	public static void changeFragmentWithData(Fragment f, Bundle b)
	{
		changeFragmentWithData(f, false, b);	
	}

	private static void changeFragment(Fragment f, boolean init)
	{
		FragmentTransaction ft = fm.beginTransaction();
		try
		{
			ft.replace(R.id.newreleasesfragmentactivity, f);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (!init)
			{
				ft.addToBackStack(null);				
			}
			ft.commit();
		}
		catch (Exception e)
		{
			Log.d("Error", e.toString());
		}
	}
	
	private static void changeFragmentWithData(Fragment f, boolean init, Bundle b)
	{
		FragmentTransaction ft = fm.beginTransaction();
		try
		{
			f.setArguments(b);
			ft.replace(R.id.newreleasesfragmentactivity, f);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (!init)
			{
				ft.addToBackStack(null);				
			}
			ft.commit();
		}
		catch (Exception e)
		{
			Log.d("Error", e.toString());
		}
	}

	
	public static String getCurrentClassName(){
		String output = "";
		
		Fragment aFragment = fm.findFragmentById(R.id.newreleasesfragmentactivity);
		
		if (aFragment != null){
			// The class's toString has the form "class a.b.NewReleases"; removing "class " and
			// taking the last dot-separated part gives "NewReleases", and "" is returned when the
			// container is empty.
			String[] classNames = aFragment.getClass().toString().replace("class ", "").split("\\.");
			int classNamesLength = classNames.length;
			String aClassName = classNames[classNamesLength - 1];
			output = aClassName;
		}
		
		return output;
	}
	
	public static void removeFragment()
	{
	    Fragment aFragment = fm.findFragmentById(R.id.newreleasesfragmentactivity);
	    try {
	        // The shown fragment is removed and the back stack is then popped; both take effect
	        // asynchronously, and errors are only logged.
	        fm.beginTransaction().remove(aFragment).commit();
			fm.popBackStack();
	    } catch (Exception e) {
	        Log.d("Error", e.toString());
	    }
	}
}
