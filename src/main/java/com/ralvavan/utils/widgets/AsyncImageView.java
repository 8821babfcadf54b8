/*
 * Maps a URL, an optional identifier and the processor to a cache key. A cached bitmap is shown at
 * once; otherwise the default image is shown and a load starts through a lazily created
 * ImageLoader. Only one request is live at a time: the callback identity check drops results from
 * requests replaced by a later setUrl. A non-null _bitmap means a loaded image is on screen, which
 * stops the default image from overwriting it.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ralvavan.utils.R;
import com.ralvavan.utils.greendroid.GDUtils;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.ImageProcessor;

import java.util.concurrent.Future;

/**
 * ImageView showing the image of an URL, loaded in the background by {@link ImageLoader},
 * processed by an optional {@link ImageProcessor} and cached (memory and disk) under its
 * identifier (see {@link #getBitmapIdentifier(String, String, ImageProcessor)}). The default image
 * is shown until the image is there, and when it cannot be loaded.
 * <p>
 * XML attributes (styleable AsyncImageView): afUrl (URL to load), afDefaultSrc (default image),
 * adInDensity (decode the downloaded image as a medium density image, scaled to the screen).
 * The application must be a {@link com.ralvavan.utils.greendroid.GDApplication} to load URLs.
 */
public class AsyncImageView extends ImageView {

	private String _url;
	/**
	 * Holds the full cache key, processor suffix included, not the raw identifier.
	 */
	private String _identifier;
	private ImageProcessor _imageProcessor;
	private int _defaultImageResource;
	private boolean _inDensity;

	private ImageLoader _imageLoader;
	private Future<?> _request;
	/**
	 * Callback of the running request; the result of any other request is dropped.
	 */
	private ImageLoader.ImageLoaderCallback _currentCallback;
	/**
	 * The loaded image shown, null while the default image is shown.
	 */
	private Bitmap _bitmap;

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView, defStyle, 0);
		int defaultResId = a.getResourceId(R.styleable.AsyncImageView_afDefaultSrc, 0);
		_inDensity = a.getBoolean(R.styleable.AsyncImageView_adInDensity, false);
		String url = a.getString(R.styleable.AsyncImageView_afUrl);
		a.recycle();

		if (defaultResId != 0) {
			// The default image is set before the URL, so setUrl can show it while loading.
			setDefaultImageResource(defaultResId);
		}
		if (url != null) {
			setUrl(url, null, false);
		}
	}

	/**
	 * Cache key of an image once processed.
	 * 
	 * @param url : URL of the image
	 * @param id : identifier of the image, the URL is used when null
	 * @param processor : processor applied to the image, may be null
	 * @return the key of the image in the cache of {@link GDUtils#getImageCache(Context)}
	 */
	public static String getBitmapIdentifier(String url, String id, ImageProcessor processor) {
		// Appends the processor's class name, so one URL processed differently gets separate
		// entries. Processors of the same class share a key whatever their settings.
		String key = id != null ? id : url;
		if (processor != null) {
			key += "|" + processor.getClass().getName();
		}
		return key;
	}

	/**
	 * Show the image of an URL: from the cache when there, otherwise the default image until it
	 * is loaded.
	 * 
	 * @param url : URL of the image, null to show the default image
	 * @param identifier : identifier of the image (cache key), the URL is used when null
	 * @param forceReload : load the image again even if it is cached (its URL changed)
	 */
	public void setUrl(String url, String identifier, boolean forceReload) {
		String key = url != null ? getBitmapIdentifier(url, identifier, _imageProcessor) : null;

		// Only a loaded bitmap with the same key is kept; while that key is still loading, the
		// request is restarted.
		if (!forceReload && _bitmap != null && key != null && key.equals(_identifier)) {
			// Already shown
			return;
		}

		// Cancelled before the fields change, so the old callback can no longer match
		// _currentCallback.
		cancelRequest();
		_url = url;
		_identifier = key;
		_bitmap = null;

		if (url == null) {
			showDefaultImage();
			return;
		}

		// A forced reload skips the memory cache here and passes forceReload on to the loader.
		if (!forceReload) {
			Bitmap cached = GDUtils.getImageCache(getContext()).get(key);
			if (cached != null) {
				showBitmap(cached);
				return;
			}
		}

		showDefaultImage();
		load(forceReload);
	}

	/**
	 * @param imageProcessor : processing applied to the images loaded next
	 */
	public void setImageProcessor(ImageProcessor imageProcessor) {
		_imageProcessor = imageProcessor;
	}

	/**
	 * @param resId : image shown while loading or when the image cannot be loaded
	 */
	public void setDefaultImageResource(int resId) {
		_defaultImageResource = resId;
		// Never replaces a loaded image.
		if (_bitmap == null) {
			showDefaultImage();
		}
	}

	private void load(boolean forceReload) {
		if (_imageLoader == null) {
			_imageLoader = new ImageLoader(getContext());
		}

		BitmapFactory.Options options = null;
		if (_inDensity) {
			options = new BitmapFactory.Options();
			// Makes the decoder treat the image as 160 dpi and scale it to the screen; on a 480
			// dpi screen, for example, it is enlarged three times.
			options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
			options.inScaled = true;
		}

		ImageLoader.ImageLoaderCallback callback = new ImageLoader.ImageLoaderCallback() {

			@Override
			public void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap) {
				// Results of a callback replaced by a newer request are ignored.
				if (_currentCallback == this) {
					_request = null;
					_currentCallback = null;
					showBitmap(bitmap);
				}
			}

			@Override
			public void onImageLoadingFailed(ImageLoader loader, Throwable exception) {
				// The default image, shown before loading began, stays in place.
				if (_currentCallback == this) {
					_request = null;
					_currentCallback = null;
				}
			}
		};
		_currentCallback = callback;
		_request = _imageLoader.loadImage(_url, _identifier, forceReload, _imageProcessor, options, callback);
	}

	private void cancelRequest() {
		if (_request != null) {
			// cancel(false) does not interrupt a task already running; its late result is dropped
			// by the callback check.
			_request.cancel(false);
			_request = null;
		}
		_currentCallback = null;
	}

	private void showBitmap(Bitmap bitmap) {
		_bitmap = bitmap;
		setImageBitmap(bitmap);
	}

	private void showDefaultImage() {
		if (_defaultImageResource != 0) {
			setImageResource(_defaultImageResource);
		} else {
			// With no default resource, the previous image is cleared rather than left showing.
			setImageDrawable(null);
		}
	}
}
