package com.ralvavan.dp.reader.layoutelements.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the decoded images of the reader, keyed by file path, shared by the image
 * elements so that an image shown again is not decoded again. The least recently used images are
 * dropped once an eighth of the heap is taken.
 */
public class ImageCacheManager {

	private static ImageCacheManager _instance;

	private LruCache<String, Bitmap> _cache;

	private ImageCacheManager() {
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		_cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCacheManager getInstance() {
		if (_instance == null) {
			_instance = new ImageCacheManager();
		}
		return _instance;
	}

	/**
	 * @return the cached image of the path, or null.
	 */
	public Bitmap get(String path) {
		return _cache.get(path);
	}

	/**
	 * Keeps the image of the path.
	 */
	public void put(String path, Bitmap bitmap) {
		_cache.put(path, bitmap);
	}
}
