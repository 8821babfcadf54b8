/*
 * Shows a layout element, rebuilt from a serialized description in the launching intent, in a
 * full-window container whose black background fades in while the content slides up from below the
 * display. Back presses and taps on the background run both animations in reverse, and the real
 * back handling waits until the slide-down ends and the element has been destroyed. With the
 * add-after-animation extra, the element is attached, loaded and started only when the slide-in
 * ends, and detached as the slide-out starts. With the force-full-screen extra, a one-shot layout
 * listener sizes the element to the container. Without a description the activity finishes at
 * once.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.AnimationMultiple;

/**
 * This class is a base implementation of an Activity used to display a popup content
 * sliding in from the bottom over a fading background.
 */
public class LEPopupActivity extends Activity implements Animation.AnimationListener, AnimationMultiple.AnimationMultipleListener {

    /**
     * Intent extra keys read in onCreate; a missing extra falls back to false, false, null and 1
     * respectively.
     */
    public static final String EXTRA_FORCE_FULL_SCREEN = "EXTRA_FORCE_FULL_SCREEN";
    public static final String EXTRA_ADD_LE_AFTER_ANIM = "EXTRA_ADD_LE_AFTER_ANIM";
    public static final String EXTRA_LAYOUT_ELEMENT_CONTENT = "EXTRA_LAYOUT_ELEMENT_CONTENT";
    public static final String EXTRA_INITIAL_SCALE = "EXTRA_INITIAL_SCALE";

    private LinearLayout _globalContener;
    private FrameLayout _layoutElementContainer;
    private TranslateAnimation _moveFromBottom;
    private TranslateAnimation _moveToBottom;
    private AnimationMultiple _animationOpacityAppear;
    private AnimationMultiple _animationOpacityDisappear;

    private LayoutElementDescription _layoutElemDesc;
    /**
     * Bounds computed from the description at the initial page scale; they size the element unless
     * full screen is forced.
     */
    private Constants.Rect _originalBounds;
    private double _initialPageScale;
    private LayoutElement<?> _contentLayoutElement;

