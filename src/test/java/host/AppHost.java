/*
 * Runs the app under Robolectric as a device would, and hosts its server. serve starts one static
 * BookstoreServer and stopServer stops it. startApp empties static collections, then launches the
 * splash and the screen after it; mainPage and secondMainPage go on through the notices.
 * launchNext must be called once for each activity the app starts, because each started intent is
 * taken off the queue as it is launched. waitUntil, nextStarted and swipe idle the main looper
 * while real time passes, so background requests can answer.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TabHost;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import branolor.isd.sop.govbookstore.R;
import server.BookstoreServer;

/**
 * The host's part, as a device does it: Robolectric creates the GovBookstore application, whose
 * onCreate asks for SplashActivity; this class starts each activity that the app asks for, and
 * serves the app's data from the stand-in server in stubs/ on the port that app_url names.
 */
public final class AppHost {

	/**
	 * Any server already bound to this port must be stopped first, which serve does.
	 */
	public static final int PORT = 8765;

	/**
	 * Shared by all tests in the JVM; null while no server runs.
	 */
	private static BookstoreServer server;

	private AppHost() {
	}

	/** Starts the stand-in server on the app_url port with the given catalogue file. */
	public static void serve(String catalogue) throws Exception {
		stopServer();
		server = BookstoreServer.start(new File(catalogue), PORT);
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the app from its start and returns the first screen after the splash. */
	public static Activity startApp() throws Exception {
		newProcess();
		// The splash must be asked for within a second, and the screen after it is given up to 15
		// s.
		Activity splash = launchNext(1000);
		Activity next = launchNext(15000);
		// The splash is finished by hand so it does not stay behind the next screen.
		splash.finish();
		return next;
	}

	/**
	 * Runs the app from its start with the sample catalogue, closes the start notices and returns
	 * the MainPage that the close icon opens.
	 */
	public static Activity mainPage() throws Exception {
		serve("stubs/catalogue.xml");
		Activity notices = startApp();
		notices.findViewById(R.id.closeIcon).performClick();
		return launchNext(1000);
	}

	/**
	 * As mainPage, with the given tab shown there; then, back on the start notices, the user closes
	 * them again, which opens a second MainPage, returned here.
	 */
	public static Activity secondMainPage(int shownTab) throws Exception {
		serve("stubs/catalogue.xml");
		Activity notices = startApp();
		notices.findViewById(R.id.closeIcon).performClick();
		// Showing the tab on the first MainPage loads its content before the notices' close icon
		// is clicked again.
		tab(launchNext(1000), shownTab);
		notices.findViewById(R.id.closeIcon).performClick();
		return launchNext(1000);
	}

	/** Selects a MainPage tab and returns the activity that shows its content. */
	public static Activity tab(Activity mainPage, int index) throws Exception {
		TabHost tabHost = (TabHost) mainPage.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
		// Reads MainPage's private LocalActivityManager field lam by reflection; the tab's content
		// is the child activity registered under the current tab's tag.
		Field lam = mainPage.getClass().getDeclaredField("lam");
		lam.setAccessible(true);
		return ((LocalActivityManager) lam.get(mainPage)).getActivity(tabHost.getCurrentTabTag());
	}

	/**
	 * A device starts the app in a new process. Robolectric keeps the app's classes between tests,
	 * so the static lists that an earlier test filled are emptied here.
	 */
	private static void newProcess() throws Exception {
		// Needs the compiled app classes under target/classes, so it must run from the project
		// folder after compilation.
		Path classes = Paths.get("target/classes");
		try (Stream<Path> files = Files
				.walk(classes.resolve("branolor/isd/sop/govbookstore"))) {
			for (Object file : files.filter(p -> p.toString().endsWith(".class")).toArray()) {
				// A relative path such as branolor/isd/sop/govbookstore/R.class becomes the class
				// name branolor.isd.sop.govbookstore.R; inner classes keep their $ and load the
				// same way.
				String name = classes.relativize((Path) file).toString();
				for (Field field : Class.forName(name.replace('/', '.')
						.replace(".class", "")).getDeclaredFields()) {
					// Only static fields of a Collection type are emptied; other static values
					// carry over between tests.
					if (Modifier.isStatic(field.getModifiers())
							&& Collection.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);
						((Collection<?>) field.get(null)).clear();
					}
				}
			}
		}
	}

	/** Waits for the next activity that the app starts, then creates and shows it. */
	public static Activity launchNext(long timeoutMillis) {
		Intent intent = nextStarted(timeoutMillis);
		if (intent == null) {
			throw new AssertionError("the app started no activity");
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// The activity is built with the started intent, so getIntent returns it, and setup
			// takes it through create, start, resume and visible.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next intent that the app has started, waiting up to the given time; null if none. */
	public static Intent nextStarted(long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		Intent intent;
		// Each poll idles the main looper so that pending startActivity calls are made;
		// getNextStartedActivity removes the intent it returns.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			pause();
		}
		return intent;
	}

	/** Runs the main looper and waits, until the condition holds or the time is up. */
	public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// The condition is checked after every idle, so it is tried at least once even with a
			// zero timeout, and a true result returns at once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pause();
		}
	}

	/** Drags the pager by one page as a finger does; each frame of the slide runs computeScroll. */
	public static void swipe(ViewPager pager, int by) {
		// A forward swipe (by > 0) starts at 90% of the width and moves left, and a backward one
		// starts at 10% and moves right; for a width of 1000 and by = 1 the moves go 800, 700 ...
		// 100 and the finger lifts at 100.
		float w = pager.getWidth(), x = by > 0 ? w * 0.9f : w * 0.1f, y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - by * w * 0.1f * i, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, x - by * w * 0.8f, y, 0));
		// Thirty 20 ms frames give the pager's settle animation 600 ms of looper time, and
		// computeScroll after each frame applies it.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.computeScroll();
		}
	}

	/**
	 * Idles, then sleeps 20 ms of real time so other threads can run; an interrupt stays set for
	 * the caller.
	 */
	private static void pause() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
