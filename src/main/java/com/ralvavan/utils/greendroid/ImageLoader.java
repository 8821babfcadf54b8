/*
 * Loads a bitmap on the shared executor. It tries the memory cache first, then a PNG file named
 * from EncodeUtils.md5 of the identifier, and otherwise downloads the image and applies the
 * optional processor. A freshly made image is written to disk, and every result goes into the
 * memory cache. The outcome is then posted to one main thread handler shared by all loaders.
 */
package com.ralvavan.utils.greendroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.ralvavan.utils.EncodeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Future;

/**
 * Loads images in the background on the {@link GDApplication} executor.
 * <p>
 * An image is looked up by its identifier in the memory cache, then in the disk cache under
 * {@link #CACHE_SDCARD_DIR_PATH}, and is otherwise downloaded, decoded and processed; the result
 * is kept in both caches. The callback is called on the UI thread.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	/**
	 * Used for both the connect and the read timeouts of a download.
	 */
	private static final int TIMEOUT_MS = 30000;

	/**
	 * Directory of the disk cache (processed images as PNG files); no disk cache when null.
	 */
	public static String CACHE_SDCARD_DIR_PATH;

	/**
	 * Result of a loading, called on the UI thread.
	 */
	public interface ImageLoaderCallback {

		void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap);

		void onImageLoadingFailed(ImageLoader loader, Throwable exception);
	}

	private static Handler sHandler;

	private Context _context;

	public ImageLoader(Context context) {
		// The application context is kept, so a loader never holds an activity.
		_context = context.getApplicationContext();
		synchronized (ImageLoader.class) {
			if (sHandler == null) {
				// One handler serves all loaders and is created once under the class lock.
				sHandler = new Handler(Looper.getMainLooper());
			}
		}
	}

	/**
	 * Start loading an image.
	 * 
	 * @param url : URL of the image
	 * @param identifier : cache key of the processed image
	 * @param forceReload : skip the caches and download again
	 * @param processor : processing applied to the downloaded image, may be null
	 * @param options : decoding options, may be null
	 * @param callback : receives the image or the failure on the UI thread
	 * @return the running loading (cancel it to drop the result)
	 */
	public Future<?> loadImage(final String url, final String identifier, final boolean forceReload, final ImageProcessor processor,
			final BitmapFactory.Options options, final ImageLoaderCallback callback) {
		return GDUtils.getExecutor(_context).submit(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				Throwable error = null;
				try {
					bitmap = load(url, identifier, forceReload, processor, options);
				} catch (Throwable t) {
					Log.e(TAG, "Cannot load " + url + " : " + t);
					error = t;
				}

				// Future.cancel(true) interrupts the worker, and then no callback is posted; a
				// cancel that comes after this check does not stop the posted callback.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				final Bitmap result = bitmap;
				final Throwable failure = error;
				sHandler.post(new Runnable() {

					@Override
					public void run() {
						if (failure == null) {
							callback.onImageLoadingEnded(ImageLoader.this, result);
						} else {
							callback.onImageLoadingFailed(ImageLoader.this, failure);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, String identifier, boolean forceReload, ImageProcessor processor, BitmapFactory.Options options)
			throws IOException {
		LruCache<String, Bitmap> cache = GDUtils.getImageCache(_context);
		// The disk name comes from the identifier, not the URL, so two processors applied to one
		// URL keep separate files.
		File cacheFile = CACHE_SDCARD_DIR_PATH != null ? new File(CACHE_SDCARD_DIR_PATH, EncodeUtils.md5(identifier) + ".png") : null;

		Bitmap bitmap = null;
		// A forced reload skips both lookups but still overwrites both caches with the new image.
		if (!forceReload) {
			bitmap = cache.get(identifier);
			// A disk file that fails to decode leaves bitmap null, so the image is downloaded
			// again.
			if (bitmap == null && cacheFile != null && cacheFile.isFile()) {
				// Already scaled and processed
				bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
			}
		}

		if (bitmap == null) {
			bitmap = download(url, options);
			if (processor != null) {
				Bitmap processed = processor.processImage(bitmap);
				// The downloaded bitmap is freed only when the processor returned a different one.
				if (processed != bitmap) {
					bitmap.recycle();
				}
				bitmap = processed;
			}
			if (cacheFile != null) {
				writeCacheFile(cacheFile, bitmap);
			}
		}

		// Putting a memory hit back marks it as recently used.
		cache.put(identifier, bitmap);
		return bitmap;
	}

	private static Bitmap download(String url, BitmapFactory.Options options) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			// Only HTTP connections are checked for status; other URL schemes go straight to
			// reading.
			if (connection instanceof HttpURLConnection) {
				int status = ((HttpURLConnection) connection).getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + status + " for " + url);
				}
			}
			InputStream in = new BufferedInputStream(connection.getInputStream());
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				if (bitmap == null) {
					throw new IOException("Cannot decode the image of " + url);
				}
				return bitmap;
			} finally {
				// The stream is closed before the connection is disconnected, whether decoding
				// succeeded or not.
				in.close();
			}
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}

	private static void writeCacheFile(File file, Bitmap bitmap) {
		File dir = file.getParentFile();
		// A missing directory is created; if that fails, the image is simply not cached on disk
		// and the loading still succeeds.
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			Log.w(TAG, "Cannot create the cache directory " + dir);
			return;
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality of 100 is ignored and the file holds exactly the
				// processed pixels.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "Cannot write the cache file " + file + " : " + e);
			// A failed write may leave a partial file, which is deleted so that it is not decoded
			// later.
			file.delete();
		}
	}
}
