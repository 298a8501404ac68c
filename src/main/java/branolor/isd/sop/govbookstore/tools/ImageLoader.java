/*
 * Loads book images into ImageViews. DisplayImage sizes the view and checks the shared cache under
 * a key of decode size and url. On a miss it shows the placeholder and queues the work on a pool
 * of three threads, where getBitmap downloads the bytes and decodes them at a power-of-two
 * reduction. The result goes into the cache and, through the main looper, into the view if that
 * view still maps to the same url. The pool and the cache are static; the url map and the handler
 * belong to each loader.
 */
package branolor.isd.sop.govbookstore.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the book images of the lists and the details. An image is fetched and decoded on a worker
 * thread and set on the UI thread; meanwhile, and when it fails, the no-image picture of the app's
 * language is shown. Decoded images stay in a memory cache shared by every loader.
 */
public class ImageLoader {
	
	/**
	 * Static and shared by all loaders: at most three downloads run at once, and the rest wait in
	 * the queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	
	// Sizes in kilobytes, an eighth of the memory the app may use
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts kilobytes so the unit matches the cache's maximum; a 100 by 100 ARGB_8888
			// bitmap of 40,000 bytes counts as 39.
			return bitmap.getByteCount() / 1024;
		}
	};
	
	private Context context;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	
	// The url each ImageView was last asked to show; read and written on the UI thread only, so a
	// recycled row never gets the image of the row it showed before.
	private Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	
	public ImageLoader(Context context) {
		this.context = context;
	}
	
	/**************************************
	 Function Name : DisplayImage(String, ImageView, int, int, int)
	 Modification : Show the image of url in imageView. width and height are the view's size in dp,
	                0 letting that side follow the image's proportions; the image is decoded at
	                half size, repeatedly, while both its sides stay at least requiredSize dp
	                (140, 200, 90 for list rows, 250, 0, 1000 for the details cover)
	***************************************/	
	public void DisplayImage(final String url, final ImageView imageView, int width, int height, int requiredSize) {
		float density = context.getResources().getDisplayMetrics().density;
		
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (params != null) {
			params.width = width > 0 ? (int) (width * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = height > 0 ? (int) (height * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
			imageView.setLayoutParams(params);
		}
		if (width == 0 || height == 0) {
			imageView.setAdjustViewBounds(true);
		}
		
		// Recorded before the cache check, so a pending post for an older url sees that the view
		// has moved on, even when this url is served from the cache.
		imageViews.put(imageView, url);
		
		final int requiredPixels = (int) (requiredSize * density);
		// The decode size is part of the key, so a list row and the cover cache the same url
		// apart. With density 2.0 and requiredSize 90 the key starts with "180 ".
		final String key = requiredPixels + " " + url;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		
		Common common = new Common();
		if ("zh".equals(common.checkLanguage(context))) {
			imageView.setImageResource(R.drawable.noimage_zh);
		} else {
			imageView.setImageResource(R.drawable.noimage_en);
		}
		
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loadedBitmap = getBitmap(url, requiredPixels);
				if (loadedBitmap == null) {
					// A failed load keeps the placeholder and caches nothing, so the next
					// DisplayImage of that url tries again.
					return;
				}
				memoryCache.put(key, loadedBitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been given another url while this one loaded.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loadedBitmap);
						}
					}
				});
			}
		});
	}
	
	/**************************************
	 Function Name : getBitmap(String, int)
	 Modification : Fetch and decode an image, halving it while both sides stay at least
	                requiredPixels; null on any failure
	***************************************/	
	private Bitmap getBitmap(String url, int requiredPixels) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int num;
			try {
				while ((num = inputStream.read(buffer)) != -1) {
					bytes.write(buffer, 0, num);
				}
			} finally {
				inputStream.close();
			}
			byte[] data = bytes.toByteArray();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// If the bytes are not an image, the bounds come back as -1, scale stays 1 and the
			// final decode returns null.
			int scale = 1;
			// Halves while both halved sides stay at least requiredPixels. A 1000 by 800 image
			// with requiredPixels 180 goes to 500 by 400, then 250 by 200, and stops because 125
			// is below 180, giving inSampleSize 4.
			while (options.outWidth / (scale * 2) >= requiredPixels
					&& options.outHeight / (scale * 2) >= requiredPixels) {
				scale *= 2;
			}
			
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.d("Exception getBitmap", "" + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
