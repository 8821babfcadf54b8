/*
 * Shows one bold white message for the most recent active kiosk error and hides itself, animated
 * or not, when no error is left. addErrorType and removeErrorType edit an ordered list of distinct
 * error types, newest first, and each change calls refresh, which takes the first entry, looks up
 * its text with getText and tells the animated layout controller to show or hide.
 */
package com.ralvavan.dp.template.kiosk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.widgets.animatedlayout.AnimatedLinearLayout;
import com.ruizimag.ruizi2013.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represent error view
 */
public class ErrorView extends AnimatedLinearLayout {

	public enum ErrorKioskType {
		INTERNET_UNVAILABLE,
		SDCARD_UNVAILABLE
	}
	
	private TextView _errorTextView;
	/**
	 * Newest first with no duplicates; only index 0 is ever displayed.
	 */
	private List<ErrorKioskType> _errors = new ArrayList<ErrorKioskType>();
	
	/**
	 * Read at each refresh; changing it does not refresh by itself.
	 */
	private boolean _isAnimated = true;
	
	public ErrorView(Context context) {
		super(context);
		buildUI();
	}
	
	protected void buildUI() {
		int paddingLR = Pixels.convertDipsToPixels(getContext(), 8);
		setBackgroundResource(R.drawable.afdptek_issues_label_error);	
		setPadding(paddingLR, 0, paddingLR, 0);	
			
		_errorTextView = new TextView(getContext());
		_errorTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_errorTextView.setGravity(Gravity.CENTER);
		_errorTextView.setTextSize(16);
		_errorTextView.setTypeface(Typeface.DEFAULT_BOLD);
		_errorTextView.setTextColor(Color.WHITE);
		
		addView(_errorTextView);
	}
	
	public void setAnimationEnable(boolean isEnable) {
		_isAnimated = isEnable;
	}
	
	/**
	 * When the newest error maps to an empty string, nothing is shown and the view keeps its
	 * previous state.
	 */
	protected void refresh() {		
		if (_errors.size() > 0) {
			String result = getText(_errors.get(0));
			if (!StringUtils.isNullOrEmpty(result)) {
				_errorTextView.setText(result);
				
				if (_isAnimated) {
					getAnimatedLayoutController().show();					
				} else {
					getAnimatedLayoutController().showWithoutAnimation();
				}
			}
			
		} else if (_isAnimated) {
			getAnimatedLayoutController().hide();			
		} else {
			getAnimatedLayoutController().hideWithoutAnimation();
		}
			
	}
	
	/**
	 * A type already present is ignored and not moved to the front. Example: adding
	 * INTERNET_UNVAILABLE then SDCARD_UNVAILABLE gives [SDCARD, INTERNET] and shows the SD card
	 * text; removing SDCARD_UNVAILABLE then shows the internet text.
	 */
	public void addErrorType(ErrorKioskType errorType) {
		if (!_errors.contains(errorType)) {
			_errors.add(0, errorType);
			refresh();
		}
	}
	
	/**
	 * Refreshes even when the type was not in the list.
	 */
	public void removeErrorType(ErrorKioskType errorType) {
		_errors.remove(errorType);
		refresh();
	}
	
	/**
	 * A type with no branch, including null, yields an empty string, which refresh treats as
	 * nothing to show.
	 */
	protected String getText(ErrorKioskType errorType) {
		String result = "";		
		if (errorType == ErrorKioskType.INTERNET_UNVAILABLE) {
			result = getResources().getString(R.string.afdptek_warning_label_internet);
		} else if (errorType == ErrorKioskType.SDCARD_UNVAILABLE) {		
			result = getResources().getString(R.string.afdptek_warning_label_sdcard);
		}			
		return result;
	}
}
