/*
 * Popup that edits the reader settings held by the shared ReaderPDFPersistance instance. The
 * constructor inflates the layout, registers the caller's listener and loads the stored values
 * into the controls. Each click, toggle or seek-bar change writes straight to the settings object.
 * Only dismiss calls performSettingsChange, so listeners hear about edits once per popup session,
 * with a flag telling whether the page display mode changed since the last show.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.utils.widgets.ArrowPopup;

public class SettingsPopupView extends ArrowPopup implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private ImageView _defautCMButton = null;
	private ImageView _fillCMButton = null;
	private ImageView _fitCMButton = null;
	private ImageView _smartCenterCMButton = null;
	private ImageView _smartCMButton = null;
	private TextView _snapTextView = null;
	private ToggleButton _snapToggleButton = null;
	private SeekBar _zoomSeekBar = null;
	private ToggleButton _showRMMenuToggleButton = null;
	private ReaderPDFPersistance _readerSettings;
	
	/**
	 * Set when a content-mode button is clicked; reset by show and passed to performSettingsChange
	 * by dismiss.
	 */
	private boolean _isPageDisplayChanged = false;
	
	/**
	 * buildView has to run before loadInitialValues, because loading reads the button and seek-bar
	 * fields it assigns. The listeners are attached before loading, so the setChecked and
	 * setProgress calls there can call back and write the same values back into the settings.
	 */
	public SettingsPopupView(Context c, ReaderPDFPersistance.OnReaderPDFSettingsListener listener) {
		super(c, 500);
		_containerLayout.addView(buildView());
		_readerSettings = ReaderPDFPersistance.getInstance(c);
		_readerSettings.addListener(listener);
		loadInitialValues();
	}
	
	//===========================================================
	// Private Methodes 
	//===========================================================
	
	private void loadInitialValues() {
		setContentModeSelected(_readerSettings.getPageDisplay());
		_snapToggleButton.setChecked(_readerSettings.isSnapActivated());
		// seek bar progress 0..800 maps to a max zoom of 2.0..10.0
		int value = (int)(_readerSettings.getZoomMaxValue() * 100 + 0.5f);		
		_zoomSeekBar.setProgress(value - 200);
		_showRMMenuToggleButton.setChecked(_readerSettings.isShowRMBarAuto());
	}

	private View buildView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ScrollView scrollViewContainer = (ScrollView) inflater.inflate(R.layout.afdpreader_settings_layout, null);
		
		_defautCMButton = (ImageView)scrollViewContainer.findViewById(R.id.afdpreaderContentModeDefaultButton);
		_defautCMButton.setOnClickListener(this);
		// Each content-mode button carries its PageDisplay as its tag; onClick and both
		// setContentModeSelected overloads rely on these tags.
		_defautCMButton.setTag(Constants.PageDisplay.PageDisplayDefault);
		
		_fillCMButton = (ImageView)scrollViewContainer.findViewById(R.id.afdpreaderFillButton);
		_fillCMButton.setOnClickListener(this);
		_fillCMButton.setTag(Constants.PageDisplay.PageDisplayFill);
		
		_fitCMButton = (ImageView)scrollViewContainer.findViewById(R.id.afdpreaderFitButton);
		_fitCMButton.setOnClickListener(this);
		_fitCMButton.setTag(Constants.PageDisplay.PageDisplayFit);
		
		_smartCenterCMButton = (ImageView)scrollViewContainer.findViewById(R.id.afdpreaderSmartFitCenterButton);
		_smartCenterCMButton.setOnClickListener(this);
		_smartCenterCMButton.setTag(Constants.PageDisplay.PageDisplaySmartFitCenter);
		
		_smartCMButton = (ImageView)scrollViewContainer.findViewById(R.id.afdpreaderSmartFitButton);
		_smartCMButton.setOnClickListener(this);
		_smartCMButton.setTag(Constants.PageDisplay.PageDisplaySmartFit);
		
		_snapTextView = (TextView)scrollViewContainer.findViewById(R.id.afdpreaderSnapTextView);
		
		_snapToggleButton = (ToggleButton) scrollViewContainer.findViewById(R.id.afdpreaderSnapOnOff);
		_snapToggleButton.setOnCheckedChangeListener(this);
		
		_zoomSeekBar = (SeekBar)scrollViewContainer.findViewById(R.id.afdpreaderZoomMaxSeek);
		// With the 200 offset used on load and on change, the range 0..800 covers max zoom values
		// from 2.0 to 10.0.
		_zoomSeekBar.setMax(800);
		_zoomSeekBar.setOnSeekBarChangeListener(this);
		
		_showRMMenuToggleButton = (ToggleButton) scrollViewContainer.findViewById(R.id.afdpreaderShowReadMenuOnOff);
		_showRMMenuToggleButton.setOnCheckedChangeListener(this);
		
		return scrollViewContainer;
	}

	//===========================================================
	// Methodes OnClickListener 
	//===========================================================
	
	@Override
	public void onClick(View v) {
		if (v instanceof ImageView) {
			// Only the five content-mode buttons have a PageDisplay tag, so other image views are
			// ignored.
			if (v.getTag() instanceof Constants.PageDisplay) {
				setContentModeSelected((ImageView)v);			
				_readerSettings.setPageDisplay((Constants.PageDisplay)v.getTag());
				_isPageDisplayChanged = true;
			}
		}
	}
	
	/**
	 * Exactly one of the five buttons ends up selected, by comparing view identity; the snap
	 * control is enabled only for smart page display modes.
	 */
	private void setContentModeSelected(ImageView imageView) {
		_defautCMButton.setSelected(imageView == _defautCMButton);
		_fillCMButton.setSelected(imageView == _fillCMButton);
		_fitCMButton.setSelected(imageView == _fitCMButton);
		_smartCenterCMButton.setSelected(imageView == _smartCenterCMButton);
		_smartCMButton.setSelected(imageView == _smartCMButton);
		enableSnapSetting(Constants.PageDisplay.isSmart((Constants.PageDisplay)imageView.getTag()));
	}
	
	/**
	 * Same as the overload above, but matches the mode against each button's tag; enum constants
	 * compare by identity, so == is enough.
	 */
	private void setContentModeSelected(Constants.PageDisplay pageDisplay) {
		_defautCMButton.setSelected(pageDisplay == _defautCMButton.getTag());
		_fillCMButton.setSelected(pageDisplay == _fillCMButton.getTag());
		_fitCMButton.setSelected(pageDisplay == _fitCMButton.getTag());
		_smartCenterCMButton.setSelected(pageDisplay == _smartCenterCMButton.getTag());
		_smartCMButton.setSelected(pageDisplay == _smartCMButton.getTag());
		enableSnapSetting(Constants.PageDisplay.isSmart(pageDisplay));
	}
	
	private void enableSnapSetting(boolean b) {
		// Disabling before unchecking matters: setChecked(false) fires onCheckedChanged, which
		// stores the snap value only while the toggle is enabled, so the saved snap setting
		// survives a switch to a non-smart mode.
		_snapToggleButton.setEnabled(b);
		if (!b) {
			_snapToggleButton.setChecked(false);
		} else {
			// Re-enabling restores the saved snap state instead of keeping the forced off
			// position.
			_snapToggleButton.setChecked(_readerSettings.isSnapActivated());
		}
		// The label goes dark grey while snap is unavailable and white when it can be changed.
		int color = b ? Color.WHITE : Color.rgb(55, 55, 55);
		_snapTextView.setTextColor(color);
	}

	//===========================================================
	// Methodes OnCheckedChangeListener 
	//===========================================================
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == _snapToggleButton) {
			if (_snapToggleButton.isEnabled()) {
				_readerSettings.setSnapActivated(isChecked);
			}
		}
		else if (buttonView == _showRMMenuToggleButton) {
			_readerSettings.setShowRMBarAuto(isChecked);
		}
	}	
	
	//===========================================================
	// Methodes Popup 
	//===========================================================
	
	@Override
	public void dismiss() {
		// Sends all the edits of this session to the listeners in one call, before the popup
		// closes.
		_readerSettings.performSettingsChange(_isPageDisplayChanged);
		super.dismiss();
	}
	
	@Override
	public void show(View anchor) {
		// Starts each session with no page display change recorded.
		_isPageDisplayChanged = false;
		super.show(anchor);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Inverse of the loading formula: progress 150 gives (150 + 200) / 100 = 3.5. It runs for
		// every change, whether from the user or from code.
		float value = (progress + 200) * 1f / 100;
		_readerSettings.setZoomMaxValue(value);
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
