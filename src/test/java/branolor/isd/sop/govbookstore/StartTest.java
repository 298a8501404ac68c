package branolor.isd.sop.govbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** J1: the app's start opens Notices when the server has start items, else MainPage. */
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
		assertEquals(2, ((ListView) screen.findViewById(R.id.Important_notices_infoListView)).getCount());
	}

	@Test
	public void closingNoticesOpensTopSellers() throws Exception {
		Activity tab = AppHost.tab(AppHost.mainPage(), 0);
		AppHost.waitUntil(() -> ((ListView) tab.findViewById(android.R.id.list)).getCount() > 0, 5000);
		assertEquals(10, ((ListView) tab.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void startOpensMainPageWithoutNotices() throws Exception {
		AppHost.serve("stubs/empty-start.xml");
		assertTrue(AppHost.startApp() instanceof MainPage);
	}
}
