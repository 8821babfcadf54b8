/*
 * Builds a horizontal bar of five image buttons for stepping through RM items. Previous sits at
 * the left edge, next at the right, and first, initial and close form a centred group. The
 * constructor picks one of two layouts once, based on the display size, and both layouts send
 * every button's clicks to this view's onClick. onClick ignores taps while isBeingAnimated() is
 * true; otherwise it calls the matching perform method, which forwards to the registered
 * OnRMDetectorBarListener if one is set. The perform methods are public, so the same listener
 * calls can also be made without a tap.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class RMDetectorBar extends RemoveableLinearLayout implements View.OnClickListener
{

    /**
     * Button fields are assigned by whichever build method ran, and onClick compares against them
     * by identity.
     */
    private ImageView _buttonGoToFirstRM;

    private ImageView _buttonGoToNextRM;

    private ImageView _buttonGoToPreviousRM;

    private ImageView _buttonGoToInitialRM;

    private ImageView _buttonClose;

    /**
     * Null until setOnRMDetectorBarListener is called; every perform method checks it, so clicks
     * made before then do nothing.
     */
    private OnRMDetectorBarListener _onRMDetectorBarListener;

    /**
     * The layout is chosen only here, so a later change in display size does not switch between
     * the smartphone and tablet layouts.
     */
    public RMDetectorBar(Context context)
    {
        super(context);

        if (!isAvailableWidth())
        {
            buildUIForSmartphone();
        }
        else
        {
            buildUIForTablet();
        }
    }

    /**
     * Requires the view's Context to be an Activity, since it casts it to reach the window
     * manager. Both dimensions must exceed 550 pixels, so a 480 by 800 display gets the smartphone
     * layout and a 600 by 1024 display gets the tablet one, in either orientation.
     */
    public boolean isAvailableWidth()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels > 550 && metrics.widthPixels > 550;
    }

    /**
     * In the smartphone layout the middle background covers the whole bar, and the next and
     * previous arrows are drawn as scaled images rather than as view backgrounds. This method adds
     * three child containers to the bar; the constructor calls either this method or
     * buildUIForTablet, never both.
     */
    public void buildUIForSmartphone()
    {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

        // create the button go to next RM
        _buttonGoToNextRM = new ImageView(getContext());
        _buttonGoToNextRM.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _buttonGoToNextRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
        // Each button reports to this bar rather than to the listener directly, so the animation
        // check in onClick covers all of them.
        _buttonGoToNextRM.setOnClickListener(this);

        // create the button go to previous RM
        _buttonGoToPreviousRM = new ImageView(getContext());
        _buttonGoToPreviousRM.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _buttonGoToPreviousRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
        _buttonGoToPreviousRM.setOnClickListener(this);

        // One LayoutParams object is shared by the three centre buttons, so changing it later
        // changes all three.
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int paddingTB = Pixels.convertDipsToPixels(getContext(), 2);
        int paddingLR = Pixels.convertDipsToPixels(getContext(), 2);

        // create the button go to 1st RM
        _buttonGoToFirstRM = new ImageView(getContext());
        _buttonGoToFirstRM.setLayoutParams(paramsButton);
        _buttonGoToFirstRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        _buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToFirstRM.setOnClickListener(this);

        // create the close button
        _buttonClose = new ImageView(getContext());
        _buttonClose.setLayoutParams(paramsButton);
        _buttonClose.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        _buttonClose.setScaleType(ScaleType.FIT_CENTER);
        _buttonClose.setOnClickListener(this);

        // create the button go to initial RM
        _buttonGoToInitialRM = new ImageView(getContext());
        _buttonGoToInitialRM.setLayoutParams(paramsButton);
        _buttonGoToInitialRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonGoToInitialRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_resume);
        _buttonGoToInitialRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToInitialRM.setOnClickListener(this);

        // add button go to previous RM
        LinearLayout leftLayout = new LinearLayout(getContext());
        // Each side button sits in its own wrap-content container with bottom gravity, which keeps
        // it aligned to the bottom edge of the bar.
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(_buttonGoToPreviousRM);

        // add middle background
        LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // The 8 dip top margin drops the centre group below the top of the bar, while the side
        // arrows take the full height.
        paramsCenterBackgroundLayout.topMargin = Pixels.convertDipsToPixels(getContext(), 8);
        centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
        centerBackgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerBackgroundLayout.setGravity(Gravity.CENTER);
        centerBackgroundLayout.addView(_buttonGoToFirstRM);
        centerBackgroundLayout.addView(_buttonGoToInitialRM);
        centerBackgroundLayout.addView(_buttonClose);

        // add middle layout (to center button go to next/previous RM)
        LinearLayout centerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // With weight 1, this container takes all the width left over by the two side containers.
        // That pushes next to the right edge and lets CENTER_HORIZONTAL centre the group between
        // the arrows.
        paramsCenterLayout.weight = 1f;
        centerLayout.setLayoutParams(paramsCenterLayout);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        centerLayout.addView(centerBackgroundLayout);

        // add button go to next RM
        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(_buttonGoToNextRM);

        // add layouts to the main layout
        addView(leftLayout);
        // The order in which the containers are added sets their left-to-right placement:
        // previous, then the centre group, then next.
        addView(centerLayout);
        addView(rightLayout);
    }

    /**
     * The tablet layout has the same structure and children as the smartphone one, with three
     * differences. The bar itself has no background, the middle background is drawn only behind
     * the centre group, and the next and previous arrows are set as view backgrounds with no scale
     * type.
     */
    public void buildUIForTablet()
    {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        // create the button go to next RM
        _buttonGoToNextRM = new ImageView(getContext());
        _buttonGoToNextRM.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Set as a background, so the view's wrap-content width comes from the drawable's own
        // size.
        _buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
        _buttonGoToNextRM.setOnClickListener(this);

        // create the button go to previous RM
        _buttonGoToPreviousRM = new ImageView(getContext());
        _buttonGoToPreviousRM.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
        _buttonGoToPreviousRM.setOnClickListener(this);

        // Uses the same shared LayoutParams and the same 2 dip padding on all sides as the
        // smartphone layout.
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int paddingTB = Pixels.convertDipsToPixels(getContext(), 2);
        int paddingLR = Pixels.convertDipsToPixels(getContext(), 2);

        // create the button go to 1st RM
        _buttonGoToFirstRM = new ImageView(getContext());
        _buttonGoToFirstRM.setLayoutParams(paramsButton);
        _buttonGoToFirstRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        _buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToFirstRM.setOnClickListener(this);

        // create the close button
        _buttonClose = new ImageView(getContext());
        _buttonClose.setLayoutParams(paramsButton);
        _buttonClose.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        _buttonClose.setScaleType(ScaleType.FIT_CENTER);
        _buttonClose.setOnClickListener(this);

        // create the button go to initial RM
        _buttonGoToInitialRM = new ImageView(getContext());
        _buttonGoToInitialRM.setLayoutParams(paramsButton);
        _buttonGoToInitialRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonGoToInitialRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_resume);
        _buttonGoToInitialRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToInitialRM.setOnClickListener(this);

        // add button go to previous RM
        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(_buttonGoToPreviousRM);

        // add middle background
        LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        paramsCenterBackgroundLayout.topMargin = Pixels.convertDipsToPixels(getContext(), 8);

        centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
        centerBackgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerBackgroundLayout.setGravity(Gravity.CENTER);
        // This is the only change to the centre group: here it carries the middle background
        // itself.
        centerBackgroundLayout.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
        centerBackgroundLayout.addView(_buttonGoToFirstRM);
        centerBackgroundLayout.addView(_buttonGoToInitialRM);
        centerBackgroundLayout.addView(_buttonClose);

        // add middle layout (to center button go to next/previous RM)
        LinearLayout centerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        paramsCenterLayout.weight = 1f;
        centerLayout.setLayoutParams(paramsCenterLayout);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        centerLayout.addView(centerBackgroundLayout);

        // add button go to next RM
        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(_buttonGoToNextRM);

        // add layouts to the main layout
        addView(leftLayout);
        addView(centerLayout);
        addView(rightLayout);
    }

    @Override
    public void onClick(View v)
    {
        // Views are matched by identity against the button fields of whichever layout was built.
        // Any other view is ignored, as is every tap while isBeingAnimated() returns true.
        if (!isBeingAnimated())
        {
            if (v == _buttonGoToFirstRM)
            {
                performGoToFirstRM();
            }
            else
            if (v == _buttonGoToNextRM)
            {
                performGoToNextRM();
            }
            else
            if (v == _buttonGoToPreviousRM)
            {
                performGoToPreviousRM();
            }
            else
            if (v == _buttonGoToInitialRM)
            {
                performGoToInitialRM();
            }
            else
            if (v == _buttonClose)
            {
                performCloseBar();
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnRMDetectorBarListener(OnRMDetectorBarListener onRMDetectorBarListener)
    {
        this._onRMDetectorBarListener = onRMDetectorBarListener;
    }

    /**
     * Passes this bar as the action argument; nothing happens when no listener is set.
     */
    public void performGoToFirstRM()
    {
        if (_onRMDetectorBarListener != null)
        {
            _onRMDetectorBarListener.goToFirstRM(this);
        }
    }

    /**
     * Forwards with this bar as the argument, the same as the first and next actions.
     */
    public void performGoToPreviousRM()
    {
        if (_onRMDetectorBarListener != null)
        {
            _onRMDetectorBarListener.goToPreviousRM(this);
        }
    }

    public void performGoToNextRM()
    {
        if (_onRMDetectorBarListener != null)
        {
            _onRMDetectorBarListener.goToNextRM(this);
        }
    }

    /**
     * Only forwards the request; this method does not remove or hide the bar itself.
     */
    public void performCloseBar()
    {
        if (_onRMDetectorBarListener != null)
        {
            _onRMDetectorBarListener.closeBar(this);
        }
    }

    /**
     * Unlike the other perform methods, calls the listener without passing this bar.
     */
    public void performGoToInitialRM()
    {
        if (_onRMDetectorBarListener != null)
        {
            _onRMDetectorBarListener.goToInitialRM();
        }
    }

    /**
     * Receives the bar's five actions. Four callbacks get the bar itself, typed as Object, while
     * goToInitialRM gets no argument.
     */
    public interface OnRMDetectorBarListener
    {

        public void goToFirstRM(Object action);

        public void goToPreviousRM(Object action);

        public void goToNextRM(Object action);

        public void closeBar(Object action);

        public void goToInitialRM();
    }
}
