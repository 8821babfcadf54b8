/*
 * Shows a layout element, rebuilt from a serialized description in the launching intent, in a
 * full-screen activity and forwards pause and resume to it. buildUI adds the element at zero size,
 * and then it is loaded and started. Its real bounds come from a one-shot global layout listener
 * once the container has been measured, and that listener is registered again after each
 * configuration change. Web view descriptions fill the container, while other types get bounds
 * from LayoutElementUtils at a scale derived from the container size. Any activity result finishes
 * the activity, and back replaces the closing transition.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;

/**
 * This class is used as a fullScreen Activity to display a LayoutElementDescription.
 */
public class LEPopupFullScreenActivity extends Activity {

    private LinearLayout _globalContainer;
    private FrameLayout _layoutElementContainer;

    private LayoutElementDescription _leDescription;
    private LayoutElement<?> _contentLayoutElement;

    /**
     * The value differs from LEPopupActivity's key of the same name, so each activity must be
     * launched with its own constant.
     */
    public static final String EXTRA_LAYOUT_ELEMENT_CONTENT = "LESerializableContent";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            _leDescription = (LayoutElementDescription) intent.getSerializableExtra(EXTRA_LAYOUT_ELEMENT_CONTENT);
        }

        // Without a description there is nothing to build, so the activity closes immediately.
        if(_leDescription != null){
            _contentLayoutElement = LayoutElementFactory.getLayoutElement(_leDescription, this);
            buildUI();
            // Registered after buildUI because the container only exists from then on, and the
            // first layout pass then supplies the real size.
            _globalContainer.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
            _contentLayoutElement.load();
            _contentLayoutElement.onStart();
        } else {
            finish();
        }
    }

    private void buildUI() {
        _globalContainer = new LinearLayout(this);
        _globalContainer.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        _globalContainer.setGravity(Gravity.CENTER);

        _layoutElementContainer = new FrameLayout(this);
        _layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        if (_contentLayoutElement.getEventWellListener() != null) {
            EventWellLayout eventWellLayout = new EventWellLayout(this);
            eventWellLayout.setPositionFromScreen(true);

            eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            eventWellLayout.addViewToReceiveEvents(_contentLayoutElement.getEventWellListener());
            _layoutElementContainer.addView(eventWellLayout);
        }
        _globalContainer.addView(_layoutElementContainer);

        // Real size is applied by the global layout listener through setBounds
        _contentLayoutElement.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        _layoutElementContainer.addView(_contentLayoutElement);

        this.setContentView(_globalContainer);
    }

    @Override
    protected void onPause() {
        // The element is paused before the Activity's own pause and resumed after the Activity's
        // resume.
        _contentLayoutElement.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _contentLayoutElement.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Removed first so the body runs once per registration, even if setBounds causes
            // another layout pass.
            _globalContainer.getViewTreeObserver().removeGlobalOnLayoutListener(_globalLayoutListener);
            // Web views are not scaled to their page frame and instead take the whole container.
            if(_leDescription != null && !(_leDescription instanceof LEWebViewDescription)) {
                //MANAGE THE ORIENTATION CHANGE

                //CHECK SCALE
                double widthScale = _globalContainer.getWidth() /
                        (_leDescription.getRelativeFrame().size.width * _leDescription.getOriginalPageSize().width);

                // Each scale maps the element's size on the original page to the container; a 1080
                // px wide container, a relative width of 0.5 and a page width of 1000 give 1080 /
                // 500 = 2.16.
                double heightScale = _globalContainer.getHeight() /
                        (_leDescription.getRelativeFrame().size.height * _leDescription.getOriginalPageSize().height);

                Constants.Rect rectScaleW = LayoutElementUtils.getOriginalBounds(_leDescription, widthScale);
                Constants.Rect rectScaleH = LayoutElementUtils.getOriginalBounds(_leDescription, heightScale);

                //Apply Height Scale when it fits in the container
                if (rectScaleH.size.width <= _globalContainer.getWidth() && rectScaleH.size.height <= _globalContainer.getHeight()) {
                    // The height-based rect wins whenever it fits in both dimensions; otherwise
                    // the width-based rect is kept.
                    rectScaleW.set(rectScaleH);
                }

                _contentLayoutElement.setBounds(rectScaleW);
            } else {
                // The whole measured container, starting at its origin.
                _contentLayoutElement.setBounds(new Constants.Rect(0, 0, _globalContainer.getWidth(), _globalContainer.getHeight()));
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The container gets a new size after a rotation, so the listener must run again to
        // recompute the bounds.
        _globalContainer.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the two animation resources become the enter and exit transitions
        // for the finish that the default back handling starts.
        this.overridePendingTransition(R.anim.afdpreader_none,R.anim.afdpreader_slide_top_to_bottom);
    }
}
