/*
 * Builds a horizontal bar of image buttons for stepping through RMs and changing zoom, and
 * forwards each tap to one registered listener. The constructor measures the display and builds
 * one of two layouts with the same structure: a previous arrow on the left, a weighted center
 * group holding the first, zoom-out, zoom-in and close buttons, and a next arrow on the right. The
 * host turns the arrows and zoom buttons on or off through the enable methods. onClick sends each
 * tap to a perform method, which calls the listener if one is set; a disabled arrow still takes
 * taps and closes the bar.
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
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * This custom view is basically composed of 3 images. Two are navigation arrow
 * buttons to go to previous/next RM and one is basically a background with
 * first, close, bigger and smaller buttons.
 *
 */
public class RMNavigationBar extends RemoveableLinearLayout implements View.OnClickListener {

	/**
	 * Callbacks fired by the perform methods. The navigation and close callbacks receive the bar
	 * itself as an Object, so one listener can serve several bars; the zoom callbacks receive no
	 * arguments.
	 */
	public interface OnRMNavigationBarListener {
		void goToFirstRM(Object navigationBar);

		void goToPreviousRM(Object navigationBar);

		void goToNextRM(Object navigationBar);

		void closeBar(Object navigationBar);

		void decreaseZoom();

		void increaseZoom();
	}

	/**
	 * Tag marking an arrow as active. onClick compares tags with ==, so arrow tags must be set
	 * from these two fields and not from equal strings built elsewhere.
	 */
	private static String TAG_BUTTON_ENABLE = "ButtonEnable";
	private static String TAG_BUTTON_DISABLE = "ButtonDisable";

	private ImageView _buttonGoToFirstRM;
	private ImageView _buttonGoToPreviousRM;
	private ImageView _buttonGoToNextRM;

	private ImageView _buttonClose;
	private ImageView _buttonIncreaseZoom, _buttonDecreaseZoom;

	/**
	 * Single listener, possibly null; while it is null every tap is silently dropped.
	 */
	private OnRMNavigationBarListener _onRMDetectorBarListener;

	/**
	 * The layout choice is made once, here; a later change in display size does not rebuild the
	 * bar.
	 */
	public RMNavigationBar(Context context) {
		super(context);

		if (!isAvailableWidth()) {
			buildUIForSmartphone();
		} else {
			buildUIForTablet();
		}
	}

	/**
	 * Returns true only when both display dimensions exceed 550 pixels, so rotation does not
	 * change the result. For example, 480x800 gives false and selects the smartphone layout, while
	 * 800x1280 gives true and selects the tablet layout. The context must be an Activity, or the
	 * cast throws ClassCastException.
	 */
	public boolean isAvailableWidth(){

		DisplayMetrics display = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(display);

		if(display.heightPixels>550 && display.widthPixels>550)
			return true;
		else
			return false;

	}

	/**
	 * Unlike the tablet variant, the middle background is painted on the whole bar. The arrows get
	 * their artwork through setImageResource with FIT_CENTER, so they scale inside the full bar
	 * height.
	 */
	public void buildUIForSmartphone() {

		// Layouts
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

		_buttonGoToNextRM = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		_buttonGoToNextRM.setLayoutParams(params);
		_buttonGoToNextRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToNextRM.setOnClickListener(this);
		// The arrow field must be assigned before this call, because enableGoToNextRMButton writes
		// its tag and image.
		enableGoToNextRMButton(true);

		_buttonGoToPreviousRM = new ImageView(getContext());
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		_buttonGoToPreviousRM.setLayoutParams(params);
		_buttonGoToPreviousRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToPreviousRM.setOnClickListener(this);
		enableGoToPreviousRMButton(true);

		// One LayoutParams instance is shared by the first, close and both zoom buttons, so
		// changing it for one of them changes all four.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int paddingTB = Pixels.convertDipsToPixels(getContext(), 2);
		int paddingLR = Pixels.convertDipsToPixels(getContext(), 2);

		_buttonGoToFirstRM = new ImageView(getContext());
		_buttonGoToFirstRM.setLayoutParams(params);
		_buttonGoToFirstRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		_buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
		_buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToFirstRM.setOnClickListener(this);

		_buttonClose = new ImageView(getContext());
		_buttonClose.setLayoutParams(params);
		_buttonClose.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		_buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
		_buttonClose.setScaleType(ScaleType.FIT_CENTER);
		_buttonClose.setOnClickListener(this);

		_buttonIncreaseZoom = new ImageView(getContext());
		_buttonIncreaseZoom.setLayoutParams(params);
		_buttonIncreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		_buttonIncreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
		_buttonIncreaseZoom.setScaleType(ScaleType.FIT_CENTER);
		_buttonIncreaseZoom.setOnClickListener(this);

		_buttonDecreaseZoom = new ImageView(getContext());
		_buttonDecreaseZoom.setLayoutParams(params);
		_buttonDecreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		_buttonDecreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
		_buttonDecreaseZoom.setScaleType(ScaleType.FIT_CENTER);
		_buttonDecreaseZoom.setOnClickListener(this);

		LinearLayout leftLayout = new LinearLayout(getContext());
		leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		leftLayout.setGravity(Gravity.BOTTOM);
		leftLayout.addView(_buttonGoToPreviousRM);

		LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The 8dp top margin keeps the center group lower than the arrows, which are
		// bottom-aligned in their own containers.
		paramsCenterBackgroundLayout.topMargin = Pixels.convertDipsToPixels(getContext(), 8);
		centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
		centerBackgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
		centerBackgroundLayout.setGravity(Gravity.CENTER);
		centerBackgroundLayout.addView(_buttonGoToFirstRM);
		centerBackgroundLayout.addView(_buttonDecreaseZoom);
		centerBackgroundLayout.addView(_buttonIncreaseZoom);
		centerBackgroundLayout.addView(_buttonClose);

		LinearLayout centerLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams paramsCenter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// A weight of 1 lets the center container take all width left over between the two
		// wrap_content arrow containers, which keeps the arrows at the far edges.
		paramsCenter.weight = 1.f;
		centerLayout.setLayoutParams(paramsCenter);
		centerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		centerLayout.addView(centerBackgroundLayout);

		LinearLayout rightLayout = new LinearLayout(getContext());
		rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rightLayout.setGravity(Gravity.BOTTOM);
		rightLayout.addView(_buttonGoToNextRM);

		// Order of addition fixes the on-screen order: previous on the left, the center group,
		// then next on the right.
		addView(leftLayout);
		addView(centerLayout);
		addView(rightLayout);
	}

