/*
 * Base for dialog-style kiosk screens that a touch can close and that can be disabled while work
 * runs. On create it requests the title-bar progress feature on non-tablet devices. It then builds
 * a glass pane with a spinner inside the layout's form_content view, calls the subclass's
 * refreshUI and hides the spinner. setInterfaceEnable records whether touches may close the screen
 * and refreshes the subclass UI. setSpinnerVisibility shows progress in the title bar on
 * non-tablets and through the glass pane on tablets.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.utils.DeviceUtils;
import com.ruizimag.ruizi2013.R;

public abstract class KioskBaseDialogActivity extends Activity implements View.OnTouchListener {

	protected boolean interfaceEnable = true;

	private LinearLayout _glassPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before content is added, so this comes ahead of
		// buildUI.
		if (DeviceUtils.getDeviceType(this) != DeviceUtils.DeviceType.TABLET) {
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}
		
		buildUI();
		
		refreshUI();
		
		setSpinnerVisibility(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the interface is disabled, a touch reaching the activity itself is consumed and
		// closes nothing; the dialog theme would otherwise close it on a touch outside.
		if (!interfaceEnable) {
			return true;
		}
		super.onTouchEvent(event);
		// From Honeycomb on, a touch that reaches the enabled activity closes it; on older
		// versions the touch is only consumed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			finish();
		}
		return true;
	}
	
	protected abstract void refreshUI();

	protected void buildUI() {
		_glassPane = new LinearLayout(this);
		_glassPane.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		_glassPane.setBackgroundColor(Color.argb(150, 250, 250, 250));
		_glassPane.setGravity(Gravity.CENTER);
		_glassPane.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		_glassPane.setVisibility(View.GONE);

		ProgressBar spinner = new ProgressBar(this);
		spinner.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		_glassPane.addView(spinner);

		// The pane is attached only if the layout has a form_content view, and bringChildToFront
		// keeps it above the form's own children.
		ViewGroup formContener = (ViewGroup) findViewById(R.id.form_content);
		if (formContener != null) {
			formContener.addView(_glassPane);
			formContener.bringChildToFront(_glassPane);
		}
	}

	protected void setInterfaceEnable(boolean enable) {
		interfaceEnable = enable;
		refreshUI();
	}

	public void setSpinnerVisibility(boolean visible) {
		if (DeviceUtils.getDeviceType(this) != DeviceUtils.DeviceType.TABLET) {
			setProgressBarIndeterminateVisibility(visible);
		} else {
			if (visible) {
				_glassPane.removeAllViews();
				ProgressBar spinner = new ProgressBar(this);
				spinner.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				_glassPane.addView(spinner);

				_glassPane.setVisibility(View.VISIBLE);
			} else {
				_glassPane.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * When set as a view's touch listener, a touch closes the screen only while the interface is
	 * enabled; returning false still lets the touched view handle the event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (interfaceEnable) {
			finish();
		}
		return false;
	}
}
