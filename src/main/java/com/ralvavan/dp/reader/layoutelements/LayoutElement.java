/*
 * Base Android view for one page element. It turns the description's page-relative frame into
 * absolute pixel bounds and places itself inside a FrameLayout through width, height and top-left
 * margins. Bounds are computed when a LayoutContainer parent is first attached, multiplied by
 * setFactorScale, shifted by a parallax offset on scroll, and rewritten on every frame of the
 * description's animation. updateBounds edits the LayoutParams installed by
 * setLayoutElementDescription or initWithoutDescription, so one of them has to run before any
 * bounds change. Visibility can fade with alpha animations, and the hidden flag is saved to and
 * read from LEPersistance.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.AveActionListener;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.engine.LayoutContainerEventWellListener;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.ColorUtils;

public abstract class LayoutElement<T extends LayoutElementDescription> extends FrameLayout implements Animation.AnimationListener
{
    /**
     * Drives the description animation; it is null when the description has none, which turns
     * startAnimation and stopAnimimation into no-ops.
     */
    private AnimationMultiple _anim;
    
    private Animation _animVisibilityIn;
    private Animation _animVisibilityOut;
    
    /**
     * Set while a visibility fade runs, so setVisibilityWithAnimation drops new requests until
     * onAnimationEnd clears it.
     */
    private boolean isRunningAlphaAnimation = false;

    protected AveActionListener _aveActionListener;

    protected T _layoutElementDescription;

    protected LayoutContainer _parentLayoutContainer;

    /**
     * Parent zoom scale, later multiplied by setFactorScale. Absolute bounds are relative frame ×
     * page size × _scale × _layoutScale.
     */
    protected double _scale;

    protected double _layoutScale;

    /**
     * Reused buffers, so getRectInScreenPhone allocates nothing; the rect it returns is shared and
     * overwritten by the next call.
     */
    private int[] _sizeInScreenPhoneRecycle = new int[2];
    private Constants.Rect _rectInScreenPhoneTemp = new Constants.Rect();

    /**
     * Absolute position and size in parent pixels, before the parallax offset is added.
     */
    protected Constants.Rect _bounds = new Constants.Rect();

    protected Constants.Rect _currentVisibleRect;

    protected Constants.Rect _currentParentRect;

    protected LayoutContainerEventWellListener _eventWellListener;

    /**
     * Offset set by onParentScrollPositionChanged and added to the margins by updateBounds without
     * touching _bounds.
     */
    private PointF _paralaxPosition = new PointF();

    private Paint _paintDebug = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF _boundsDebug;

    public LayoutElement(Context context)
    {
        super(context);

        _paintDebug.setStyle(Paint.Style.STROKE);
        _paintDebug.setStrokeWidth(2.0f);
        _paintDebug.setColor(ColorUtils.getRandomColor());

        _boundsDebug = new RectF();

        // Called from the constructor, so an override runs before the subclass's own field
        // initialisers.
        buildAnimations();
    }

    protected void buildAnimations()
    {
        // setFillAfter keeps the final alpha after the 500 ms fade; both fades report to this
        // view's AnimationListener methods.
        _animVisibilityOut = new AlphaAnimation(1f, 0f);
        _animVisibilityOut.setDuration(500);
        _animVisibilityOut.setFillAfter(true);
        _animVisibilityOut.setAnimationListener(this);

        _animVisibilityIn = new AlphaAnimation(0f, 1f);
        _animVisibilityIn.setDuration(500);
        _animVisibilityIn.setFillAfter(true);
        _animVisibilityIn.setAnimationListener(this);
    }

    /**
     * Load the content of the layoutElement
     */
    public abstract void load();

    /**
     * Preload the content of the layoutElement
     */
    public abstract void preload();

    /**
     * Destroy the layoutElement
     */
    public abstract void destroy();

    public abstract LayoutElementEventWellListener<?> getEventWellListener();

    public void startAnimation()
    {
        if (_anim != null)
        {
            AnimationDescription animDesc = _layoutElementDescription.getAnimationDescription();
            if (animDesc != null)
            {
                // Starts the animation after the description's delay, in milliseconds, on the
                // view's message queue. Nothing happens without both an AnimationMultiple and an
                // AnimationDescription.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _anim.startAnimation();
                    }
                }, animDesc.getDelay());
            }
        }
    }

    /**
     * Callback for the start of the description animation
     */
    protected void onLEAnimationStart()
    {
    }

    /**
     * Callback for the end of the description animation
     */
    protected void onLEAnimationEnd()
    {
    }

    public T getLayoutElementDescription()
    {
        return _layoutElementDescription;
    }

    public void setLayoutContainerParent(LayoutContainer parent)
    {
        _parentLayoutContainer = parent;

        // Bounds are computed only on the first attach; attaching again while the bounds are
        // non-empty keeps the old bounds and scales.
        if (_bounds.isEmpty())
        {
            initBounds();
        }
    }

    public LayoutContainer getLayoutContainerParent()
    {
        return _parentLayoutContainer;
    }

    public Constants.Rect getBounds()
    {
        return _bounds;
    }

    public void setBounds(Constants.Rect absoluteFrame)
    {
        // Copies the fields, so later changes to the caller's rect do not move this element.
        _bounds.origin.x = absoluteFrame.origin.x;
        _bounds.origin.y = absoluteFrame.origin.y;
        _bounds.size.width = absoluteFrame.size.width;
        _bounds.size.height = absoluteFrame.size.height;

        updateBounds();
    }

    @SuppressWarnings("unchecked")
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
    {
        _layoutElementDescription = (T) layoutElementDescription;

        // Scales reset to 1 until initBounds reads them from the parent.
        _scale = 1.0;
        _layoutScale = 1.0;

        // Zero size and gravity 0; updateBounds later fills in width, height and margins, which is
        // how the element is positioned.
        LayoutParams layoutElementParam = new LayoutParams(0, 0, 0);
        layoutElementParam.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutElementParam);

        AnimationDescription animDesc = _layoutElementDescription.getAnimationDescription();
        if (animDesc != null)
        {
            // Animates one value from 0 to 1 over the description's duration; the listener reads
            // it as values[0].
            _anim = new AnimationMultiple(0.0f, 1.0f, animDesc.getDuration());
            _anim.setLoop(animDesc.isLooped());
            _anim.setReversed(animDesc.isReversed());
            _anim.addAnimationMultipleListener(buildAnimationFromDescription(_layoutElementDescription));

            // Easing codes 1, 2 and 3 select quadratic in, out and in-out; any other code keeps
            // linear.
            Easing easing = Easing.LINEAR;
            if (animDesc.getEasing() == 1)
            {
                easing = Easing.QUADRATIC_IN;
            }
            else if (animDesc.getEasing() == 2)
            {
                easing = Easing.QUADRATIC_OUT;
            }
            else if (animDesc.getEasing() == 3)
            {
                easing = Easing.QUADRATIC_IN_OUT;
            }
            if (easing != null)
            {
                _anim.setAnimationEasing(easing);
            }
        }
        else
        {
            _anim = null;
        }
    }

    /**
     * Builds the per-frame listener. At start it captures the unscaled original rect, the alpha
     * and the path. Each frame then moves along the path, scales around a pivot, applies the
     * element's current scales, writes the result into _bounds and fades alpha.
     */
    public AnimationMultiple.AnimationMultipleListener buildAnimationFromDescription(final LayoutElementDescription leDescription)
    {
        AnimationMultiple.AnimationMultipleListener animListener = new AnimationMultiple.AnimationMultipleListener()
        {
            private Matrix transformMatrix = new Matrix();
            private RectF originalRectF = new RectF();
            private RectF destRectF = new RectF();
            private float[] pos = new float[2];
            private PathMeasure measure;
            private AnimationDescription animDesc;

            private float originalAlpha = 1.0f;
            // 0: no fade, 1: fade in, 2: fade out
            private int fadeAnimType = 0;

            @Override
            public void onAnimationMultipleStarted(Object sender)
            {
                // Read at each start; before the first start animDesc is null and
                // onAnimationMultipleChanged changes nothing.
                animDesc = leDescription.getAnimationDescription();
                fadeAnimType = animDesc.getAlphaAnimType();

                // Uses scale 1.0, unscaled page pixels; the current _layoutScale × _scale is
                // applied on each frame instead.
                Constants.Rect absoluteRect = computeBoundsFromRelativeFrame(leDescription, 1.0);

                convertToRectF(originalRectF, absoluteRect);

                // getAlpha and setAlpha are only used on SDK levels above Honeycomb; on older ones
                // no fade is applied.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                {
                    originalAlpha = getAlpha();
                }

                if (animDesc.getPath() != null)
                {
                    // Without a path, measure stays null and onAnimationMultipleChanged applies
                    // no translation.
                    measure = new PathMeasure(animDesc.getPath(), false);
                }

                onLEAnimationStart();
            }

            /**
             * Update RectF from Rect set.
             * 
             * @param src the Rect source.
             */
            public void convertToRectF(RectF dest, Constants.Rect src)
            {
                dest.set((float) src.origin.x, (float) src.origin.y, (float) (src.origin.x + src.size.width),
                        (float) (src.origin.y + src.size.height));
            }

            public void convertToRect(Constants.Rect dest, RectF src)
            {
                dest.origin.x = src.left;
                dest.origin.y = src.top;
                dest.size.width = src.width();
                dest.size.height = src.height();
            }

            @Override
            public void onAnimationMultipleEnded(Object sender)
            {
                onLEAnimationEnd();
            }

            @Override
            public void onAnimationMultipleChanged(Object sender, float[] values)
            {
                // values[0] is the eased fraction from 0 to 1 of the AnimationMultiple built in
                // setLayoutElementDescription.
                float interpolatedTime = values[0];
                AnimationDescription animDesc = this.animDesc;

                try
                {
                    if (animDesc != null)
                    {
                        transformMatrix.reset();

                        if (measure != null)
                        {
                            // Point at that fraction of the path length; at 0.25 of a 400 px path
                            // it is the point 100 px along.
                            measure.getPosTan(measure.getLength() * interpolatedTime, pos, null);
                        }
                        else
                        {
                            pos[0] = 0;
                            pos[1] = 0;
                        }

                        // Then add path transformation (translation)
                        transformMatrix.postTranslate(pos[0], pos[1]);

                        // Finally add scale transformation
                        final float scaleX = 1 + (this.animDesc.getScaleX() - 1) * interpolatedTime;
                        // Like scaleX above, scaleY moves linearly from 1 at time 0 to the target
                        // at time 1; a target of 3 at time 0.5 gives 2.
                        final float scaleY = 1 + (this.animDesc.getScaleY() - 1) * interpolatedTime;
                        // The pivot is the offset fraction of the original rect plus the current
                        // path position. Example: left 100, width 200, offset 0.5 and pos 50 give
                        // px = 100 + 100 + 50 = 250, the centre after the move.
                        final float px = originalRectF.width() * this.animDesc.getOffsetX() + pos[0] + originalRectF.left;
                        final float py = originalRectF.height() * this.animDesc.getOffsetY() + pos[1] + originalRectF.top;
                        transformMatrix.postScale(scaleX, scaleY, px, py);

                        // Update scale and layoutScale ui only for all LE
                        transformMatrix.postScale((float) (_layoutScale * _scale), (float) (_layoutScale * _scale));

                        // Transform original Rect update current bounds
                        transformMatrix.mapRect(destRectF, originalRectF);
                        // Overwrites _bounds on every frame, replacing any bounds set by
                        // initBounds or setFactorScale.
                        convertToRect(_bounds, destRectF);

                        // Then update current UI
                        updateBounds();

                        // Fade in gives originalAlpha × t and fade out gives originalAlpha × (1 −
                        // t); with originalAlpha 0.8 at t 0.25 that is 0.2 in, 0.6 out. Any other
                        // non-zero type sets alpha to 1.
                        float alpha = 1.0f;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                        {
                            if (fadeAnimType != 0)
                            {
                                if (fadeAnimType == 1)
                                {
                                    alpha = originalAlpha * interpolatedTime;
                                }
                                else if (fadeAnimType == 2)
                                {
                                    alpha = originalAlpha + (-originalAlpha * interpolatedTime);
                                }
                                setAlpha(alpha);
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // An exception in a frame is only printed; bounds and alpha keep whatever was
                    // applied before it.
                    ex.printStackTrace();
                }

            }

        };
        return animListener;
    }

    /**
     * Init the layout element with a default description built from the given frame.
     * 
     * @param relativeBounds the frame relative to the page size.
     * @param originalPageModelSize the original page size.
     */
    @SuppressWarnings("unchecked")
    public void initWithoutDescription(Constants.Rect relativeBounds, Constants.Size originalPageModelSize)
    {
        // Builds a bare description from the frame without resetting scales or the animation, and
        // installs the zero LayoutParams that updateBounds expects.
        _layoutElementDescription = (T) new LayoutElementDescription();
        _layoutElementDescription.setRelativeFrame(relativeBounds, originalPageModelSize);

        LayoutParams layoutElementParam = new LayoutParams(0, 0, 0);
        layoutElementParam.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutElementParam);
    }

    /**
     * Init the bounds of this LE from absolute relative frame.
     */
    public void initBounds()
    {
        // Needs a parent; setLayoutContainerParent calls this right after assigning it.
        _scale = _parentLayoutContainer.getScale();
        _layoutScale = _parentLayoutContainer.getScreenFitScale();

        Constants.Rect absoluteBounds = computeBoundsFromRelativeFrame(_layoutElementDescription, _scale * _layoutScale);

        // An empty result leaves the current bounds and layout unchanged.
        if (!absoluteBounds.isEmpty())
        {
            setBounds(absoluteBounds);
        }
    }

    private Constants.Rect computeBoundsFromRelativeFrame(LayoutElementDescription leDescription, double scale)
    {
        Constants.Rect absoluteRect = new Constants.Rect();
        if (leDescription != null)
        {
            Constants.Rect relativeFrame = leDescription.getRelativeFrame();
            Constants.Size pageSize = leDescription.getOriginalPageSize();

            if (relativeFrame != null && pageSize != null)
            {
                // Relative values are fractions of the page: x 0.25 on an 800-wide page at scale
                // 1.5 gives 300.
                absoluteRect.origin.x = relativeFrame.origin.x * pageSize.width * scale;
                absoluteRect.origin.y = relativeFrame.origin.y * pageSize.height * scale;
                absoluteRect.size.width = relativeFrame.size.width * pageSize.width * scale;
                absoluteRect.size.height = relativeFrame.size.height * pageSize.height * scale;
            }
        }
        return absoluteRect;
    }

    public void setFactorScale(double scale)
    {
        // Multiplies instead of replacing: two calls with 2 leave _scale and the bounds four times
        // larger.
        _scale *= scale;

        _bounds.origin.x *= scale;
        _bounds.origin.y *= scale;
        _bounds.size.width *= scale;
        _bounds.size.height *= scale;

        updateBounds();
    }

    public double getScale()
    {
        return _scale;
    }

    public void updateBounds()
    {
        // Right and bottom edges are rounded on their own and the size is their difference, so
        // elements sharing an edge meet exactly. Example: x 10.4, width 20.3 gives x 10, right
        // round(30.7) = 31, width 21.
        int x = (int) Math.round(_bounds.origin.x);
        int y = (int) Math.round(_bounds.origin.y);
        int width = (int) (Math.round(_bounds.origin.x + _bounds.size.width) - x);
        int height = (int) (Math.round(_bounds.origin.y + _bounds.size.height) - y);

        // Parallax is added after the size is computed, so it moves the element without resizing
        // it.
        x += Math.round(_paralaxPosition.x);
        y += Math.round(_paralaxPosition.y);

        // Assumes FrameLayout LayoutParams are already installed; getLayoutParams would otherwise
        // return another type or null.
        LayoutParams layoutElementParam = (LayoutParams) getLayoutParams();
        layoutElementParam.width = width;
        layoutElementParam.height = height;
        layoutElementParam.setMargins(x, y, 0, 0);

        requestLayout();
    }

    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect)
    {
        _currentVisibleRect = visibleRect;
        _currentParentRect = parentRect;
    }

    public void onParentScrollPositionChanged(int x, int y, int centerX, int centerY, int parentSize, boolean isNext)
    {
        // A zero parent size clears the parallax instead of dividing by zero below.
        if (parentSize == 0)
        {
            _paralaxPosition.x = 0;
            _paralaxPosition.y = 0;
            updateBounds();
        }
        else
        {
            double currentCenterX = _bounds.origin.x + _bounds.size.width / 2d;
            double currentCenterY = _bounds.origin.y + _bounds.size.height / 2d;

            // Distance of this element's centre from the given centre, in units of half the parent
            // size, later multiplied by the absolute scroll amount. Example: centre 600, centerX
            // 500, parentSize 400 give factor 0.5, and x = −40 then shifts it by 20.
            double factorX = (currentCenterX - centerX) * 1d / (parentSize / 2f);
            double factorY = (currentCenterY - centerY) * 1d / (parentSize / 2f);

            _paralaxPosition.set((float) (Math.abs(x) * factorX), (float) (Math.abs(y) * factorY));

            updateBounds();
        }
    }

    public Constants.Rect getRectInScreenPhone()
    {
        // Position comes from the screen, including the parallax margins; size comes from _bounds.
        getLocationOnScreen(_sizeInScreenPhoneRecycle);

        _rectInScreenPhoneTemp.origin.x = _sizeInScreenPhoneRecycle[0];
        _rectInScreenPhoneTemp.origin.y = _sizeInScreenPhoneRecycle[1];
        _rectInScreenPhoneTemp.size.width = _bounds.size.width;
        _rectInScreenPhoneTemp.size.height = _bounds.size.height;

        if (_parentLayoutContainer != null)
            _parentLayoutContainer.getParentBoundsInScreenUpdate().intersect(_rectInScreenPhoneTemp);

        return _rectInScreenPhoneTemp;
    }

    protected boolean getDPVisibility()
    {
        // The element's stored hidden flag, which defaults to the description's, becomes the
        // default for the group lookup. A stored value for the last listed group overrides it, and
        // the result is inverted to mean visible.
        boolean isHidden = LEPersistance.getInstance(getContext()).getLEEntry(_layoutElementDescription.getID(), LEPersistance.HIDDEN_KEY, _layoutElementDescription.isHidden());
        return !LEPersistance.getInstance(getContext()).getGroupIDEntry(_layoutElementDescription.getGroupsIDs(), LEPersistance.HIDDEN_KEY, isHidden);
    }

    public void setOnActionListener(AveActionListener listener)
    {
        _aveActionListener = listener;
    }

    public Object getAveActionListener()
    {
        return _aveActionListener;
    }

    /**
     * Allow to trigger ave action to the parent.
     * 
     * @param aveAction the ave action to perform.
     */
    public void performOnAveAction(AveActionDescription aveAction)
    {
        if (_aveActionListener != null)
        {
            _aveActionListener.onAveActionHappened(this, aveAction);
        }
    }

    protected boolean onSaveLEState()
    {
        // Only persistent descriptions are saved, and only the hidden flag; INVISIBLE and GONE
        // both count as hidden.
        boolean isSavedLEState = _layoutElementDescription.isPersistent();
        if (isSavedLEState)
        {
            boolean isHidden = getVisibility() != View.VISIBLE;
            LEPersistance.getInstance(getContext()).addLEEntry(_layoutElementDescription.getID(), LEPersistance.HIDDEN_KEY, isHidden);
        }
        return isSavedLEState;
    }

    protected void onRestoreLEState()
    {

    }

    public void onStart()
    {
        if (_layoutElementDescription != null)
        {
            AnimationDescription animDesc = _layoutElementDescription.getAnimationDescription();
            if (animDesc != null)
            {
                if (animDesc.isAutoPlay())
                {
                    startAnimation();
                }
            }
        }
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void destroyWithPersistence()
    {
        // State is saved before destroy, while getVisibility still reflects what the user saw.
        onSaveLEState();
        destroy();
    }

    public boolean needTimeToLoad()
    {
        return false;
    }

    public void cancelLoading()
    {

    }

    public void changeContentIndex(int index)
    {
        Log.w("LayoutElement", "runActionChangeContentIndex is not implemented in this LayoutElement.");
    }

    public void startFullscreen()
    {
        Log.w("LayoutElement", "Warning : request for fullscreen on a wrong LayoutElement !");
        Log.w("LayoutElement", "launchFullScrenActivity not implemented for : " + getClass().getName());
    }

    /**
     * Fades only when the state really switches between shown and not shown. Requests made during
     * a running fade are dropped, not queued.
     */
    public void setVisibilityWithAnimation(int visibility)
    {
        if (!isRunningAlphaAnimation)
        {
            if (visibility == View.VISIBLE && (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE))
            {
                isRunningAlphaAnimation = true;
                // Made visible first, otherwise the fade-in would play on an unseen view.
                setVisibility(View.VISIBLE);
                startAnimation(_animVisibilityIn);
            }
            else if ((visibility == View.GONE || visibility == View.INVISIBLE) && getVisibility() == View.VISIBLE)
            {
                isRunningAlphaAnimation = true;
                startAnimation(_animVisibilityOut);
            }

        }
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // A fade-out always ends as INVISIBLE, even when GONE was asked for; a fade-in already set
        // VISIBLE when it started.
        if (animation == _animVisibilityOut)
        {
            setVisibility(View.INVISIBLE);
        }
        isRunningAlphaAnimation = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    public void accept(LayoutElementVisitor v)
    {

    }

    public void stopAnimimation()
    {
        if (null != _anim)
        {
            _anim.seekToEnd();
            _anim.stopAnimation();
        }

    }

    /**
     * Reports whether the description defines an animation, not whether one is currently running.
     */
    public boolean isAnimated()
    {
        boolean isAnimated = false;

        if (_layoutElementDescription != null)
        {
            isAnimated = _layoutElementDescription.getAnimationDescription() != null;
        }

        return isAnimated;
    }

}
