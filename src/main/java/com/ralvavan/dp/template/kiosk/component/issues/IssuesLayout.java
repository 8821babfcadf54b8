/*
 * Shows one of three views at a time: a loading spinner, a centered empty-state message, or the
 * issue view. The issue view is a frame that stacks a ListIssueViewSwitcher, an error banner and a
 * display-mode button. The switcher is built over _displayedIssues, which updateIssues empties and
 * refills before notifying the switcher. The spinner is shown from construction, and showContent
 * changes nothing while the spinner flag is set. So disableSpinner must be called before
 * showContent, updateIssues or updateUI can bring up anything else.
 */
package com.ralvavan.dp.template.kiosk.component.issues;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.template.kiosk.dal.KioskController;
import com.ralvavan.dp.template.kiosk.ui.ListIssueViewSwitcher;
import com.ralvavan.dp.template.kiosk.widget.DisplayModeButton;
import com.ralvavan.dp.template.kiosk.widget.ErrorView;
import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ruizimag.ruizi2013.R;

import java.util.ArrayList;
import java.util.List;

public class IssuesLayout extends LinearLayout
{
	private KioskController _kioskController;

	private FrameLayout _rootLayoutIssues;
	private DisplayModeButton _displayModeButton;
	private ListIssueViewSwitcher _contentViewSwitcher;
	private ErrorView _errorView;
	
	/**
	 * While true, showContent makes no change, so the spinner stays up even after issues arrive.
	 */
	private boolean _isSpinnerEnable;
	private LinearLayout _spinnerContainer;
	private LinearLayout _messageContainer;
	
	/**
	 * The same list object handed to the switcher; updateIssues only clears and refills it and
	 * never assigns a new list.
	 */
	private List<Issue> _displayedIssues;
	
	private TextView _textView;
	
	public IssuesLayout(Context context, KioskController kioskController)
	{
		super(context);
		_kioskController = kioskController;
		_isSpinnerEnable = false;
		buildUI();
	}
	
	private void buildUI()
	{
		setBackgroundColor(Color.TRANSPARENT);
		
		_displayedIssues = new ArrayList<Issue>();
		
		_rootLayoutIssues = new FrameLayout(getContext());
		LayoutParams frameLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		_rootLayoutIssues.setLayoutParams(frameLayoutParams);
		_rootLayoutIssues.setBackgroundColor(Color.TRANSPARENT);
		
		_displayModeButton = new DisplayModeButton(getContext());
		_displayModeButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, KioskActionTab.ITEM_HEIGHT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

		FrameLayout layoutIssues = new FrameLayout(getContext());
		layoutIssues.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutIssues.setBackgroundColor(Color.TRANSPARENT);
		
		_contentViewSwitcher = new ListIssueViewSwitcher(getContext(), _displayedIssues, _kioskController);
		_contentViewSwitcher.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_contentViewSwitcher.setBackgroundColor(Color.TRANSPARENT);

		_errorView = new ErrorView(getContext());
		FrameLayout.LayoutParams errorParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(getContext(), 46));
		errorParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// The top margin is the button height plus 6dp, so the 46dp-high banner sits just below
		// the display-mode button instead of over it.
		errorParams.topMargin = KioskActionTab.ITEM_HEIGHT + Pixels.convertDipsToPixels(getContext(), 6);
		_errorView.setLayoutParams(errorParams);
		
		layoutIssues.addView(_contentViewSwitcher);
		layoutIssues.addView(_errorView);
		
		_rootLayoutIssues.addView(layoutIssues);
		// Added last, so the button draws above the issue list within the frame.
		_rootLayoutIssues.addView(_displayModeButton);
		
		// The banner starts hidden, with no animation during construction.
		_errorView.getAnimatedLayoutController().hideWithoutAnimation();
		
		_messageContainer = new LinearLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		_messageContainer.setLayoutParams(layoutParams);
		_messageContainer.setGravity(Gravity.CENTER);
		_textView = new TextView(getContext());
		int width;
		// Phones give the message card the full width; other devices cap it at 450dp, and the
		// container's CENTER gravity centers it.
		if (DeviceUtils.getDeviceType(getContext()) == DeviceUtils.DeviceType.PHONE)
		{
			width = LayoutParams.MATCH_PARENT;
		}
		else
		{
			width = Pixels.convertDipsToPixels(getContext(), 450);
		}

