/*
 * Application that sets itself as the default uncaught-exception handler and opens the splash
 * screen as a new task at startup; on any uncaught exception it logs the throwable, asks for the
 * splash screen again and ends the process with status 1.
 */
package branolor.isd.sop.govbookstore;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import branolor.isd.sop.govbookstore.splash.SplashActivity;

public class GovBookstore extends Application implements Thread.UncaughtExceptionHandler {

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(this);	
		Intent aIntent = new Intent(this, SplashActivity.class);
		// NEW_TASK is required because an Application context is not an activity.
		aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(aIntent);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		Log.e("uncaughtException Thread", "GovBookstore uncaughtException Thread", exception);
		// The splash is asked for before the process ends, which opens it again in a new process.
		Intent aIntent = new Intent(this, SplashActivity.class);
		aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(aIntent);
		System.exit(1);

	}
}
