package branolor.isd.sop.govbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** J1: the app's start opens Notices when the server has start items, else MainPage. J2: Notices. */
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
		assertTrue(AppHost.waitUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId()
				!= R.drawable.noimage_en, 5000));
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

	@Test
	public void startOpensMainPageWhenTheServerIsDown() throws Exception {
		assertTrue(AppHost.startApp() instanceof MainPage);
	}
}