	/**
	 * Builds UI components
	 */
	public void buildUIForTablet() {
		// Layouts
		setOrientation(LinearLayout.HORIZONTAL);
		// Matches the smartphone layout except in two ways: the middle background is painted only
		// behind the center button group, and the arrows are left without a scale type.
		setGravity(Gravity.CENTER);

		_buttonGoToNextRM = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		_buttonGoToNextRM.setLayoutParams(params);
		_buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToNextRM.setOnClickListener(this);
		// In the tablet layout this sets the arrow's background rather than its image, so the
		// arrow's size follows the background drawable.
		enableGoToNextRMButton(true);

		_buttonGoToPreviousRM = new ImageView(getContext());
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		_buttonGoToPreviousRM.setLayoutParams(params);
		_buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToPreviousRM.setOnClickListener(this);
		enableGoToPreviousRMButton(true);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int paddingTB = Pixels.convertDipsToPixels(getContext(), 2);
		int paddingLR = Pixels.convertDipsToPixels(getContext(), 2);

		_buttonGoToFirstRM = new ImageView(getContext());
		_buttonGoToFirstRM.setLayoutParams(params);
		_buttonGoToFirstRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		_buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
		_buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToFirstRM.setOnClickListener(this);

		_buttonClose = new ImageView(getContext());
		_buttonClose.setLayoutParams(params);
		_buttonClose.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		_buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
		_buttonClose.setScaleType(ScaleType.FIT_CENTER);
		_buttonClose.setOnClickListener(this);

		_buttonIncreaseZoom = new ImageView(getContext());
		_buttonIncreaseZoom.setLayoutParams(params);
		_buttonIncreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		_buttonIncreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
		_buttonIncreaseZoom.setScaleType(ScaleType.FIT_CENTER);
		_buttonIncreaseZoom.setOnClickListener(this);

		_buttonDecreaseZoom = new ImageView(getContext());
		_buttonDecreaseZoom.setLayoutParams(params);
		_buttonDecreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		_buttonDecreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
		_buttonDecreaseZoom.setScaleType(ScaleType.FIT_CENTER);
		_buttonDecreaseZoom.setOnClickListener(this);

		LinearLayout leftLayout = new LinearLayout(getContext());
		leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		leftLayout.setGravity(Gravity.BOTTOM);
		leftLayout.addView(_buttonGoToPreviousRM);

		LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		paramsCenterBackgroundLayout.topMargin = Pixels.convertDipsToPixels(getContext(), 8);
		centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
		centerBackgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
		centerBackgroundLayout.setGravity(Gravity.CENTER);
		// Because the background sits on this wrapping group, it spans only the four center
		// buttons and not the arrows.
		centerBackgroundLayout.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
		centerBackgroundLayout.addView(_buttonGoToFirstRM);
		centerBackgroundLayout.addView(_buttonDecreaseZoom);
		centerBackgroundLayout.addView(_buttonIncreaseZoom);
		centerBackgroundLayout.addView(_buttonClose);

		LinearLayout centerLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams paramsCenter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		paramsCenter.weight = 1.f;
		centerLayout.setLayoutParams(paramsCenter);
		centerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		centerLayout.addView(centerBackgroundLayout);

		LinearLayout rightLayout = new LinearLayout(getContext());
		rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rightLayout.setGravity(Gravity.BOTTOM);
		rightLayout.addView(_buttonGoToNextRM);

		addView(leftLayout);
		addView(centerLayout);
		addView(rightLayout);
	}

