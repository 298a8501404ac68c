package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BookstoreServer;

/**
 * The host's part, as a device does it: Robolectric creates the GovBookstore application, whose
 * onCreate asks for SplashActivity; this class starts each activity that the app asks for, and
 * serves the app's data from the stand-in server in stubs/ on the port that app_url names.
 */
public final class AppHost {

	public static final int PORT = 8765;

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
	public static Activity startApp() {
		Activity splash = launchNext(1000);
		Activity next = launchNext(15000);
		splash.finish();
		return next;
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
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next intent that the app has started, waiting up to the given time; null if none. */
	public static Intent nextStarted(long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			pause();
		}
		return intent;
	}

	/** Runs the main looper and waits, until the condition holds or the time is up. */
	public static boolean waitUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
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

	private static void pause() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
