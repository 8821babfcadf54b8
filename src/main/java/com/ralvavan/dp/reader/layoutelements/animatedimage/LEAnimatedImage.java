/*
 * Shows a frame-by-frame animation that fills the element, set up from its
 * LEAnimatedImageDescription and driven through the media interface. The constructor creates the
 * MultipleFrameImageView child and the event listener. load copies the description's loop,
 * autoplay, frame rate, direction and source into the view. Play, pause, stop and seek calls go to
 * the view, and play, pause and stop also report through performStarted, performPaused and
 * performStopped.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.utils.widgets.MultipleFrameImageView;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

public class LEAnimatedImage extends LayoutElementMedia<LEAnimatedImageDescription> {

    private MultipleFrameImageView _animatedImageView;
    private LEAnimatedImageEventWellListener _eventListener;

    /**
     * Constructor
     * 
     * @param context
     */
    public LEAnimatedImage(Context context) {
        super(context);
        _eventListener = new LEAnimatedImageEventWellListener(this);

        _animatedImageView = new MultipleFrameImageView(context);
        // The view fills the element in both directions.
        _animatedImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(_animatedImageView);
    }

    @Override
    public void load() {

        // The view is told not to manage events itself; LEAnimatedImageEventWellListener forwards
        // scrolls, flings and downs to it instead.
        _animatedImageView.setShouldManageEvent(false);

        // getContext() is cast to Activity here, so an element built with any other context makes
        // load throw ClassCastException.
        int memClass = AFMultiOSWrapper.getLargerMemoryClass((ActivityManager) ((Activity) getContext()).getSystemService(Context.ACTIVITY_SERVICE));
        // For example, a memory class of 256 gives 0.8 × 256 × 1,000,000 = 204,800,000 as the
        // cache size.
        _animatedImageView.setMemoryCacheSize(0.8f * memClass * 1000000);
        _animatedImageView.setLoop(_layoutElementDescription.isLoop());

        _animatedImageView.setAutoAnim(_layoutElementDescription.isAutoPlay());

        if (_layoutElementDescription.isAutoPlay() && !_layoutElementDescription.isLoop()) {
            // If animation have to auto start and is not looping, it's better
            // to make FIFO rather than LRU cache
            _animatedImageView.setCacheMode(2);
        }

        // Set frame rate for animation
        _animatedImageView.setFrameRate(_layoutElementDescription.getAnimationFrameRate());

        // Set direction and indicator for animation
        _animatedImageView.setDirection(_layoutElementDescription.getDirection(), _layoutElementDescription.getIndicatorStyle());

        // Set animated file source to animated view
        if (_layoutElementDescription.getFilePath() != null) {
            // A source folder takes priority. The file list is used only when no folder path is
            // set and the source list is non-empty; with neither, no frames are given to the view.
            _animatedImageView.setSourceFolder(_layoutElementDescription.getFilePath());
        } else if (_layoutElementDescription.getFileSources() != null && !_layoutElementDescription.getFileSources().isEmpty()) {
            _animatedImageView.setFileList(_layoutElementDescription.getFilePaths().toArray(new String[0]));
        }

    }

    @Override
    public void cancelLoading() {
        _animatedImageView.cancelCacheLoading();
    }

    @Override
    public void preload() {
    }

    @Override
    public void destroy() {
        // The view's resources are released before the base class tears down the element.
        _animatedImageView.unbindRessources();
        super.destroy();
    }

    public MultipleFrameImageView getAnimatedView() {
        return _animatedImageView;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventListener;
    }

    @Override
    public void pauseMedia() {
        _animatedImageView.pause();
        performPaused();
    }

    @Override
    public void startMedia() {
        _animatedImageView.play();
        performStarted();
    }

    /**
     * Sets the animation duration before playing; goToMedia passes the target position times 1000
     * here.
     */
    public void startMedia(int animDuration) {
        _animatedImageView.setAnimDuration(animDuration);
        _animatedImageView.play();
        performStarted();

    }

    @Override
    public void goToMedia(AveActionMediaGoTo aveAction) {
        // The view always returns to position 0 first, whatever the action's target.
        goToMedia(0);
        if (aveAction.isPlaying()) {
            setAllowedStart(true);
            if (aveAction.getTargetPosition() != 0) {
                // A target position of 3 becomes a duration of 3000; a target of 0 plays with the
                // view's current duration.
                startMedia(aveAction.getTargetPosition() * 1000);
            } else
                startMedia();
        } else {
            setAllowedStart(false);
            pauseMedia();
        }
    }

    @Override
    public void toggleMedia() {
        // Toggling goes straight to the view and calls neither performStarted nor performPaused.
        _animatedImageView.togglePlayPause();
    }

    @Override
    public void goToMedia(int targetPosition) {
        _animatedImageView.gotoPosition(targetPosition);
    }

    @Override
    public void resetMedia() {
        _animatedImageView.stop();
        performStopped();
    }

    /**
     * Play the multiple frame image view
     */
    public void click() {
        // Called by the event listener on a confirmed single tap; it plays without changing the
        // animation duration.
        _animatedImageView.play();
        performStarted();
    }

}