	@Override
	public void onClick(View view) {
		// Taps are ignored while isBeingAnimated() returns true, so an animation in progress
		// cannot trigger a second action.
		if (!isBeingAnimated()) {
			if (view == _buttonGoToFirstRM) {
				performGoToFirstRM();
			} else if (view == _buttonGoToNextRM) {
				// An arrow tagged as disabled is still clickable. It calls performCloseBar, so
				// tapping next at the last RM closes the bar.
				if (view.getTag() == TAG_BUTTON_ENABLE) {
					performGoToNextRM();
				} else {
					performCloseBar();
				}
			} else if (view == _buttonGoToPreviousRM) {
				if (view.getTag() == TAG_BUTTON_ENABLE) {
					performGoToPreviousRM();
				} else {
					performCloseBar();
				}
			} else if (view == _buttonDecreaseZoom) {
				performDecreaseZoom();
			} else if (view == _buttonIncreaseZoom) {
				performIncreaseZoom();
			} else if (view == _buttonClose) {
				performCloseBar();
			}
		}
	}

	/**
	 * Calls isAvailableWidth again instead of remembering the layout choice, so it assumes the
	 * display still gives the same answer as at construction. Otherwise the drawable goes to the
	 * wrong slot: image rather than background, or the reverse.
	 */
	public void enableGoToNextRMButton(boolean value) {
		if (value == true) {
			_buttonGoToNextRM.setTag(TAG_BUTTON_ENABLE);
			if(!isAvailableWidth()){
				// The smartphone layout uses the arrow's image slot, which the FIT_CENTER scale
				// type applies to.
				_buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
			}
			else{
				_buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
			}
		} else {
			_buttonGoToNextRM.setTag(TAG_BUTTON_DISABLE);
			if(!isAvailableWidth()){
				_buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navbar_end_next_zones_button_without_bc);
			}
			else{
				// The disabled artwork only changes the look. The view stays enabled, and only the
				// tag decides what a tap does.
				_buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_end_button_normal);
			}
		}
	}

	/**
	 * Mirrors enableGoToNextRMButton for the left arrow: same tag rule, same image-or-background
	 * choice, and the same close-on-tap behavior when disabled.
	 */
	public void enableGoToPreviousRMButton(boolean value) {
		if (value == true) {
			_buttonGoToPreviousRM.setTag(TAG_BUTTON_ENABLE);
			if(!isAvailableWidth()){
				_buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
			}
			else{
				_buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
			}
		} else {
			_buttonGoToPreviousRM.setTag(TAG_BUTTON_DISABLE);
			if(!isAvailableWidth()){
				_buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navbar_end_previous_zones_button_without_bc);
			}
			else{
				_buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_end_button_normal);
			}
		}
	}

	/**
	 * Unlike the arrows, this really disables the view, so Android delivers no clicks to it. The
	 * background drawable is shown only in the disabled state; passing null clears it again when
	 * the button is re-enabled.
	 */
	public void enableIncreaseZoomRMButton(boolean value) {
		if (value == true) {
			_buttonIncreaseZoom.setEnabled(true);
			_buttonIncreaseZoom.setBackgroundDrawable(null);
		} else {
			_buttonIncreaseZoom.setEnabled(false);
			_buttonIncreaseZoom.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
		}
	}

	/**
	 * Same pattern as enableIncreaseZoomRMButton, applied to the zoom-out button.
	 */
	public void enableDecreaseZoomRMButton(boolean value) {
		if (value == true) {
			_buttonDecreaseZoom.setEnabled(true);
			_buttonDecreaseZoom.setBackgroundDrawable(null);
		} else {
			_buttonDecreaseZoom.setEnabled(false);
			_buttonDecreaseZoom.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
		}
	}

	/**
	 * Replaces any earlier listener. Passing null turns all callbacks off.
	 */
	public void setOnRMNavigationBarListener(OnRMNavigationBarListener onRMDetectorBarListener) {
		_onRMDetectorBarListener = onRMDetectorBarListener;
	}

	/**
	 * The perform methods are public, so the host can trigger the same listener calls without a
	 * tap. Those direct calls skip onClick's animation check.
	 */
	public void performGoToFirstRM() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.goToFirstRM(this);
		}
	}

	public void performGoToPreviousRM() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.goToPreviousRM(this);
		}
	}

	public void performGoToNextRM() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.goToNextRM(this);
		}
	}

	/**
	 * Reached from the close button and from either arrow while it is tagged disabled.
	 */
	public void performCloseBar() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.closeBar(this);
		}
	}

	/**
	 * The zoom callbacks carry no bar reference. A listener shared by several bars cannot tell
	 * which one asked.
	 */
	public void performDecreaseZoom() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.decreaseZoom();
		}
	}

	public void performIncreaseZoom() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.increaseZoom();
		}
	}
}
