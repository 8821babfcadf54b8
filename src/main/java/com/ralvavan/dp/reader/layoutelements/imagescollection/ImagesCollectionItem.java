/*
 * Wraps one full-size LEImage in a FrameLayout and drives it through a paging lifecycle, recording
 * the current stage in _componentStateType. updateModel binds a description, and skips rebinding
 * when the same instance is already bound and not destroyed. preload loads the image once and
 * later only resets pan and zoom. load starts the Ken Burns animation or arms it to start later.
 * unload resets the animation and destroys the image only for views tagged "ViewTemp". The caption
 * offset must be set before updateModel, because it is passed on only during a rebind.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ILayoutPager;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.engine.Pager;
import com.ralvavan.dp.reader.engine.ReaderUtils;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.KenBurnsImageView;

public class ImagesCollectionItem extends FrameLayout implements AFIGenItem<LayoutElementDescription>, ILayoutPager
{

    private LEImage _layoutElementImage;
    private int _heightBottomBar;
    /**
     * True once the LEImage holds content for the bound model, so preload can skip a second load.
     */
    private boolean _preloaded;
    private LEImage.LEImageType _type;
    private ComponentStateType _componentStateType;
    /**
     * Relative start frame for the Ken Burns animation; null leaves the image view's own frame
     * untouched.
     */
    private RectF _startKenburnsFrame;
    private int _pagerIndex;

    public ImagesCollectionItem(Context context, LEImage.LEImageType type)
    {
        super(context);
        _type = type;
        _componentStateType = ComponentStateType.WaitingModel;
        _startKenburnsFrame = null;
        buildUI();
    }

    public void buildUI()
    {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _layoutElementImage = new LEImage(getContext(), _type);
        _layoutElementImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Automatic start is off so that load() decides when the animation begins.
        _layoutElementImage.autoStartKenburns(false);
        addView(_layoutElementImage);
    }

    @Override
    public int getPagerIndex()
    {
        return _pagerIndex;
    }

    @Override
    public void setPagerIndex(int pagerIndex)
    {
        _pagerIndex = pagerIndex;
    }

    public void setStartKenburnsFrame(RectF startKenburnsFrame)
    {
        _startKenburnsFrame = startKenburnsFrame;
    }

    public void setBestQualityKept(boolean isBestQualityKept)
    {
        _layoutElementImage.setBestQualityKept(isBestQualityKept);
    }

    /**
     * Return the view that is responsible of handling touch event applied to the LEImage
     *
     * @return - the view responsible of handling touch event.
     */
    public ITouchEventWell getPanZoomImageViewEventWell()
    {
        return _layoutElementImage.getPanZoomImageViewEventWell();
    }

    public KenBurnsImageView getKenBurnsImageView()
    {
        return _layoutElementImage.getKenBurnsImageView();
    }

    @Override
    public ComponentStateType getComponentStateType()
    {
        return _componentStateType;
    }

    @Override
    public void updateModel(LayoutElementDescription model)
    {
        // The reference comparison means an equal but distinct description still triggers a
        // rebind. A Destroyed item always rebinds, since its image content has been released.
        if (_layoutElementImage.getLayoutElementDescription() != null && _layoutElementImage.getLayoutElementDescription() == model && _componentStateType != ComponentStateType.Destroyed)
        {
            _preloaded = true;
        }
        else
        {
            _preloaded = false;
            // Uses the offset stored at this moment; later setOffsetForCaption calls do not reach
            // the LEImage until the next rebind.
            _layoutElementImage.setOffsetForCaption(_heightBottomBar);
            _layoutElementImage.setLayoutElementDescription(model);
            _layoutElementImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        _componentStateType = ComponentStateType.ModelAdded;
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public void preload(ReaderUtils.SnapDirection direction)
    {
        // An item tagged with a KenBurnsImageView has its Ken Burns effect disabled before
        // loading.
        if (getTag() != null && getTag() instanceof KenBurnsImageView)
        {
            _layoutElementImage.enableKenBurns(false);
        }

        if (!_preloaded)
        {
            // The first preload after a rebind loads the image and drops any touch listener. Later
            // preloads of the same model only reset pan and zoom.
            _layoutElementImage.load();
            _layoutElementImage.setOnTouchListener(null);
            _preloaded = true;
        }
        else
        {
            if (_layoutElementImage.getPanZoomImageViewEventWell() != null)
            {
                _layoutElementImage.getPanZoomImageViewEventWell().resetPanZoom();
            }
        }

        // Reapplied on every preload, so the animation restarts from the same frame each time the
        // page comes back.
        if (_startKenburnsFrame != null)
        {
            _layoutElementImage.getKenBurnsImageView().setRelativeContentRect(_startKenburnsFrame);
        }

        _componentStateType = ComponentStateType.Preloaded;
    }

    @Override
    public void load()
    {

        // When the animation is ready it is started with a delay now; otherwise automatic start is
        // switched on instead.
        if (_layoutElementImage.isKenBurnsActivated())
        {
            if (_layoutElementImage.isKenBurnsReady())
            {
                _layoutElementImage.startDelayedAnimationKenburns();
            }
            else
            {
                _layoutElementImage.autoStartKenburns(true);
            }
        }
        _componentStateType = ComponentStateType.Loaded;
    }

    @Override
    public void unload(ReaderUtils.SnapDirection direction)
    {
        if (_layoutElementImage.isKenBurnsActivated() && getKenBurnsImageView() != null)
        {
            getKenBurnsImageView().reset();
        }

        // Only temporary views release their image. Clearing _preloaded forces a full load on the
        // next preload, while other items keep their content and become Unloaded.
        if (getTag() != null && getTag().equals("ViewTemp"))
        {
            _layoutElementImage.destroy();
            _preloaded = false;
            _componentStateType = ComponentStateType.Destroyed;
        }
        else
        {
            _componentStateType = ComponentStateType.Unloaded;
        }
    }

    @Override
    public void destroy()
    {
        // Marking the item Destroyed makes the next updateModel rebind even when it receives the
        // same description.
        _layoutElementImage.destroy();
        _componentStateType = ComponentStateType.Destroyed;
    }

    public void unbindDrawables()
    {
        // Unlike destroy, this leaves _componentStateType and _preloaded unchanged.
        _layoutElementImage.destroy();
    }

    @Override
    public LayoutContainer getLayoutContainer()
    {
        return _layoutElementImage.getLayoutContainerParent();
    }

    @Override
    public Pager getPager()
    {
        // This item has no nested pager.
        return null;
    }

    public void setOffsetForCaption(int heightBottomBar)
    {
        _heightBottomBar = heightBottomBar;
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener loadListener)
    {
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onPageTransitionStart()
    {

    }

}
