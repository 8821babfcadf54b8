package com.ralvavan.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Stack;

/**
 * Manager that provide function to display images inside an ImageView
 * Images are decoded on a background thread
 * 
 * 
 */
public class ImageFileManager {
	private static ImageFileManager _instance;
	private ImageQueue _imageQueue = new ImageQueue();
	private Thread _imageLoaderThread;

	/**
	 * Private constructor for singleton
	 */
	private ImageFileManager() {
		_imageLoaderThread = new Thread(new ImageQueueManager());
		_imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
	}

	/**
	 * @return Instance of the singleton
	 */
	public static ImageFileManager getInstance() {
		if (_instance == null)
			_instance = new ImageFileManager();
		return _instance;
	}

	/**
	 * Display the image given as parameter<br>
	 * The image is loaded in the background
	 * 
	 * @param pathBitmap
	 *            path of a file containing the bitmap to display
	 * @param imageView
	 *            imageView which display the image
	 */
	public void displayImage(String pathBitmap, ImageView imageView) {
		displayImage(pathBitmap, imageView, -1);
	}

	/**
	 * Display the image given as parameter<br>
	 * The image is loaded in the background
	 * 
	 * @param pathBitmap
	 *            path of a file containing the bitmap to display
	 * @param imageView
	 *            imageView which display the image
	 * @param defaultDrawableId Default drawable
	 */
	public void displayImage(String pathBitmap, ImageView imageView, int defaultDrawableId) {
		// The tag marks which path this view currently wants; the loader thread compares against
		// it so a recycled view never shows a stale bitmap.
		imageView.setTag(pathBitmap);
		queueImage(pathBitmap, imageView, defaultDrawableId);
		// The placeholder is set after queueing, so the view shows it until the decoded bitmap is
		// posted; -1 means no placeholder.
		if(defaultDrawableId != -1)
			imageView.setImageResource(defaultDrawableId);
	}

	private void queueImage(String url, ImageView imageView, int defaultDrawableId) {
		// Removes earlier requests for the same view first, so one view has at most one pending
		// request.
		_imageQueue.Clean(imageView);
		ImageRef p = new ImageRef(url, imageView, defaultDrawableId);

		// The stack makes loading last-in first-out, so the most recently requested view is
		// decoded first.
		synchronized (_imageQueue.imageRefs) {
			_imageQueue.imageRefs.push(p);
			// Wakes the loader thread if it is waiting on the empty stack.
			_imageQueue.imageRefs.notifyAll();
		}

		// The thread is started lazily on the first request and never restarted once it has run.
		if (_imageLoaderThread.getState() == Thread.State.NEW)
			_imageLoaderThread.start();
	}

	/**
	 * Decode the bitmap stored at the given path
	 * 
	 * @param imagePath
	 *            Path of the image
	 * @return the decoded bitmap, or null on failure
	 */
	private Bitmap getFileBitmap(String imagePath) {
		Bitmap optimizedBitmap = null;
		try {
			// Images are decoded with 2048 as the size argument; any exception yields null, which
			// the displayer turns into the placeholder.
			optimizedBitmap = BitmapUtils.getOptimizedBitmap(imagePath, 2048);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return optimizedBitmap;
	}

	/**
	 * BitmapDisplayer<br>
	 * Class in charge to display a bitmap
	 * 
	 */
	private class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		int defDrawableId;

		/**
		 * Public constructor
		 * 
		 * @param b
		 *            Bitmap to be displayed into the imageView
		 * @param i
		 *            Image view in charge of displaying the image
		 * @param defaultDrawableId	Default drawable
		 */
		public BitmapDisplayer(Bitmap b, ImageView i, int defaultDrawableId) {
			bitmap = b;
			imageView = i;
			defDrawableId = defaultDrawableId;
		}

		/**
		 * Displays the image into the current imageView
		 */
		public void run() {
			// Runs on the UI thread via View.post; a null bitmap keeps or restores the
			// placeholder, and -1 leaves the view untouched.
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else {
				if (defDrawableId != -1)
					imageView.setImageResource(defDrawableId);
			}
		}
	}

	/**
	 * ImageQueue<br>
	 * Class in charge of handle a collection of images that need to be
	 * displayed
	 * 
	 */
	private class ImageQueue {
		private Stack<ImageRef> imageRefs = new Stack<ImageRef>();

		/**
		 * Clean the images queue
		 * 
		 * @param view
		 *            View containing the image to remove
		 *            (Can be null)
		 */
		public void Clean(ImageView view) {
			synchronized (imageRefs) {
				// The index only advances when nothing is removed, because removal shifts later
				// elements down.
				for (int i = 0; i < imageRefs.size();) {
					if (imageRefs.get(i).imageView == view)
						imageRefs.remove(i);
					else
						++i;
				}
			}
		}
	}

	/**
	 * ImageQueueManager<br>
	 * Manager of the collection of the images
	 * 
	 */
	private class ImageQueueManager implements Runnable {
		/**
		 * Pop current image found and display it
		 */
		public void run() {
			try {
				do {
					// The size check happens inside the lock, so the wait cannot miss a notify; the
					// second check guards against popping an empty stack after a wakeup.
					ImageRef imageToLoad = null;
					synchronized (_imageQueue.imageRefs) {
						if (_imageQueue.imageRefs.size() == 0) {
							_imageQueue.imageRefs.wait();
						}
						if (_imageQueue.imageRefs.size() != 0)
							imageToLoad = _imageQueue.imageRefs.pop();
					}
					if (imageToLoad != null) {

						Bitmap bmp = getFileBitmap(imageToLoad.url);
						Object tag = imageToLoad.imageView.getTag();

						// Si le tag de l'imageview est le meme que l'url de l'image
						// chargee c'qu'on ne l'a pas recyclee
						if (tag != null && ((String) tag).equals(imageToLoad.url)) {
							BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, imageToLoad.imageView, imageToLoad.defDrawableId);
							imageToLoad.imageView.post(bmpDisplayer);
						}
					}
					// Interruption ends the loop, and so does an InterruptedException thrown from
					// wait.
					if (Thread.interrupted())
						break;
				} while (true);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * ImageRef<br>
	 * Reference to an image to load
	 * 
	 */
	private class ImageRef {
		public String url;
		public ImageView imageView;
		public int defDrawableId;

		/**
		 * Constructor of an image reference
		 * 
		 * @param u
		 *            URL of the image
		 * @param i
		 *            ImageView containing the image
		 * @param defaultDrawableId Id of the default drawable
		 */
		public ImageRef(String u, ImageView i, int defaultDrawableId) {
			url = u;
			imageView = i;
			defDrawableId = defaultDrawableId;
		}
	}
}
