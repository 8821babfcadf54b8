package com.ralvavan.utils.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.drawable.ScrollBarDrawable;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * Kind of image view used to manage animation : it uses so "ImageView"'s
 * methods to display itself. It is able to display an animation as the scroll
 * occurs.
 * 
 * This imageView uses controls the color format (ARGB8888, ARGB4444 or RGB565)
 * using the activity's window {@link PixelFormat}. Its memory caching uses also
 * the same Config as the color format. The file list order matters...
 *
 */
public class MultipleFrameImageView extends ImageView implements AnimationMultiple.AnimationMultipleListener,
        GestureDetector.OnGestureListener {

    /**
     * Size in memory of the cache, in bytes. The number of cached images is
     * rounded down so that the cached pictures fit in it. Each image uses
     * imgWidth * imgHeight * (bytes per pixel of the chosen config).
     */
    private float _memoryCacheSize = 10f * 1000.0f * 1000.0f;

    /**
     * Caching mode of the images.<br/>
     * There are 4 modes :
     * <ul>
     * <li>auto ({@value #CACHE_MODE_AUTO}) : every image is cached if they all fit in
     * the memory cache size, otherwise nothing is cached.</li>
     * <li>default ({@link #CACHE_MODE_DEFAULT}) : caches as many images as fit in
     * the memory cache size.</li>
     * <li>all ({@link #CACHE_MODE_ALL}) : force the cache to cache every images, 
     * downsampling them until they fit in the memory cache size.</li>
     * <li>none ({@link #CACHE_MODE_NONE}) : don't cache anything.</li>
     * </ul> 
     */
    public static final int CACHE_MODE_ALL = 1;
    private static final int CACHE_MODE_AUTO = -1;
    public final static int CACHE_MODE_DEFAULT = 0;
    public final static int CACHE_MODE_NONE = 2;

    /**
     * Duration of one frame in seconds (24 frames per second).
     */
    private float _frameRate = 1.0f / 24.0f;
    private int _cacheMode = CACHE_MODE_AUTO;

    public final static int DIRECTION_HORIZONTAL = 0;
    public final static int DIRECTION_VERTICAL = 1;
    public final static int DIRECTION_NONE = -7;

    /**
     * Paths to load to create the animation
     */
    private String[] _fileList = null;

    /**
     * Path of the folder from where the images will be loaded. When set, the
     * file names are appended to it with a "/" separator.
     */
    private String _folderPath;

    /**
     * Index of the frame currently displayed
     */
    private int _currentFrameIndex = 0;
    private int _imgWidth, _imgHeight;
    private boolean _initialized = false;
    private float _scrollStepSize = -1;
    private boolean _loop = false;;
    /**
     * Scroll directions : <br>
     * {@link #DIRECTION_HORIZONTAL}, horizontal scroll <br>
     * {@link #DIRECTION_VERTICAL}, vertical scroll <br>
     * {@link #DIRECTION_NONE}, none/locked : no interaction managed by the image
     */
    private int _direction = DIRECTION_NONE;
    private float _downCoord = 0;

    /**
     * true if the animation starts automatically once the view is initialized.
     */
    private boolean _autoAnim = false;
    /**
     * The animation duration in ms. If it equals 0, it is computed from
     * {@link #_frameRate} and the number of frames.
     */
    private long _animDuration = 0l;
    protected GestureDetector _gestureDetector;
    private AnimationMultiple _animation;
    static final private int MAX_ANIMATED_LOOP = 5;

    /**
     * When this variable is set to false, this view let the parent view manage the events.
     */
    private boolean _shouldManageEvent = true;

    /**
     * Bitmap options used to decode the frames
     */
    private BitmapFactory.Options _speedOptions;
    private BitmapFactory.Options _qualityOptions;

    private Bitmap.Config _speedBitmapConfig;

    BuildCacheThread _buildCacheThread;
    private static int SUCCESS_STATE_OK = 0;
    private static int SUCCESS_STATE_NOK = 1;
    private static int SUCCESS_STATE_NOK_OOM = 2;
    private static int SUCCESS_STATE_CANCELED = 3;

    /**
     * False while a new frame waits to be drawn : animation updates don't change the frame meanwhile.
     */
    private boolean canChangeFrame = true;

    /**
     * Decoded bitmaps, keyed by file name.
     */
    private Hashtable<String, Bitmap> _cache = new Hashtable<String, Bitmap>();
    private int _nOfImageInCache = 0;
    private int _useSampleSize = 1;

    private ScrollBarDrawable _scrollBar;
    private Drawable.Callback _scrollbarCallback;

    public MultipleFrameImageView(Context context) {
        super(context);
        _gestureDetector = new GestureDetector(getContext(), this);
        _animation = new AnimationMultiple();
        _animation.addAnimationMultipleListener(this);
        AnimationMultiple.setFrameRate(24);
        this.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                startAnimation(getAnimDuration());
            }
        });

        _qualityOptions = computeBitmapOptionsQuality();

        _scrollbarCallback = new Drawable.Callback() {

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {

            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {

            }

            @Override
            public void invalidateDrawable(Drawable who) {
                // Redraws only when the scrollbar is drawn at all (style not 0).
                if (_scrollBar.getDrawStyle() != 0) {
                    invalidate();
                }
            }
        };
        _scrollBar = new ScrollBarDrawable(getContext(), false);
        _scrollBar.setCallback(_scrollbarCallback);

    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.FIT_CENTER) {
            Log.w("", "warning, scale type isn't compatible with multiple frame image : use " + ScaleType.FIT_CENTER);
        }
        // FIT_CENTER is always applied, whatever was requested, because the frame sizes are
        // computed for it.
        super.setScaleType(ScaleType.FIT_CENTER);
    }

    public void setSourceFolder(String path) {
        _folderPath = path;
        File folder = new File(_folderPath);
        String[] imagesPath = folder.list();
        // Frames play in name order, which is lexicographic: "10.png" sorts before "2.png".
        if (imagesPath != null)
            Arrays.sort(imagesPath);
        setFileList(imagesPath);
    }

    public void setFileList(String[] list) {
        _fileList = list;
        _cache.clear();
        // Shows the first frame right away. An empty list leaves the image unchanged.
        if (_fileList != null && _fileList.length != 0) {
            setImageURI(Uri.parse(getAbsoluteImgPath(_fileList[0])));
        }
        initScrollBars();
    }

    public float getFrameRate() {
        return _frameRate;
    }

    /**
     * @param frameRate : frameRate = 1.0f / (number of frames per second) will give the duration to load a frame changed by
     * the animation
     */
    public void setFrameRate(float frameRate) {
        _frameRate = frameRate;
    }

    /**
     * One of the following caching mode :
     * <ul>
     * <li>auto ({@value #CACHE_MODE_AUTO})</li>
     * <li>default ({@link #CACHE_MODE_DEFAULT})</li>
     * <li>all ({@link #CACHE_MODE_ALL})</li>
     * <li>none ({@link #CACHE_MODE_NONE})</li>
     * </ul> 
     */
    public int getCacheMode() {
        return _cacheMode;
    }

    /**
     * 
     * @param cacheMode : one of the following caching mode :
     * <ul>
     * <li>auto ({@value #CACHE_MODE_AUTO}) : every image is cached if they all fit in
     * the memory cache size, otherwise nothing is cached.</li>
     * <li>default ({@link #CACHE_MODE_DEFAULT}) : caches as many images as fit in
     * the memory cache size.</li>
     * <li>all ({@link #CACHE_MODE_ALL}) : force the cache to cache every images, 
     * downsampling them until they fit in the memory cache size.</li>
     * <li>none ({@link #CACHE_MODE_NONE}) : don't cache anything.</li>
     * </ul>
     */
    public void setCacheMode(int cacheMode) {
        _cacheMode = cacheMode;
    }

    public float getMemoryCacheSize() {
        return _memoryCacheSize;
    }

    /**
     * Define the size of the memory cache.
     * @param memoryCacheSize : the size in bytes
     */
    public void setMemoryCacheSize(float memoryCacheSize) {
        _memoryCacheSize = memoryCacheSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // init runs once, when the view first gets a size, because the image fitting and the cache
        // budget depend on it.
        if (!_initialized)
            init();
        initScrollBars();
    }

    private void initScrollBars() {
        if (getWidth() == 0)
            return;
        _scrollBar.setMaxRight(getWidth());
        _scrollBar.setMaxBottom(getHeight());
        int cptFile = 0;
        if (_fileList != null) {
            cptFile = _fileList.length;
        }
        float size;
        if (_scrollBar.isVertical()) {
            size = getHeight() * 1.0f / cptFile;
        } else {
            size = getWidth() * 1.0f / cptFile;
        }
        _scrollBar.setSize((int) (.5f + size));
    }

    private void init() {
        // With no files, _initialized stays false, so init is tried again on the next size change.
        if (_fileList == null || _fileList.length == 0) {
            Log.w("MultipleFrameIV", " source folder not set ! ");
            return;
        }

        // Reads only the bounds of the first file. Every frame is assumed to share its size.
        computeImgSize();

        _speedBitmapConfig = computeBitmapConfigSpeed();
        if(_cacheMode == CACHE_MODE_AUTO) {
            _cacheMode = computeCacheMode();
        }
        // ALL caches every frame, downsampled as needed. DEFAULT caches as many full frames as
        // fit. NONE caches nothing.
        if (_cacheMode == CACHE_MODE_ALL) {
            _useSampleSize = computeMemoryLimitSampleSize();
            _nOfImageInCache = _fileList.length;
        } else if (_cacheMode == CACHE_MODE_DEFAULT) {
            _nOfImageInCache = computeNOfImgInCache();
        }
        _speedOptions = new BitmapFactory.Options();
        _speedOptions.inSampleSize = _useSampleSize;
        AFMultiOSWrapper.setBitmapOptionQualityOverSpeed(_speedOptions, false);;
        _speedOptions.inPreferredConfig = _speedBitmapConfig;

        if (_cacheMode != CACHE_MODE_NONE) {
            _buildCacheThread = new BuildCacheThread(_nOfImageInCache);
            _buildCacheThread.setPriority(4);
            _buildCacheThread.start();
            // While caching, auto-start happens here only in loop mode. Otherwise
            // buildCacheEndedWithState starts the animation once caching ends.
            if (_loop && _autoAnim) {
                startAnimation(getAnimDuration());
            }
        } else if (_autoAnim) {
            startAnimation(getAnimDuration());
        }
        _initialized = true;
    }

    /**
     * call this method to stop the caching mechanism. Beware, the caching mecanism will be
     * disabled even if we call {@link setSourceFolder}
     */
    public void cancelCacheLoading() {
        // The mode stays NONE afterwards. A later init would not restart caching.
        _cacheMode = CACHE_MODE_NONE;
        if (_buildCacheThread != null) {
            _buildCacheThread.cancel();
            _buildCacheThread = null;
        }
    }

    private String getAbsoluteImgPath(String imgPath) {
        // Without a folder, file names are used as full paths.
        if (_folderPath == null) {
            return imgPath;
        } else
            return _folderPath + "/" + imgPath;
    }

    private BitmapFactory.Options computeBitmapOptionsQuality() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        AFMultiOSWrapper.setBitmapOptionQualityOverSpeed(options, true);;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    private Bitmap.Config computeBitmapConfigSpeed() {
        // Assumes the context is an Activity. The window pixel format decides the decode config:
        // formats below RGB_565 (other than OPAQUE) keep ARGB_8888, otherwise PNG files select
        // ARGB_4444 and others RGB_565.
        int pixelFormat = ((Activity) getContext()).getWindow().getAttributes().format;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        if (pixelFormat != PixelFormat.OPAQUE && pixelFormat < PixelFormat.RGB_565) {
            if (pixelFormat <= PixelFormat.RGB_888)
                config = Bitmap.Config.ARGB_8888;
        } else if (needTransparency()) {
            config = Bitmap.Config.ARGB_4444;
        } else {
            config = Bitmap.Config.RGB_565;
        }
        return config;
    }

    private boolean needTransparency() {
        boolean result = false;
        int i = 0;
        while (!result && i < _fileList.length) {
            // The match is case-sensitive, so a ".PNG" file does not count as needing
            // transparency.
            if (_fileList[i].endsWith("png"))
                result = true;
            i++;
        }
        return result;
    }

    private void computeImgSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String finalPath = getAbsoluteImgPath(_fileList[0]);
        BitmapFactory.decodeFile(finalPath, options);
        _imgWidth = options.outWidth;
        _imgHeight = options.outHeight;
        if (getWidth() != 0) {
            adjustImgSize();
        }
    }

    private void adjustImgSize() {
        float scale = 1.0f;
        // Shrink the image to fit in the view while keeping its ratio
        if (_imgWidth > getWidth() || _imgHeight > getHeight()) {
            if (getWidth() * 1.0f / getHeight() > _imgWidth * 1.0f / _imgHeight) {
                scale = getHeight() * 1.0f / _imgHeight;
            } else if (getHeight() * 1.0f / getWidth() > _imgHeight * 1.0f / _imgWidth) {
                scale = getWidth() * 1.0f / _imgWidth;
            }
        }
        _imgWidth = (int) (_imgWidth * scale);
        _imgHeight = (int) (_imgHeight * scale);
    }

    private int computeCacheMode() {
        int result = CACHE_MODE_NONE;
        // AUTO resolves to ALL only when every frame fits in the cache. Every other case leaves
        // result at NONE, whatever the direction.
        int neededSize = computeNeededSize();
        if (neededSize < _memoryCacheSize) {
            result = CACHE_MODE_ALL;
        } else if (_direction == DIRECTION_NONE) {
            result = CACHE_MODE_NONE;
        }
        return result;
    }

    private int computeNOfImgInCache() {
        int nOfPicture = 0;
        // Counts how many whole frames stay strictly under the cache size. For example, 400x300
        // RGB_565 frames take 240,000 bytes each. Against 10,000,000 bytes, 41 frames use
        // 9,840,000 and 42 would use 10,080,000, so 41 is returned.
        while (computeNeededSize(nOfPicture + 1) < _memoryCacheSize) {
            nOfPicture++;
        }
        return nOfPicture;
    }

    private int computeMemoryLimitSampleSize() {
        int sampleSize = 1;
        int neededSize = computeNeededSize();
        // The divisor grows with each pass, so the estimate shrinks by 2, then 4, then 8, and so
        // on. For example, 40 MB needed against a 10 MB limit gives sample 2 (20 MB), then sample
        // 4 (5 MB), and 4 is returned.
        while (neededSize > _memoryCacheSize) {
            sampleSize *= 2;
            neededSize /= sampleSize;
        }
        return sampleSize;
    }

    private int computeNeededSize() {
        return computeNeededSize(_fileList.length);
    }

    private int computeNeededSize(int nOfPicture) {
        int pixelDepth = getPixelSizeWithConfig(_speedBitmapConfig);
        // For example, 400 x 300 x 2 bytes x 10 frames = 2,400,000 bytes. The result is an int, so
        // very large totals are capped at Integer.MAX_VALUE.
        long size = (long) _imgWidth * _imgHeight * pixelDepth * nOfPicture;
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    private int getPixelSizeWithConfig(Bitmap.Config config) {
        // Bytes per pixel. Configs other than ALPHA_8, ARGB_4444 and RGB_565 count 4.
        int result = 4;
        if (config == Bitmap.Config.ALPHA_8) {
            result = 1;
        }
        if (config == Bitmap.Config.ARGB_4444 || config == Bitmap.Config.RGB_565) {
            result = 2;
        }
        return result;
    }

    public boolean isShouldManageEvent() {
        return _shouldManageEvent;
    }

    /**
     * When this variable is set to false, the view will let the parent managed the events as the clicks and th
     * swipping...
     * @param shouldManageEvent
     */
    public void setShouldManageEvent(boolean shouldManageEvent) {
        _shouldManageEvent = shouldManageEvent;
    }

    /**
     * set the direction and a default scrollbar style of 1
     * @param direction
     */
    public void setDirection(int direction) {
        setDirection(direction, 1);
    }

    public void setDirection(int direction, int scrollBarStyle) {
        _direction = direction;
        _scrollBar.setVertical(direction == DIRECTION_VERTICAL);
        _scrollBar.setStyle(scrollBarStyle);
    }

    public int getDirection() {
        return _direction;
    }

    public boolean isAutoAnim() {
        return _autoAnim;
    }

    public void setAutoAnim(boolean autoAnim) {
        this._autoAnim = autoAnim;
    }

    public long getAnimDuration() {
        if (_animDuration != 0l || _fileList == null) {
            return _animDuration;
        }
        // For example, 48 frames at 1/24 s each give 2000 ms.
        return (long) (_frameRate * _fileList.length * 1000);
    }

    public void setAnimDuration(long animDuration) {
        this._animDuration = animDuration;
    }

    public float getScrollStepSize() {
        return _scrollStepSize;
    }

    public void setScrollStepSize(float scrollStepSize) {
        this._scrollStepSize = scrollStepSize;
    }

    public boolean isLoop() {
        return _loop;
    }

    public void setLoop(boolean loop) {
        this._loop = loop;
    }

    public void setBitmapInUIThread(final Bitmap bitmap) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            public void run() {
                setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Set the image to display at the index chosen (between 0 and
     * fileList.length - 1) and the animation current index.
     * 
     * @param frameIndex : the position from 0 to the number of images.
     * @param moreSpeedLessQuality : if true, the image is decoded with the fast
     *            bitmap options, otherwise with the quality ones.
     */
    public void setFrameIndex(int frameIndex, boolean moreSpeedLessQuality) {
        frameIndex = applyLimit(frameIndex);
        // A request for the frame already shown does nothing, not even a higher-quality redecode.
        if (_currentFrameIndex != frameIndex) {
            BitmapFactory.Options options = _qualityOptions;
            if (moreSpeedLessQuality) {
                options = _speedOptions;
            }
            // Stays false until onDraw runs, so animation updates skip frames instead of queueing
            // decodes faster than they can be drawn.
            canChangeFrame = false;
            Bitmap bitmap = _cache.get(_fileList[frameIndex]);
            if (bitmap == null || bitmap.isRecycled()) {
                // The decode runs on the calling thread. Only setting the bitmap is posted to the
                // UI thread.
                bitmap = BitmapFactory.decodeFile(getAbsoluteImgPath(_fileList[frameIndex]), options);
            }

            // Needs the context to be an Activity (see setBitmapInUIThread).
            setBitmapInUIThread(bitmap);

            _currentFrameIndex = frameIndex;
            // Stored as a fraction in [0, 1). The last frame reports (n-1)/n.
            _scrollBar.setCurrentValue(frameIndex * (1f / _fileList.length));
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_scrollBar.getDrawStyle() != 0)
            _scrollBar.draw(canvas);
        // The frame requested last has now been drawn, so animation updates may change it again.
        canChangeFrame = true;
    }

    private int getIndexForDistance(float dist) {
        int tmpIndex;
        float step = getStep();
        // Rounds to the nearest step. For example, dist 130 with step 50 gives 2.6 + 0.5, which
        // truncates to frame 3.
        tmpIndex = (int) ((dist / step) + 0.5);
        return applyLimit(tmpIndex);
    }

    private int applyLimit(int frameIndex) {
        // With no file list, every index maps to frame 0.
        if (_fileList == null) {
            frameIndex = 0;
        } else if (_loop) {
            // In loop mode, indexes wrap around the sequence. Otherwise they are clamped to the
            // first and last frame.
            frameIndex = positiveModulo(frameIndex, _fileList.length);
        } else if (frameIndex < 0) {
            frameIndex = 0;
        } else if (frameIndex > _fileList.length - 1) {
            frameIndex = _fileList.length - 1;
        }
        return frameIndex;
    }

    /**
     * May be called by a BuildCacheThread
     */
    private void loaded(int index) {
        // Only the frame currently shown is redecoded, with the quality options.
        if (_currentFrameIndex == index) {
            setFrameIndex(index, false);
        }
    }

    private float getStep() {
        float step = _scrollStepSize;
        if (step == -1) {
            // With no step set (-1), one view width covers the whole sequence, one slice per file.
            step = getWidth() * 1.0f / _fileList.length;
        }
        return step;
    }

    private class BuildCacheThread extends Thread {

        int nOfPictureMax = -1;
        volatile int successState = SUCCESS_STATE_OK;

        public BuildCacheThread(int nOfImageInCache) {
            this.nOfPictureMax = nOfImageInCache;
        }

        public void cancel() {
            successState = SUCCESS_STATE_CANCELED;
        }

        @Override
        public void run() {
            super.run();
            String[] fileList = _fileList;
            if (fileList == null) {
                buildCacheEndedWithState(SUCCESS_STATE_CANCELED);
                return;
            }
            int nOfPicture = fileList.length;
            // A maximum of 0, as when no frame fits in DEFAULT mode, leaves nOfPicture at 0, so
            // nothing is cached.
            if (nOfPictureMax >= 0) {
                nOfPicture = Math.min(nOfPictureMax, fileList.length);
            }
            // Spreads the cached frames over the sequence. For example, 100 files with room for 41
            // give step = ceil(100/41) = 3. Because the loop also stops at i < nOfPicture, it
            // visits indexes 0, 3, ..., 39.
            int step = (int) Math.ceil(fileList.length * 1f / nOfPicture);

            // Checked on every pass, so cancel() or a failed decode ends the loop before the next
            // frame.
            for (int i = 0; i < nOfPicture && successState == SUCCESS_STATE_OK; i += step) {
                // CACHING
                Bitmap b = _cache.get(fileList[i]);
                if (b == null || b.isRecycled()) {
                    Bitmap newBitmap = null;

                    try {
                        Bitmap tmpB = BitmapFactory.decodeFile(getAbsoluteImgPath(fileList[i]), _speedOptions);
                        // Frames decoded at sample size 1 are scaled to the view-fitted size
                        // computed in adjustImgSize. Downsampled frames are kept as decoded.
                        if (tmpB != null && _useSampleSize == 1) {
                            newBitmap = BitmapUtils.createScaledBitmapNRecycle(tmpB, _imgWidth, _imgHeight, true);
                        } else {
                            newBitmap = tmpB;
                        }
                    } catch (Throwable e) {
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(2);
                        df.setDecimalSeparatorAlwaysShown(true);
                        Log.w("MutipleFrameIV", " OOM : check the memory cache size...  "
                                + df.format(_memoryCacheSize * 1.0 / (1000 * 1000)) + "Mbts seems to be too much.");
                        successState = SUCCESS_STATE_NOK_OOM;
                    }
                    // The fields are checked again here because unbindRessources can clear them
                    // while this thread runs.
                    if (newBitmap == null || _cache == null || _fileList == null) {
                        if (successState == SUCCESS_STATE_OK) {
                            successState = SUCCESS_STATE_NOK;
                        }
                    } else {
                        _cache.put(fileList[i], newBitmap);
                        // Lets the view redraw the shown frame if it is the one just cached.
                        loaded(i);
                    }
                }
            }

            // END :
            buildCacheEndedWithState(successState);
        }
    }

    /**
     * Runs on the cache thread once the loop ends. If resources were unbound meanwhile, whatever
     * was cached is released.
     */
    private void buildCacheEndedWithState(int state) {
        _buildCacheThread = null;
        if (_fileList == null) {
            unbindRessources();
        } else {
            if (state == SUCCESS_STATE_NOK_OOM) {
                freeCache();
            }
            if (_autoAnim) {
                startAnimation(getAnimDuration());
            }
        }
    }

    /**
     * Starts the animation over one full sequence of frames.
     */
    public void startAnimation(long duration) {
        if (_animation != null && _fileList != null && (!_animation.isAnimationRunning())) {
            // Starts one step past the current frame and travels exactly one full sequence (step *
            // file count), so a loop ends back on the same frame.
            int startPosition = (int) (getStep() * (_currentFrameIndex + 1));

            _animation.setAnimationEasing(Easing.LINEAR);
            _animation.startAnimation(startPosition, startPosition + getStep() * _fileList.length, (int) duration);
        }
    }

    private void startAnimationFling(int dist) {
        if (_animation != null && (!_animation.isAnimationRunning())) {
            int startPosition = (int) (getStep() * _currentFrameIndex);

            _animation.setAnimationEasing(Easing.CUBIC_OUT);
            _animation.startAnimation(startPosition, startPosition + dist, 3000);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        boolean actionHandled = false;

        if (_shouldManageEvent) {
            // Multi-touch gestures are ignored. ACTION_UP clears the reference coordinate before
            // the detector sees the event.
            if (event.getPointerCount() == 1) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    actionHandled |= onUp();
                }
                actionHandled |= _gestureDetector.onTouchEvent(event);
            }
            // Returns false whenever event handling is turned off, so the parent receives the
            // events.
            result = super.onTouchEvent(event) || actionHandled;
        }

        return result;
    }

    private boolean onUp() {
        _downCoord = 0;
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean result = false;
        if (_animation != null && _animation.isAnimationRunning())
            _animation.stopAnimation();
        if (_direction != DIRECTION_NONE) {
            result = true;
            // Stops any running animation first, so the finger takes over from the current frame.
            _downCoord = _direction == DIRECTION_HORIZONTAL ? e.getX() : e.getY();
        }

        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (_direction != DIRECTION_NONE) {
            result = true;
            float dist;

            // Fling velocity in pixels per second is used directly as the travel distance. It is
            // capped at MAX_ANIMATED_LOOP full sequences, and the sign is kept.
            float maxDist = getStep() * _fileList.length * MAX_ANIMATED_LOOP;

            if (_direction == DIRECTION_HORIZONTAL) {
                int sign = velocityX < 0 ? -1 : 1;
                dist = Math.min(Math.abs(velocityX), maxDist) * sign;
            } else {
                int sign = velocityY < 0 ? -1 : 1;
                dist = Math.min(Math.abs(velocityY), maxDist) * sign;
            }

            startAnimationFling((int) dist);
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = false;

        if (_direction != DIRECTION_NONE) {
            result = true;
            float dist;
            if (_direction == DIRECTION_HORIZONTAL) {
                dist = e2.getX() - _downCoord;
            } else {
                dist = e2.getY() - _downCoord;
            }
            float step = getStep();
            int frame = _currentFrameIndex;

            // Frames move only by whole steps. _downCoord resets only when a step is passed, so
            // smaller moves add up until they cross the threshold.
            if (dist > step || dist < -step) {
                // The cast binds to dist before the division, so a fractional quotient is
                // truncated when added to the int frame.
                frame += (int) dist / step;
                _downCoord = _direction == DIRECTION_HORIZONTAL ? e2.getX() : e2.getY();
            }
            setFrameIndex(frame, true);
        }
        return result;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void play() {
        startAnimation(getAnimDuration());
    }

    public void pause() {
        if (_animation != null && _animation.isAnimationRunning()) {
            _animation.pauseAnimation();
        }
    }

    /**
     * play the animation if there is no animation playing, else the animation
     * is paused.
     */
    public void togglePlayPause() {
        if (_animation != null && _animation.isAnimationRunning()) {
            pause();
        } else {
            play();
        }
    }

    public void gotoPosition(int targetPosition) {
        setFrameIndex(targetPosition, false);
    }

    /**
     * call this function to stop the animation and set the first frame
     */
    public void stop() {
        if (_animation != null && _animation.isAnimationRunning()) {
            _animation.stopAnimation();
        }
        setFrameIndex(0, false);
    }

    public static int positiveModulo(int value, int modulus) {
        // The Java % keeps the sign of the dividend, so -1 % 5 = -1 is shifted to 4.
        int res = value % modulus;
        if (res < 0)
            res += modulus;
        return res;
    }

    /**
     * to call before throwing the Object : unset the animation state and
     * recycle the cached pictures.
     */
    public void unbindRessources() {
        if (_animation != null && _animation.isAnimationRunning()) {
            _animation.stopAnimation();
            // The animation is dropped only if it was running. Otherwise the same object is kept.
            _animation = null;
        }
        _autoAnim = false;
        _folderPath = null;
        _fileList = null;

        if (_buildCacheThread != null) {
            cancelCacheLoading();
        }
        freeCache();
    }

    private void freeCache() {
        // Only bitmaps not yet recycled are recycled and removed from the cache.
        Enumeration<String> keys = _cache.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Bitmap b = _cache.get(key);
            if (b != null && !b.isRecycled()) {
                b.recycle();
                _cache.remove(key);
            }
        }
    }

    /**
     * Releases the bitmaps and stops the cache thread if the view is collected without
     * unbindRessources.
     */
    protected void finalize() throws Throwable {
        unbindRessources();
        super.finalize();
    }

    /* AnimationMultiple listener interface */

    @Override
    public void onAnimationMultipleStarted(Object sender) {

    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {
        // values[0] is the animated distance in pixels, turned into a frame index.
        int index = getIndexForDistance(values[0]);
        if (index != _currentFrameIndex && canChangeFrame) {
            // We don't need a perfect result when we follow the animation. Thus
            // we use a fast decoding mode.
            setFrameIndex(index, true);
        }
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
        if (_fileList == null)
            return;
        // Replays only when both auto-start and looping are on.
        if (_autoAnim && _loop) {
            startAnimation(getAnimDuration());
        } else {
            setFrameIndex(_currentFrameIndex, false);
        }
    }
}