		LayoutParams textLayoutParam = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		// One 30dp value is used as both the outer margin and the inner padding on all four sides.
		int textPaddingAndMargin = Pixels.convertDipsToPixels(getContext(), 30);
		textLayoutParam.setMargins(textPaddingAndMargin, textPaddingAndMargin, textPaddingAndMargin, textPaddingAndMargin);
		_textView.setLayoutParams(textLayoutParam);
		_textView.setTextSize(20);
		_textView.setTypeface(Typeface.DEFAULT_BOLD);
		_textView.setTextColor(getResources().getColor(R.color.afdptek_public_text_issue));
		_textView.setGravity(Gravity.CENTER);
		_textView.setBackgroundResource(R.drawable.library_text_background);
		_textView.setPadding(textPaddingAndMargin, textPaddingAndMargin, textPaddingAndMargin, textPaddingAndMargin);
		_messageContainer.addView(_textView);
		
		
		_spinnerContainer = new LinearLayout(getContext());
		LayoutParams layoutParamsSpinner = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		_spinnerContainer.setLayoutParams(layoutParamsSpinner);
		_spinnerContainer.setGravity(Gravity.CENTER);
		ProgressBar progressbar = new ProgressBar(getContext());
		// -2 is WRAP_CONTENT, so the spinner keeps its natural size and is centered by its
		// container.
		LayoutParams progressBarParams = new LayoutParams(-2, -2);
		progressbar.setLayoutParams(progressBarParams);
		_spinnerContainer.addView(progressbar);

		// Only the spinner is attached at first; the message and issue containers are built but
		// stay detached until showContent picks one.
		addView(_spinnerContainer);

		updateDisplayModeButton();
	}
	
	public void setEmptyMessage(String message)
	{
		_textView.setText(message);
	}
	
	public void updateIssues(List<? extends Issue> issues)
	{
		_displayedIssues.clear();
		_displayedIssues.addAll(issues);
		_contentViewSwitcher.notifyDataSetChange(-1);
		showContent();
	}
	
	public void updateUI()
	{
		_contentViewSwitcher.notifyDataSetChange(-1);
		showContent();
	}
	
	/**
	 * Picks the child from the issue count and from what is attached now. With 0 issues it
	 * switches to the message unless the message is already up, which includes leaving the issue
	 * view. With issues it switches only when the message or spinner is up, so an already attached
	 * issue view is not re-added. Example: spinner disabled, 3 issues, spinner attached: the issue
	 * view replaces it.
	 */
	public void showContent()
	{
		if (!_isSpinnerEnable)
		{
			if (_displayedIssues.size() == 0 && !isEmptyMessageShowed())
			{
				showEmptyMessage();
			}
			else if (_displayedIssues.size() > 0 && (isEmptyMessageShowed() || isSpinnerShowed()))
			{
				showIssuesContent();
			}
		}
	}
	
	public void disableSpinner()
	{
		_isSpinnerEnable = false;
	}
	public void showSpinner()
	{
		_isSpinnerEnable = true;
		// removeAllViews detaches whichever container was attached, which keeps the getParent
		// checks below accurate.
		removeAllViews();
		addView(_spinnerContainer);
	}
	
	private void showEmptyMessage()
	{
		removeAllViews();
		addView(_messageContainer);
	}
	
	private void showIssuesContent()
	{
		removeAllViews();
		addView(_rootLayoutIssues);
	}
	
	public boolean isIssuesContentShowed()
	{
		// Each container is only ever added to this layout, so a non-null parent means it is the
		// one on screen.
		return _rootLayoutIssues.getParent() != null;
	}
	
	public boolean isEmptyMessageShowed()
	{
		return _messageContainer.getParent() != null;
	}
	
	
	public boolean isSpinnerShowed()
	{
		return _spinnerContainer.getParent() != null;
	}
	public void changeDisplayMode(int displayModeId)
	{
		_contentViewSwitcher.showId(displayModeId);
	}
	
	public void showError(ErrorView.ErrorKioskType errorType)
	{
		_errorView.addErrorType(errorType);
	}
	
	public void hideError(ErrorView.ErrorKioskType errorType)
	{
		_errorView.removeErrorType(errorType);
	}
	
	public void setAnimationErrorView(boolean enable)
	{
		_errorView.setAnimationEnable(enable);
	}
	
	
	protected void updateDisplayModeButton()
	{
		_displayModeButton.setEnableDisplayMode(true);
	}
	
	public DisplayModeButton getDisplayModeButton()
	{
		return _displayModeButton;
	}
}
