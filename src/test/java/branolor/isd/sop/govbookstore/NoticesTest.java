/*
 * Drives the app through AppHost against a stub catalogue and checks two paths from the Notices
 * screen. Picking a new release lands on its details inside the Top Sellers tab. Losing the server
 * between the splash and Notices leads to ErrorPage, whose Exit item asks for confirmation and
 * whose Refresh starts MainPage. Each test serves its stub first, and the @After method stops the
 * server so the next test begins without one.
 */
package branolor.isd.sop.govbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import branolor.isd.sop.govbookstore.other.ErrorPage;
import branolor.isd.sop.govbookstore.publication.BookDetails;
import host.AppHost;

/** A new release on Notices opens its details in Top Sellers; Notices without a server. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void newReleaseOpensItsDetailsInTopSellers() throws Exception {
		AppHost.serve("stubs/catalogue.xml");
		ListView releases = (ListView) AppHost.startApp().findViewById(R.id.newRelease_ListView);
		// Clicking row 0 of the new releases list is what should carry the user into the main tabs
		// with that release open.
		releases.performItemClick(releases.getChildAt(0), 0, 0);
		FragmentActivity tab = (FragmentActivity) AppHost.tab(AppHost.launchNext(1000), 0);
		// The Top Sellers container holds BookDetails rather than its list, and the shown name
		// matches the first release in the stub.
		assertTrue(tab.getSupportFragmentManager()
				.findFragmentById(R.id.topsellersfragmentactivity) instanceof BookDetails);
		assertEquals("Old Streets of the City",
				((TextView) tab.findViewById(R.id.bookDetailsName)).getText().toString());
	}

	@Test
	public void noticesWithoutServerShowErrorPage() throws Exception {
		AppHost.serve("stubs/catalogue.xml");
		Activity splash = AppHost.launchNext(1000);
		// The server goes down after the splash found notices, before Notices asks for them.
		AppHost.waitUntil(splash::isFinishing, 15000);
		AppHost.stopServer();
		// The first launch after the splash is Notices, which can no longer reach the server; the
		// screen launched after it is expected to be ErrorPage.
		AppHost.launchNext(1000);
		Activity error = AppHost.launchNext(1000);
		assertTrue(error instanceof ErrorPage);
		String message = "Unable to connect to the server. Please check your Internet connection.";
		assertEquals(message, ((TextView) error.findViewById(R.id.errorMessage)).getText().toString());
		assertEquals(message, ShadowToast.getTextOfLatestToast());

		RoboMenu menu = new RoboMenu(error);
		error.onCreateOptionsMenu(menu);
		// Item 1 of the menu that ErrorPage builds is Exit; its title is checked before it is
		// picked.
		MenuItem exit = menu.getItem(1);
		assertEquals("Exit", exit.getTitle().toString());
		error.onOptionsItemSelected(exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to exit?",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		error.findViewById(R.id.errorRefresh).performClick();
		assertEquals(MainPage.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
	}
}