    private boolean _forceFullScreen;
    /**
     * When true, the element is loaded only after the slide-in ends and is removed from the
     * container as the slide-out begins.
     */
    private boolean _leAfterAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean forceFullScreen = false;
        boolean leAfterAnimation = false;
        double initialPageScale = 1;

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            forceFullScreen = intent.getBooleanExtra(EXTRA_FORCE_FULL_SCREEN, false);
            leAfterAnimation = intent.getBooleanExtra(EXTRA_ADD_LE_AFTER_ANIM, false);
            _layoutElemDesc = (LayoutElementDescription) intent.getSerializableExtra(EXTRA_LAYOUT_ELEMENT_CONTENT);
            initialPageScale = intent.getDoubleExtra(EXTRA_INITIAL_SCALE, 1);
        }

        _forceFullScreen = forceFullScreen;
        _leAfterAnimation = leAfterAnimation;
        _initialPageScale = initialPageScale;

        // A missing extra leaves the description null, and the activity finishes instead of
        // building a UI it could not fill.
        if (_layoutElemDesc != null) {

            _originalBounds = LayoutElementUtils.getOriginalBounds(_layoutElemDesc, _initialPageScale);
            _contentLayoutElement = LayoutElementFactory.getLayoutElement(_layoutElemDesc, this);

            // In full-screen mode the bounds are set later by the global layout listener, once the
            // container has a measured size.
            if (!_forceFullScreen) {
                _contentLayoutElement.setBounds(_originalBounds);
            }

            if (!_leAfterAnimation) {
                _contentLayoutElement.load();
                _contentLayoutElement.onStart();
            }
            // buildAnimations must run first because buildUI attaches the slide-in to the
            // container, and the fade can start only once buildUI has created the container its
            // listener repaints.
            buildAnimations();
            buildUI();
            if(_forceFullScreen){
                _globalContener.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
            }
            _animationOpacityAppear.startAnimation();

        } else {
            this.finish();
        }
    }

    /**
     * This method build all the animations coded (see the private fields).
     */
    private void buildAnimations() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The display height is the travel distance, so the content starts and ends fully below
        // the bottom edge.
        int height = wm.getDefaultDisplay().getHeight();

        _moveToBottom = new TranslateAnimation(0, 0, 0, height);
        _moveToBottom.setDuration(400);
        // Keeps the content at the bottom after the slide-out so it does not jump back into view
        // before the activity closes.
        _moveToBottom.setFillAfter(true);
        _moveToBottom.setAnimationListener(this);

        _moveFromBottom = new TranslateAnimation(0, 0, height, 0);
        _moveFromBottom.setDuration(400);
        _moveFromBottom.setAnimationListener(this);

        // The values this animation reports become the background alpha in
        // onAnimationMultipleChanged, so the backdrop moves between 0 and 155, a partial black.
        _animationOpacityAppear = new AnimationMultiple(0, 155, 400);
        _animationOpacityAppear.addAnimationMultipleListener(this);

        _animationOpacityDisappear = new AnimationMultiple(155, 0, 400);
        _animationOpacityDisappear.addAnimationMultipleListener(this);
    }

    /**
     * This method build the UI. It's a FrameLayout of fullScreen used to
     * display the LayoutElement in a popup mode.
     */
    private void buildUI() {

		/*
		 * Global contener will save the appearance of the screen before to display the popup.
		 */
        _globalContener = new LinearLayout(this);
        _globalContener.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        _globalContener.setGravity(Gravity.CENTER);
        _globalContener.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Tapping the dimmed background takes the same closing path as the back key.
        _globalContener.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

		/*
		 * layoutElement will contains the content of the popup.
		 */
        _layoutElementContainer = new FrameLayout(this);

        if (_forceFullScreen) {
            _layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            _contentLayoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        } else {
            _layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            _layoutElementContainer.setBackgroundColor(Color.TRANSPARENT);
            // Outside full-screen mode the element keeps its original pixel size and is centred;
            // bounds of 300 by 200 give a centred 300 by 200 frame.
            _contentLayoutElement.setLayoutParams(new FrameLayout.LayoutParams((int) _originalBounds.size.width, (int) _originalBounds.size.height, Gravity.CENTER));
        }

        // An animation attached with setAnimation runs when the container is first drawn; its end
        // reaches onAnimationEnd, which attaches a deferred element.
        _layoutElementContainer.setAnimation(_moveFromBottom);

        // The event well is added before the element, so it sits beneath it in the frame and gets
        // the same size and centring.
        if (_contentLayoutElement.getEventWellListener() != null) {
            EventWellLayout eventWellLayout = new EventWellLayout(this);
            eventWellLayout.setPositionFromScreen(true);
            if (_forceFullScreen) {
                eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            } else {
                eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams((int) _originalBounds.size.width, (int) _originalBounds.size.height, Gravity.CENTER));
            }
            eventWellLayout.addViewToReceiveEvents(_contentLayoutElement.getEventWellListener());
            _layoutElementContainer.addView(eventWellLayout);
        }

        _globalContener.addView(_layoutElementContainer);
        // In add-after-animation mode the element is attached later, in onAnimationEnd.
        if (!_leAfterAnimation) {
            _layoutElementContainer.addView(_contentLayoutElement);
        }

        this.setContentView(_globalContener);
    }

    @Override
    public void onBackPressed() {
        // Both closing animations start together; the activity only finishes when the slide-down
        // reports its end.
        _animationOpacityDisappear.startAnimation();
        _layoutElementContainer.startAnimation(_moveToBottom);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the slide-out closes the activity; the other animation reaching this listener is
        // the slide-in.
        if (animation == _moveToBottom) {
            _contentLayoutElement.destroy();
            // Calls the Activity implementation directly, since this class's onBackPressed would
            // only restart the closing animations.
            LEPopupActivity.super.onBackPressed();
        } else {
            if (_leAfterAnimation) {
                _layoutElementContainer.addView(_contentLayoutElement);
                _contentLayoutElement.load();
                _contentLayoutElement.onStart();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Detaching now lets a deferred element leave before the container slides away.
        if (_leAfterAnimation && animation == _moveToBottom) {
            _layoutElementContainer.removeView(_contentLayoutElement);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from an activity started here closes the popup, whatever the request or
        // result code.
        finish();
    }


    /**
     * One-shot: it removes itself after applying bounds, so setBounds runs once per registration,
     * in onCreate for full-screen mode and after every configuration change.
     */
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (_layoutElemDesc != null) {

                Constants.Rect bounds = _forceFullScreen ?
                        new Constants.Rect(0, 0, _globalContener.getWidth(), _globalContener.getHeight()) :
                        _originalBounds;

                _contentLayoutElement.setBounds(bounds);

                _globalContener.getViewTreeObserver().removeGlobalOnLayoutListener(_globalLayoutListener);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Registered in both modes, so without full screen the original bounds are simply
        // reapplied after the new layout.
        _globalContener.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {

    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {
        // values[0] is the current level of the fade, truncated to an int and used as the black
        // background's alpha.
        int colorValue = (int) values[0];
        _globalContener.setBackgroundColor(Color.argb(colorValue, 0, 0, 0));
        _globalContener.invalidate();
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {

    }
}
