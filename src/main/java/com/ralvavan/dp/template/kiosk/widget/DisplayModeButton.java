/*
 * Builds a two-icon toggle that lets the user switch between a grid and a page display mode, and
 * reports the chosen mode id to a listener. Both icons carry the same tag and use their view id as
 * the mode id, so the touch and click handlers pass v.getId() straight to setSelectedDisplayMode
 * and performDisplayModeActivated. A touch only repaints the selection, while a completed click
 * repaints and then notifies the listener. Visibility is gated by an enable flag: while disabled
 * the widget stays GONE and remembers the last visibility requested from outside.
 */
package com.ralvavan.dp.template.kiosk.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.template.kiosk.ui.ListIssueViewSwitcher;
import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;
import com.ruizimag.ruizi2013.R;

public class DisplayModeButton extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	public interface DisplayModeListener {
		public void onDisplayModeActivated(int displayMode); 
	}
	
	/**
	 * Both icons carry this tag, and the touch and click handlers act only on views whose tag
	 * equals it.
	 */
	private static final String TAG_ACTION_DISPLAYMODE = "TAG_ACTION_DISPLAYMODE";
	/**
	 * Last value passed to setVisibility, starting at 0 (View.VISIBLE); setEnableDisplayMode(true)
	 * reapplies it.
	 */
	private int _lastVisibility = 0; 
	/**
	 * While false, setVisibility only records the request and the widget stays GONE.
	 */
	private boolean _isEnabled = true;
	
	private ImageView _modeGrid;
	private ImageView _modePage;
	private DisplayModeListener _displayModeListener;
	
	
	
	public DisplayModeButton(Context context) {
		super(context);
		buildUI();
	}
	
	protected void buildUI() {
		LinearLayout rootLayout = new LinearLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, KioskActionTab.ITEM_PADDING);
		rootLayout.setLayoutParams(params);
		rootLayout.setOrientation(HORIZONTAL);
				
		_modeGrid = new ImageView(getContext());
		_modeGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// FIT_END here and FIT_START on the page icon align the two images toward each other, so
		// the pair meets in the middle.
		_modeGrid.setScaleType(ImageView.ScaleType.FIT_END);
		_modeGrid.setTag(TAG_ACTION_DISPLAYMODE);
		// setSelectedDisplayMode treats id DISPLAY_MODE_GRID as grid and any other id as page, so
		// this id must stay DISPLAY_MODE_GRID.
		_modeGrid.setId(ListIssueViewSwitcher.DISPLAY_MODE_GRID);
		_modeGrid.setOnClickListener(this);
		_modeGrid.setOnTouchListener(this);
		
		_modePage = new ImageView(getContext());
		_modePage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_modePage.setScaleType(ImageView.ScaleType.FIT_START);
		_modePage.setTag(TAG_ACTION_DISPLAYMODE);
		_modePage.setId(ListIssueViewSwitcher.DISPLAY_MODE_PAGE);
		_modePage.setOnClickListener(this);
		_modePage.setOnTouchListener(this);
		
		rootLayout.addView(_modeGrid);	
		rootLayout.addView(_modePage);
		
		addView(rootLayout);
	}
	
	/**
	 * Disabling forces GONE whatever visibility was requested; enabling reapplies the last value
	 * given to setVisibility. Example: disable, then setVisibility(VISIBLE) is stored but not
	 * applied, and a later setEnableDisplayMode(true) makes the widget visible.
	 */
	public void setEnableDisplayMode(boolean enable) {		
		if (enable) {
			// Goes to super directly because _isEnabled is only updated afterwards; going through
			// the override while re-enabling would skip applying the value.
			super.setVisibility(_lastVisibility);
		} else {
			super.setVisibility(View.GONE);
		}
		_isEnabled = enable;
	}
	
	/**
	 * Records the requested value even when it cannot be applied, so re-enabling restores it.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (_isEnabled) {
			super.setVisibility(visibility);
		}
		
		_lastVisibility = visibility;
	}
	
	/**
	 * Any value other than DISPLAY_MODE_GRID selects page mode, so an unknown id falls into the
	 * page branch.
	 */
	public void setSelectedDisplayMode(int displayMode) {
		// Every layer that gets a filter is multiplied by this one colour, in both branches. The
		// selected icon uses the plain drawable with only layer 0 tinted; the unselected one uses
		// the "_second" variant with layers 0 and 1 tinted.
		int colorPrimaire = getResources().getColor(R.color.afdptek_public_actionbar_icon_colorfilter);
		if (displayMode == ListIssueViewSwitcher.DISPLAY_MODE_GRID) {
			_modeGrid.setSelected(true);
			_modePage.setSelected(false);
			LayerDrawable gridButtonDrawableSeleted = (LayerDrawable)getContext().getResources().getDrawable(R.drawable.afdptek_issues_btn_display_left);
			// mutate() gives the layer its own state so the filter does not carry over to other
			// drawables loaded from the same resource; fresh drawables are loaded on every call.
			gridButtonDrawableSeleted.getDrawable(0).mutate().setColorFilter(colorPrimaire,PorterDuff.Mode.MULTIPLY);
			_modeGrid.setImageDrawable(gridButtonDrawableSeleted);
			
			LayerDrawable coverflowDrawable = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.afdptek_issues_btn_display_right_second);
			coverflowDrawable.getDrawable(0).mutate().setColorFilter(colorPrimaire,PorterDuff.Mode.MULTIPLY);
			coverflowDrawable.getDrawable(1).mutate().setColorFilter(colorPrimaire,PorterDuff.Mode.MULTIPLY);
			_modePage.setImageDrawable(coverflowDrawable);
		} else {
			_modeGrid.setSelected(false);
			_modePage.setSelected(true);
			
			LayerDrawable gridButtonDrawable = (LayerDrawable)getContext().getResources().getDrawable(R.drawable.afdptek_issues_btn_display_left_second);
			gridButtonDrawable.getDrawable(0).mutate().setColorFilter(colorPrimaire,PorterDuff.Mode.MULTIPLY);
			gridButtonDrawable.getDrawable(1).mutate().setColorFilter(colorPrimaire,PorterDuff.Mode.MULTIPLY);
			_modeGrid.setImageDrawable(gridButtonDrawable);
			
			LayerDrawable coverflowDrawableSeleted = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.afdptek_issues_btn_display_right);
			coverflowDrawableSeleted.getDrawable(0).mutate().setColorFilter(colorPrimaire,PorterDuff.Mode.MULTIPLY);
			_modePage.setImageDrawable(coverflowDrawableSeleted);
		}
	}
	
	
	/**
	 * Runs on every touch event of an icon to repaint the selection at once; returning false
	 * leaves the event unconsumed, so the icon still delivers onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		if (v.getTag().equals(TAG_ACTION_DISPLAYMODE)) {
			setSelectedDisplayMode(v.getId());
		}
		return false;
	}

	/**
	 * A completed click repaints again and then hands the icon's id, DISPLAY_MODE_GRID or
	 * DISPLAY_MODE_PAGE, to the listener.
	 */
	@Override
	public void onClick(View v) {

        if (v.getTag().equals(TAG_ACTION_DISPLAYMODE)) {	
        	setSelectedDisplayMode(v.getId());
        	performDisplayModeActivated(v.getId());
		} 
		
	}
	
	/**
	 * Set the DisplayModeListener for notification of a display mode activation by user.
	 * @param displayModeListener
	 */
	public void setDisplayModeListener(DisplayModeListener displayModeListener) {
		_displayModeListener = displayModeListener;
	}

	/**
	 * Notify to DisplayModeListener a display mode activation.
	 * @param modeID
	 */
	public void performDisplayModeActivated(int modeID) {
		if (_displayModeListener != null) {
			_displayModeListener.onDisplayModeActivated(modeID);
		}
	}
}
