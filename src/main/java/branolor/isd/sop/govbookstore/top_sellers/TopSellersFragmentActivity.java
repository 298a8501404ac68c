/*
 * Holds the container that shows TopSellers and the book details. onCreate stores the
 * FragmentManager in the static fm. The init helpers replace the container's fragment without a
 * back-stack entry, while changeFragmentWithData replaces it with one, after setting the
 * fragment's arguments.
 */
package branolor.isd.sop.govbookstore.top_sellers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import branolor.isd.sop.govbookstore.R;

/**
 * Hosts the Top Sellers screens in one container; the static helpers below swap the fragment
 * shown in it.
 */
public class TopSellersFragmentActivity extends FragmentActivity
{

	/**
	 * Set in onCreate. Every static method here uses it, so they depend on this activity having
	 * been created.
	 */
	public static FragmentManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topsellersfragmentactivity);
		// fm is overwritten each time an instance is created, so the helpers work on the activity
		// created most recently.
		fm = getSupportFragmentManager();

		// No first fragment here: MainPage puts TopSellers or BookDetails in right after the tab
		// is added, so page 1 is fetched only once.
	}

	public static void initFragment(Fragment f)
	{
		// The first fragment is not added to the back stack, so Back leaves the activity instead
		// of showing an empty container.
		changeFragment(f, true);
	}

	public static void initFragmentWithData(Fragment f, Bundle b)
	{
		changeFragmentWithData(f, true, b);
	}

	public static void changeFragmentWithData(Fragment f, Bundle b)
	{
		changeFragmentWithData(f, false, b);
	}

	private static void changeFragment(Fragment f, boolean init)
	{
		// beginTransaction is outside the try, so a null fm throws to the caller instead of being
		// logged.
		FragmentTransaction ft = fm.beginTransaction();
		try
		{
			ft.replace(R.id.topsellersfragmentactivity, f);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (!init)
			{
				// The back-stack entry lets Back undo this replace and show the previous fragment
				// again.
				ft.addToBackStack(null);
			}
			// commit schedules the replace to run later on the main thread; it is not done when
			// this method returns.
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
			// Arguments have to be set before the transaction commits. A failure here or in the
			// commit is only logged.
			f.setArguments(b);
			ft.replace(R.id.topsellersfragmentactivity, f);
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
}
