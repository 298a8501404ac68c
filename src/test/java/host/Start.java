/*
 * Runs the app once from the start with a chosen catalogue and records what the first screen after
 * the splash shows: its texts go to standard output and its pixels to a PNG.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (README: mvn -B test -Dtest=Start [-Dcatalogue=FILE]): the
 * stand-in server with the catalogue, then GovBookstore and the activities it starts, until the
 * first screen after the splash is up. Prints that screen's texts and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@After
	public void stop() {
		AppHost.stopServer();
	}

	@Test
	public void start() throws Exception {
		// The catalogue file comes from the system property "catalogue", or else the sample one.
		AppHost.serve(System.getProperty("catalogue", "stubs/catalogue.xml"));
		Activity screen = AppHost.startApp();
		View root = screen.getWindow().getDecorView();
		// The condition never holds, so this always idles the looper for three seconds while the
		// screen's requests fill it.
		AppHost.waitUntil(() -> false, 3000);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(root);
		// The decor view must already have its size from layout, and the bitmap is drawn at
		// exactly that size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		// An invisible view is skipped together with all its children, and a TextView with empty
		// text prints nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
