/*
 * Displays one image layout element in one of three modes fixed at construction: an animated Ken
 * Burns view, a pan-and-zoom view, or a plain image view for the Background type, with a one-line
 * caption bar over its bottom edge. load() reads the element description to set up the Ken Burns
 * animation and the caption, resolves an image path from the thumbnail or full-quality sources,
 * and sets a bitmap decoded through a shared cache. When load-after-scale is on, decoding moves to
 * setFactorScale, which starts a background task once the element is zoomed past 1.0 and releases
 * the bitmap again at or below it. The gesture listener calls back into the color filter and
 * fullscreen methods.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollectionFullScreenActivity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import java.io.File;
import java.io.IOException;

public class LEImage extends LayoutElement<LEImageDescription>
{
    public static enum LEImageType
    {
        KenBurns, PanZoom, Background;
    }

    /**
     * Only the image view matching _behaviorType is ever built; the other two fields stay null, so
     * code that must work for every type goes through getImageView().
     */
    private KenBurnsImageView _imageViewKenBurns;
    private PanZoomImageViewEventWell _imageViewSimple;
    /**
     * Set by load() and read by LoaderAsyncTask when it runs, so a deferred load uses the path
     * from the most recent load() call; null before the first load().
     */
    protected String _imagePath;

    private ImageView _imageView;
    private TextView _captionView;
    private LEImageType _behaviorType;

    /**
     * Kept so that each load() reapplies it to the Ken Burns view, overriding whatever the view
     * held before.
     */
    private boolean _kenBurnsAutoStart;
    /**
     * When false, load() skips curve, timing and amplitude setup, but explicit absolute or
     * relative start/end frames from the description are still applied.
     */
    private boolean _isActivatedKenBurns;
    /**
     * Set when a bitmap load starts and cleared by destroy(); setFactorScale uses it to start at
     * most one background load per zoom-in, and LoaderAsyncTask drops its result once it is
     * cleared.
     */
    private boolean _isLoaded;
    /**
     * When true, load() still resolves the path but leaves decoding to setFactorScale.
     */
    private boolean _isLoadOnlyAfterScale;
    private boolean _enableFilterColor;
    private boolean _isBestQualityKept;

    private LEImageEventWellListener _gestureDetector;

    public LEImage(final Context context)
    {
        this(context, LEImageType.KenBurns);
    }

    /**
     * The fields are set before buildUI() because buildUI() picks which image view to create from
     * _behaviorType.
     */
    public LEImage(final Context context, final LEImageType type)
    {
        super(context);
        this._behaviorType = type;

        this._kenBurnsAutoStart = true;
        this._isActivatedKenBurns = true;
        this._isLoaded = false;
        this._isLoadOnlyAfterScale = false;
        this._enableFilterColor = false;

        // display the quality (imageSource if true (high quality), the thumb
        // source if false
        this._isBestQualityKept = false;

        this._gestureDetector = new LEImageEventWellListener(this);

        buildUI();
    }

    /**
     * Each image builder inserts its view at index 0 and the caption is added last, so the caption
     * draws above the image; it stays hidden until load() finds a caption to show.
     */
    protected void buildUI()
    {
        this._captionView = new TextView(getContext());
        final FrameLayout.LayoutParams paramsCaptionView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(getContext(), 25),
                Gravity.BOTTOM);
        this._captionView.setLayoutParams(paramsCaptionView);
        this._captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
        this._captionView.setPadding(Pixels.convertPixelsToDips(getContext(), 8), 0, Pixels.convertPixelsToDips(getContext(), 8), 0);
        this._captionView.setGravity(Gravity.CENTER);
        this._captionView.setTextSize(14.0f);
        this._captionView.setSingleLine();
        this._captionView.setEllipsize(TextUtils.TruncateAt.END);
        this._captionView.setTextColor(Color.WHITE);
        this._captionView.setVisibility(View.GONE);

        if (this._behaviorType == LEImageType.KenBurns)
        {
            buildImageViewWithKenBurns();

        }
        else if (this._behaviorType == LEImageType.PanZoom)
        {
            buildImageViewSimple();
        }
        else
        {
            buildImageView();
        }

        addView(this._captionView);
    }

    protected void buildImageViewWithKenBurns()
    {
        this._imageViewKenBurns = new KenBurnsImageView(getContext());

        final FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        this._imageViewKenBurns.setLayoutParams(paramsImageView);
        this._imageViewKenBurns.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(this._imageViewKenBurns, 0);
    }

    /**
     * Also called by load() for every PanZoom reload; inserting at index 0 keeps the new view
     * under the caption that already exists.
     */
    protected void buildImageViewSimple()
    {
        this._imageViewSimple = new PanZoomImageViewEventWell(getContext());

        final FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        this._imageViewSimple.setLayoutParams(paramsImageView);
        this._imageViewSimple.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(this._imageViewSimple, 0);
    }

    protected void buildImageView()
    {
        this._imageView = new ImageView(getContext());

        final FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        this._imageView.setLayoutParams(paramsImageView);
        this._imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(this._imageView, 0);
    }

    public boolean isBestQualityKept()
    {
        return this._isBestQualityKept;
    }

    public void setBestQualityKept(boolean isBestQualityKept)
    {
        this._isBestQualityKept = isBestQualityKept;
    }

    /**
     * Returns null unless the element was built as PanZoom; getKenBurnsImageView likewise returns
     * null unless it was built as KenBurns.
     */
    public PanZoomImageViewEventWell getPanZoomImageViewEventWell()
    {
        return this._imageViewSimple;
    }

    public KenBurnsImageView getKenBurnsImageView()
    {
        return this._imageViewKenBurns;
    }

    public void setLoadOnlyAfterScale(boolean loadAfterScale)
    {
        this._isLoadOnlyAfterScale = loadAfterScale;
    }

    /**
     * Acts only with load-after-scale on. Example: a scale of 1.5 with nothing loaded starts one
     * LoaderAsyncTask; a further 1.5 starts none because _isLoaded is set; 0.8 calls destroy(),
     * which clears _isLoaded, so a later 1.2 loads again. Scales above 1.0 with a load already
     * running do nothing.
     */
    @Override
    public void setFactorScale(double factorScale)
    {
        super.setFactorScale(factorScale);

        if (this._isLoadOnlyAfterScale)
        {
            if (this._scale > 1.0 && !this._isLoaded)
            {
                this._isLoaded = true;

                new LoaderAsyncTask().execute();
            }
            else if (this._scale <= 1.0)
            {
                destroy();
            }
        }
    }

    /**
     * Looks in the shared ImageCacheManager first and decodes only on a miss, caching the result.
     * If decoding throws IOException, the trace is printed and null is returned with nothing
     * cached, so the next call tries to decode again.
     */
    protected Bitmap bitmapWithPath(String path)
    {
        Bitmap bmp = ImageCacheManager.getInstance().get(path);
        if (bmp == null)
        {
            try
            {
                bmp = BitmapUtils.getOptimizedBitmap(path, 2048);
                ImageCacheManager.getInstance().put(path, bmp);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return bmp;
    }

    /**
     * Reads _layoutElementDescription throughout, so the description must be set before this runs;
     * each call recomputes visibility, caption, path and bitmap from scratch.
     */
    @Override
    public void load()
    {
        setVisibility(getDPVisibility() ? View.VISIBLE : View.INVISIBLE);

        final LEImageDescription.KenBurnsDescription kenBurnsDesc = this._layoutElementDescription.getKenBurnsDescription();

        if (this._behaviorType == LEImageType.KenBurns)
        {
            if (kenBurnsDesc != null && this._isActivatedKenBurns)
            {
                if (this._layoutElementDescription.getRelativeContentRect() != null)
                {
                    this._imageViewKenBurns.setRelativeContentRect(this._layoutElementDescription.getRelativeContentRect());
                }

                this._imageViewKenBurns.setCurve(kenBurnsDesc.getKenBurnsCurve());
                this._imageViewKenBurns.setAutoStart(this._kenBurnsAutoStart);
                this._imageViewKenBurns.setFitMode(kenBurnsDesc.getKenBurnsMode());
                this._imageViewKenBurns.setDelay(kenBurnsDesc.getKenBurnsDelay());
                this._imageViewKenBurns.setDuration(kenBurnsDesc.getKenBurnsDuration());
            }
        }

        // Display / Hide Caption
        if (this._layoutElementDescription.isShowedCaption() && !this._layoutElementDescription.getCaption().contentEquals(""))
        {
            this._captionView.setText(this._layoutElementDescription.getCaption());
            this._captionView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Clears the text as well as hiding the bar, so a reload after the caption was removed
            // leaves nothing stale behind.
            this._captionView.setText("");
            this._captionView.setVisibility(View.GONE);
        }

        // Reset on each call so the check before resolving a source can tell whether the pan-zoom
        // branch below already built a path.
        this._imagePath = "";
        if (this._layoutElementDescription.isTransparentInLayout())
        {
            // Template model
            setBackgroundColor(Color.TRANSPARENT);
            // Transparent template cells show no bitmap and skip path resolution and decoding.
            getImageView().setImageBitmap(null);
        }
        else
        {
            // Without best quality the order tried is the thumbnail, then for pan-zoom a path
            // built from the image source, otherwise the image source, then a file-only source
            // from the bare file name. With best quality it is the image source, then the
            // thumbnail.
            FileSource imageSource;

            // create the image path
            if (this._isBestQualityKept == false)
            {
                // use the thumb source
                imageSource = this._layoutElementDescription.getThumbSource();

                if (imageSource == null)
                {
                    // if null, we have to deduce the QUALITY path IF EXIST
                    if (this._layoutElementDescription.isPanZoom())
                    {
                        // Build the path to the full-size pan-zoom image
                        this._imagePath = AVEDocumentController.getDocumentController().getPathForFileSource(this._layoutElementDescription.getImageSource());
                        this._imagePath += (new File(this._imagePath).getName() + "." + this._layoutElementDescription.getPZReelImageFormat());
                    }
                    else
                    {
                        // use the quality path
                        imageSource = this._layoutElementDescription.getImageSource();
                    }

                    // Reached whenever neither branch above gave a source; for a pan-zoom element
                    // with a file name this creates a FileSource as well, but the built path wins
                    // because the resolution step below runs only while the path is still empty.
                    if ((imageSource == null) && (this._layoutElementDescription.getFileName() != null))
                    {
                        // Only a file name is known: create a FileSource
                        imageSource = new FileSource();
                        imageSource.setFileName(this._layoutElementDescription.getFileName());
                        imageSource.setType(Constants.FileSourceType.File);
                    }
                }
            }
            else
            {
                // use the quality source
                imageSource = this._layoutElementDescription.getImageSource();

                if (imageSource == null)
                {
                    // if null, detect if a thumb exist
                    imageSource = this._layoutElementDescription.getThumbSource();
                }
            }

            // No path built yet: resolve it from the file source
            if (this._imagePath.equals("") && (imageSource != null && AVEDocumentController.getDocumentController() != null))
            {
                // Skipped when no document controller exists, which leaves the path unresolved.
                this._imagePath = AVEDocumentController.getDocumentController().getPathForFileSource(imageSource);
            }

            // Only KenBurns and PanZoom are decoded here; load() decodes no bitmap for the
            // Background type.
            if (this._behaviorType == LEImageType.KenBurns)
            {
                // With load-after-scale on, the path is ready but the bitmap waits for
                // setFactorScale.
                if (!this._isLoadOnlyAfterScale)
                {
                    this._isLoaded = true;
                    Bitmap bmp = null;
                    try
                    {
                        bmp = bitmapWithPath(this._imagePath);

                        this._imageViewKenBurns.setImageBitmap(bmp);

                        // Configure the Ken Burns frames
                        if (kenBurnsDesc != null)
                        {
                            // Frame setup tries absolute start/end frames first, then relative
                            // frames, then an amplitude, and only the amplitude case also needs
                            // _isActivatedKenBurns; with none of these the view shows the bitmap
                            // without frames.
                            if (kenBurnsDesc.getKenBurnsStartFrame() != null && kenBurnsDesc.getKenBurnsEndFrame() != null)
                            {
                                this._imageViewKenBurns.initWithStartEndFrames(kenBurnsDesc.getKenBurnsStartFrame(), kenBurnsDesc.getKenBurnsEndFrame());
                            }
                            else if (kenBurnsDesc.getKenBurnsRelStartFrame() != null && kenBurnsDesc.getKenBurnsRelEndFrame() != null)
                            {
                                this._imageViewKenBurns.initWithStartEndRelativeFrames(kenBurnsDesc.getKenBurnsRelStartFrame(), kenBurnsDesc.getKenBurnsRelEndFrame(), true);
                            }
                            else if (kenBurnsDesc.getKenBurnsAmplitude() > 0 && this._isActivatedKenBurns)
                            {
                                this._imageViewKenBurns.initWithAmplitude(kenBurnsDesc.getKenBurnsAmplitude());
                            }
                        }
                    }
                    catch (final Exception e)
                    {
                        Log.e("LEImage", "Error with decodeFile.");
                        e.printStackTrace();
                    }
                }
            }
            else if (this._behaviorType == LEImageType.PanZoom)
            {
                // The pan-zoom view is replaced by a new one on every load, so the bitmap always
                // goes into a fresh view rather than one holding an earlier image's state.
                this.removeView(this._imageViewSimple);
                this.buildImageViewSimple();

                if (!this._isLoadOnlyAfterScale)
                {
                    this._isLoaded = true;
                    try
                    {
                        this._imageViewSimple.setImageBitmap(bitmapWithPath(this._imagePath));
                    }
                    catch (final Exception e)
                    {
                        Log.e("LEImage", "Error with decodeFile.");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void preload()
    {
        // Empty
    }

    /**
     * Set whether the Kenburns animation starts automatically
     * 
     * @param autoStart
     *            true to start the animation automatically
     */
    public void autoStartKenburns(boolean autoStart)
    {
        // Ignored for other types, whose Ken Burns view is null.
        if (this._behaviorType == LEImageType.KenBurns)
        {
            this._kenBurnsAutoStart = autoStart;

            this._imageViewKenBurns.setAutoStart(autoStart);
        }
    }

    /**
     * Start the Kenburns animation manually
     */
    public void startAnimationKenburns()
    {
        if (this._behaviorType == LEImageType.KenBurns)
        {
            this._imageViewKenBurns.startAnimation();
        }
    }

    /**
     * Unlike startAnimationKenburns, hands the start to the view's delayed start; does nothing for
     * the other types.
     */
    public void startDelayedAnimationKenburns()
    {
        if (this._behaviorType == LEImageType.KenBurns)
        {
            this._imageViewKenBurns.startDelayedAnimation();
        }
    }

    /**
     * Returns the one view that buildUI() created for _behaviorType, so it is non-null for every
     * type.
     */
    protected ImageView getImageView()
    {
        ImageView currentImgView;

        if (this._behaviorType == LEImageType.KenBurns)
        {
            currentImgView = this._imageViewKenBurns;
        }
        else if (this._behaviorType == LEImageType.PanZoom)
        {
            currentImgView = this._imageViewSimple;
        }
        else
        {
            currentImgView = this._imageView;
        }

        return currentImgView;
    }

    /**
     * 
     * @return true if the image uses the Ken Burns behavior
     */
    public boolean isKenBurnsActivated()
    {
        return this._behaviorType == LEImageType.KenBurns;
    }

    public boolean isKenBurnsReady()
    {
        return this._imageViewKenBurns.isKenBurnsReady();
    }

    /**
     * Tints the current drawable with translucent black using SRC_ATOP, which darkens only the
     * opaque pixels of the image. The flag makes repeat calls no-ops and is set even when no
     * drawable exists yet, so a bitmap set later is not tinted.
     */
    public void enableColorFilter()
    {
        if (!this._enableFilterColor)
        {
            if (this._imageViewKenBurns != null && this._imageViewKenBurns.getDrawable() != null)
            {
                this._imageViewKenBurns.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            }
            else if (this._imageViewSimple != null && this._imageViewSimple.getDrawable() != null)
            {
                this._imageViewSimple.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            }

            this._enableFilterColor = true;
            invalidate();
        }
    }

    /**
     * Mirrors enableColorFilter; the flag lets the gesture listener call this on every release or
     * rejected gesture without touching a drawable that was never tinted.
     */
    public void disableColorFilter()
    {
        if (this._enableFilterColor)
        {
            if (this._imageViewKenBurns != null && this._imageViewKenBurns.getDrawable() != null)
            {
                this._imageViewKenBurns.getDrawable().setColorFilter(null);
            }
            else if (this._imageViewSimple != null && this._imageViewSimple.getDrawable() != null)
            {
                this._imageViewSimple.getDrawable().setColorFilter(null);
            }

            this._enableFilterColor = false;
            invalidate();
        }
    }

    /**
     * Clearing _isLoaded lets setFactorScale load again and makes a LoaderAsyncTask still in
     * flight drop its bitmap instead of showing it.
     */
    @Override
    public void destroy()
    {
        this._isLoaded = false;

        getImageView().setImageBitmap(null);
        if (this._imageViewKenBurns != null)
        {
            this._imageViewKenBurns.reset();
        }
    }

    /**
     * Replaces the bitmap of whichever view the type built, without changing _isLoaded.
     */
    public void setImageBitmap(Bitmap bmp)
    {
        getImageView().setImageBitmap(bmp);
    }

    @Override
    public void onParentVisibleRectChange(final Constants.Rect visibleRect, final Constants.Rect parentRect)
    {
        // Nothing to do
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return this._gestureDetector;
    }

    /**
     * Decodes on a background thread through the same cache as load() and delivers the bitmap on
     * the UI thread; it reads _imagePath when it runs, not when it was created.
     */
    private class LoaderAsyncTask extends AsyncTask<Void, Void, Bitmap>
    {

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            return bitmapWithPath(_imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);
            // The image view of the element's type gets the result, but only if the element was
            // not destroyed while decoding.
            if (_isLoaded)
                getImageView().setImageBitmap(result);
        }
    }

    @Override
    public void startFullscreen()
    {
        runFullscreenMode();
    }

    // Run the fullscreen activity
    public void runFullscreenMode()
    {
        String imageQualityPath = AVEDocumentController.getDocumentController().getPathForFileSource(this._layoutElementDescription.getImageSource());
        String imgName = this._layoutElementDescription.getFileName();
        boolean isPanZoomed = this._layoutElementDescription.isPanZoom();
        boolean isUsingTiles = false;

        if (isPanZoomed)
        {
            isUsingTiles = true;

            // is imageSource
            File imageFile = new File(imageQualityPath);
            if (imageFile.exists() && imageFile.isFile())
            {
                isUsingTiles = false;
            }
            else
            {
                // we need a slash if none exist
                String slashORNot = "/";
                // Avoids a doubled slash when the resolved path already ends with one.
                if (imageQualityPath.endsWith("/"))
                {
                    slashORNot = "";
                }

                // not file at this path, try with the name with solution on
                // path
                String testPath = imageQualityPath + slashORNot + imgName;
                if (new File(testPath).exists())
                {
                    // Tiles stay flagged here even though a file was found under the folder.
                    imageQualityPath = testPath;
                }
                else
                {
                    // fall back to the folder name as the file name
                    String[] folder = imageQualityPath.split("/");
                    // Example: a quality path "/docs/pz/photo/" with format "jpg" splits to last
                    // segment "photo" (split drops the trailing empty piece), giving
                    // "/docs/pz/photo/photo.jpg".
                    imageQualityPath += (slashORNot + folder[folder.length - 1] + "." + this._layoutElementDescription.getPZReelImageFormat());
                }
            }
        }

        Rect pzRealSize = this._layoutElementDescription.getPZSizeToApply();
        Intent i = new Intent(getContext(), LEImageFullScreenActivity.class);
        i.putExtra("ImagePath", imageQualityPath);
        i.putExtra("ImageCaption", this._layoutElementDescription.getFullScreenCaption());
        i.putExtra("bckColor", this._layoutElementDescription.getCellBackgroundColor());
        i.putExtra("usingTiles", isUsingTiles);
        i.putExtra("panZoom", isPanZoomed);
        i.putExtra("tileSize", this._layoutElementDescription.getPZTileWidth());
        i.putExtra("imageFormat", this._layoutElementDescription.getPZReelImageFormat());
        i.putExtra("imgRealWidth", pzRealSize.width());
        i.putExtra("imgRealH", pzRealSize.height());
        ((Activity) this.getContext()).startActivity(i);
        ((Activity) this.getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Builds fresh params each time, so an earlier margin is discarded; -1 leaves the bottom
     * margin at zero, and any other value lifts the caption by that many pixels.
     */
    public void setOffsetForCaption(int heightBottomBar)
    {
        final FrameLayout.LayoutParams paramsCaptionView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(getContext(), 25),
                Gravity.BOTTOM);
        if (heightBottomBar != -1)
        {
            paramsCaptionView.bottomMargin = heightBottomBar;
        }
        this._captionView.setLayoutParams(paramsCaptionView);
    }

    /**
     * Takes effect on the next load() only; a view already configured keeps its settings.
     */
    public void enableKenBurns(boolean enable)
    {
        this._isActivatedKenBurns = enable;
    }

    /**
     * Run fullscreen activity on specified le image description (no diaporama
     * management)
     * 
     * @param c
     *            context to start activity
     * @param leDescription
     *            description to use
     */
    public static void runActionFullscreen(final Context c, final LayoutElementDescription leDescription)
    {
        // Opens the collection viewer on this single description at index 0 without needing an
        // LEImage instance; c must be an Activity for the transition call below.
        Intent i = new Intent(c, LEImagesCollectionFullScreenActivity.class);
        i.putExtra("ExtraDescription", leDescription);
        i.putExtra("ExtraDiaporamaIndex", 0);

        c.startActivity(i);
        ((Activity) c).overridePendingTransition(android.R.anim.fade_in, 0);
    }
}
