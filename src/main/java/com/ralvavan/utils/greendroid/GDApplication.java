/*
 * Application subclass that lazily creates, under its own lock, a bitmap memory cache sized in
 * bytes and a pool of daemon worker threads. It empties the cache when the system runs low on
 * memory.
 */
package com.ralvavan.utils.greendroid;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Application owning the image cache and the worker threads shared by {@link ImageLoader} and the
 * {@link com.ralvavan.utils.widgets.AsyncImageView}s (see {@link GDUtils}).
 */
public class GDApplication extends Application {

	private static final int CORE_POOL_SIZE = 5;

	private LruCache<String, Bitmap> _imageCache;
	private ExecutorService _executor;

	/**
	 * @return the memory cache of the loaded images, keyed by image identifier (an eighth of the
	 *         heap at most).
	 */
	public synchronized LruCache<String, Bitmap> getImageCache() {
		if (_imageCache == null) {
			// The limit is in bytes, matching sizeOf: a 64 MB heap gives an 8 MB cache, and the
			// min guards the cast to int.
			int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
			_imageCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Counts the bitmap's pixel bytes, so large images take more of the budget
					// than small ones.
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
		return _imageCache;
	}

	/**
	 * @return the executor running the image loadings.
	 */
	public synchronized ExecutorService getExecutor() {
		if (_executor == null) {
			_executor = Executors.newFixedThreadPool(CORE_POOL_SIZE, new ThreadFactory() {
				private final AtomicInteger mCount = new AtomicInteger(1);

				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "GreenDroid thread #" + mCount.getAndIncrement());
					// Daemon threads do not keep the process from ending; thread names are
					// numbered from 1.
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return _executor;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Uses the same lock as getImageCache, so eviction cannot race the lazy creation.
		synchronized (this) {
			if (_imageCache != null) {
				_imageCache.evictAll();
			}
		}
	}
}
