/*
 * Starts the app through AppHost under different server states and checks which screen follows the
 * splash. Notices appears with its notices and new releases when the stub has them, and MainPage
 * appears when the start list is empty or nothing is served. Other tests leave the splash before
 * it hands over, or send a crash to the application's uncaught-exception handler while a
 * SecurityManager holds back the process exit.
 */
package branolor.isd.sop.govbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import branolor.isd.sop.govbookstore.splash.SplashActivity;
import host.AppHost;

/**
 * The app's start opens Notices when the server has start items, else MainPage; a crash
 * starts it again; Notices.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void startOpensNoticesWhenTheServerHasThem() throws Exception {
		AppHost.serve("stubs/catalogue.xml");
		Activity screen = AppHost.startApp();
		assertTrue(screen instanceof Notices);
		ListView notices = (ListView) screen.findViewById(R.id.Important_notices_infoListView);
		assertEquals(2, notices.getCount());
		assertEquals("The bookstore is closed on public holidays.",
				((TextView) notices.getChildAt(0).findViewById(R.id.rowTextView)).getText().toString());
		ListView releases = (ListView) screen.findViewById(R.id.newRelease_ListView);
		assertEquals(3, releases.getCount());
		View row = releases.getChildAt(0);
		assertEquals("Old Streets of the City", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("A walk through the oldest streets of the city. With photographs old and new.",
				((TextView) row.findViewById(R.id.nrabstract)).getText().toString());
		ImageView image = (ImageView) row.findViewById(R.id.image);
		// The row's image starts as the noimage_en placeholder; the check passes once a different
		// drawable replaces it within the wait.
		assertTrue(AppHost.waitUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId()
				!= R.drawable.noimage_en, 5000));
	}

	@Test
	public void closingNoticesOpensTopSellers() throws Exception {
		Activity tab = AppHost.tab(AppHost.mainPage(), 0);
		// The list fills only after the data arrives, so the count is waited for before a full
		// page of 10 rows is expected.
		AppHost.waitUntil(() -> ((ListView) tab.findViewById(android.R.id.list)).getCount() > 0, 5000);
		assertEquals(10, ((ListView) tab.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void startOpensMainPageWithoutNotices() throws Exception {
		AppHost.serve("stubs/empty-start.xml");
		assertTrue(AppHost.startApp() instanceof MainPage);
	}

	@Test
	public void startOpensMainPageWhenTheServerIsDown() throws Exception {
		// No stub is served here, so the splash finds no server.
		assertTrue(AppHost.startApp() instanceof MainPage);
	}

	@Test
	public void leavingTheSplashEarlyOpensNoScreen() throws Exception {
		AppHost.serve("stubs/catalogue.xml");
		Intent splash = AppHost.nextStarted(1000);
		// The splash is run from its own intent and taken through pause, stop and destroy at once;
		// after that no further screen may start.
		Robolectric.buildActivity(SplashActivity.class, splash).setup().pause().stop().destroy();
		assertNull(AppHost.nextStarted(5000));
	}

	@Test
	public void anUncaughtExceptionIsLoggedAndOpensTheSplashAgain() throws Exception {
		// Takes the splash start out of the way, so that the later check at nextStarted(0) sees
		// only the start caused by the crash.
		AppHost.nextStarted(1000);
		RuntimeException crash = new RuntimeException("crash");
		int[] exitStatus = {0};
		// checkPermission allows everything so the test keeps running, while checkExit records the
		// status and throws, which keeps the handler's exit from ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			((GovBookstore) RuntimeEnvironment.getApplication()).uncaughtException(Thread.currentThread(), crash);
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(null);
		}
		assertNotEquals(0, exitStatus[0]);
		assertEquals(SplashActivity.class.getName(), AppHost.nextStarted(0).getComponent().getClassName());
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable == crash));
	}
}
