/*
 * Shows the action buttons for one kiosk issue as state panels and picks the visible one from the
 * issue state, network reachability and external storage. Components come either from an inflated
 * XML layout, found by ID in linkViewsWithIds, or from TextView and ProgressBar objects created in
 * code, which leaves the five panel fields null. updateModel first hides every panel through
 * resetPanelVisibility, which also re-enables the buttons. It then shows one panel and sets which
 * buttons are enabled. setEnabled passes the enabled state down to four of the buttons.
 */
package com.ralvavan.dp.template.kiosk.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.KioskKitProductController;
import com.ralvavan.dp.template.kiosk.dal.KioskController;
import com.ralvavan.dp.template.kiosk.model.IssueKiosk;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.StringUtils;
import com.ruizimag.ruizi2013.R;

public class IssueActionPanelView extends FrameLayout {

	protected LinearLayout _panelStateLoading;
	protected LinearLayout _panelStateBuy;
	protected LinearLayout _panelStateDownload;
	protected LinearLayout _panelStateCancelDL;
	protected LinearLayout _panelStateRead;

	protected TextView _priceTextView;

	protected TextView _buyButton;
	protected TextView _downloadButton;
	protected TextView _readButton;
	protected TextView _cancelDownloadButton;
	protected TextView _deleteButton;

	protected ProgressBar _downloadProgressView;
	protected ProgressBar _extractionProgressView;
	protected ProgressBar _dualProgressView;


	/**
	 * Create a new View instance of type IssueActionPanelView
	 * 
	 * @param context Current context
	 * @param layoutId ID of layout to inflate to create the view. 
	 *     <br/>- <strong>If layoutId &lt;= 0</strong>, the needed view components will be created by hand
	 *     and the inflated XML layout file won't be used.
	 * <br/>- <strong>If layoutId > 0</strong>, do not forget to override the {@link #getXMLLayoutId()} method to return the layoutId.
	 */
	public IssueActionPanelView(Context context, int layoutId) {
		super(context);

		// Uses the same ID an IssueView looks up for its panel, so a panel built in code is found
		// the same way as one declared in XML.
		setId(R.id.AF_issueButtonsPanelView);
		buildUI(layoutId);
	}

	public IssueActionPanelView(Context context) {
		super(context);

		setId(R.id.AF_issueButtonsPanelView);
		// getXMLLayoutId returns -1 here, so this constructor builds the components in code unless
		// a subclass overrides it.
		buildUI(getXMLLayoutId());
	}

	public IssueActionPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IssueActionPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setId(R.id.AF_issueButtonsPanelView);
		// Used when the panel is declared in an XML layout; once its declared children are
		// inflated, onFinishInflate looks them up again by ID.
		buildUI(getXMLLayoutId());
	}

	private void buildUI(int layoutId) {
		// Zero and negative IDs both mean no layout resource is used.
		if (layoutId > 0) {
			buildViewComponentsFromXML(layoutId);
		}
		else {
			buildViewComponentsFromScratch();
		}
	}

	private void buildViewComponentsFromXML(int layoutId) {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the Front from XML
		mInflater.inflate(layoutId, this);
		// inflate attached the new views under this panel, so the ID lookups find them.
		linkViewsWithIds();
	}

	/**
	 * The views created here are not added as children and no panel containers are made, so the
	 * state panels stay null and updateModel only changes text and enabled flags on these views.
	 */
	private void buildViewComponentsFromScratch() {

		_priceTextView = new TextView(getContext());
		_priceTextView.setId(R.id.AF_issuePriceTextView);

		_buyButton = new TextView(getContext());
		_buyButton.setId(R.id.AF_issueBuyButton);

		_downloadButton = new TextView(getContext());
		_downloadButton.setId(R.id.AF_issueDownloadButton);

		_readButton = new TextView(getContext());
		_readButton.setId(R.id.AF_issueReadButton);

		_cancelDownloadButton = new TextView(getContext());
		_cancelDownloadButton.setId(R.id.AF_issueCancelDownloadButton);

		_deleteButton = new TextView(getContext());
		_deleteButton.setId(R.id.AF_issueDeleteContentButton);

		_downloadProgressView = new ProgressBar(getContext());
		_downloadProgressView.setId(R.id.AF_issueDownloadProgressBar);

		_extractionProgressView = new ProgressBar(getContext());
		_extractionProgressView.setId(R.id.AF_issueExtractionProgressBar);

        _dualProgressView = new ProgressBar(getContext());
        _dualProgressView.setId(R.id.AF_issueDualProgressBar);
	}

	@Override
	protected void onFinishInflate() {		
		super.onFinishInflate();

		// Overwrites every field with what findViewById finds among the children, null where an ID
		// is absent, including fields set by buildViewComponentsFromScratch.
		linkViewsWithIds();
	}

	public void linkViewsWithIds() {
		_panelStateBuy = (LinearLayout) findViewById(R.id.AF_issuePanelStateBuy);
		_panelStateDownload = (LinearLayout) findViewById(R.id.AF_issuePanelStateDownload);
		_panelStateCancelDL = (LinearLayout) findViewById(R.id.AF_issuePanelStateDownloading);
		_panelStateRead = (LinearLayout) findViewById(R.id.AF_issuePanelStateRead);
		_panelStateLoading = (LinearLayout) findViewById(R.id.AF_issuePanelLoading);

		_buyButton = (TextView) findViewById(R.id.AF_issueBuyButton);
		_downloadButton = (TextView) findViewById(R.id.AF_issueDownloadButton);
		_readButton = (TextView) findViewById(R.id.AF_issueReadButton);
		_cancelDownloadButton = (TextView) findViewById(R.id.AF_issueCancelDownloadButton);
		_deleteButton = (TextView) findViewById(R.id.AF_issueDeleteContentButton);

		_downloadProgressView = (ProgressBar) findViewById(R.id.AF_issueDownloadProgressBar);
		_extractionProgressView = (ProgressBar) findViewById(R.id.AF_issueExtractionProgressBar);
        _dualProgressView = (ProgressBar) findViewById(R.id.AF_issueDualProgressBar);
        _priceTextView = (TextView) findViewById(R.id.AF_issuePriceTextView);
	}

	public int getXMLLayoutId(){
		// -1 selects the components built in code; a subclass returns a layout resource ID to
		// build by inflation instead.
		return -1;
	}

	public void updateUI(){

        // MULTIPLY tints each bar's progress drawable with the issue text color; each bar and its
        // drawable are checked because either build path can leave them missing.
        int overlayColor = getContext().getResources().getColor(R.color.afdptek_public_text_issue);

        if(_downloadProgressView != null && _downloadProgressView.getProgressDrawable() != null){
            _downloadProgressView.getProgressDrawable().setColorFilter(overlayColor, PorterDuff.Mode.MULTIPLY);
        }

        if(_extractionProgressView != null && _extractionProgressView.getProgressDrawable() != null){
            _extractionProgressView.getProgressDrawable().setColorFilter(overlayColor, PorterDuff.Mode.MULTIPLY);
        }

        if(_dualProgressView != null && _dualProgressView.getProgressDrawable()!= null){
            _dualProgressView.getProgressDrawable().setColorFilter(overlayColor, PorterDuff.Mode.MULTIPLY);
        }
	}

	public void updateModel(IssueKiosk issue) {

		boolean online = Internet.checkInternetConnection(getContext());
		// Only MEDIA_MOUNTED counts, so read-only or removed storage disables read, delete and
		// download.
		boolean sdCardAccess = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		resetPanelVisibility();

		// Both branches below call resetPanelVisibility again, which hides this loading panel
		// before the method returns.
		if(_panelStateLoading != null){
			_panelStateLoading.setVisibility(View.VISIBLE);
		}

		// Update Buy button
		if(_buyButton != null && issue != null){
			// Buy is enabled only when no purchase is in progress and the device is online.
			_buyButton.setEnabled(!issue.isBuying() && online);
		}

		// A product with a non-empty SKU gets the buy label; no product or an empty SKU gets the
		// obtain label.
		if (issue.getProduct() != null && !StringUtils.isNullOrEmpty(issue.getProduct().getSku())){
			_buyButton.setText(com.ralvavan.stats.R.string.buy);
		} else {
			_buyButton.setText(com.ralvavan.stats.R.string.obtain);
		}

		// Update price
        if(_priceTextView != null && issue.getProduct() != null){
            // The formatted price comes from KioskKitProductController; an issue with no product
            // shows the free label instead.
            String value = KioskKitProductController.getInstance().getFormatedPriceForProduct(getContext(), issue.getProduct());
            _priceTextView.setText(value);
        }else if (_priceTextView != null){
            _priceTextView.setText(com.ralvavan.stats.R.string.free);
        }

		// Check download state
		if (issue.isDownloadStarted()) {
			// Hides every panel and calls setEnabled(true), which undoes the buy-button state set
			// above, so the branches below set it again where they need it.
			resetPanelVisibility();
			if (_panelStateCancelDL != null)
				_panelStateCancelDL.setVisibility(View.VISIBLE);

			if (issue.isDownloadCancelling()) {
				// A cancelling download disables the panel with its cancel, buy, download and read
				// buttons until a later updateModel resets them.
				this.setEnabled(false);
			} 
		} 
		else {
			resetPanelVisibility();

			// An issue that is not acquired shows only the buy panel, whatever the storage state.
			if (!issue.isAcquired()) {
				if (_panelStateBuy != null) {
					// Re-applies the buy rule because the reset above re-enabled the button.
					_buyButton.setEnabled(!(issue.isBuying()) && online);
					_panelStateBuy.setVisibility(View.VISIBLE);
				}
			} else {
				// Whether the content is already downloaded decides between the read panel and the
				// download panel.
				if (KioskController.isIssueDownloaded(issue)) {

					if(_readButton != null){
						// Read and delete both need mounted storage and no delete in progress.
						_readButton.setEnabled(!issue.isDeleting() && sdCardAccess);
					}

					if(_deleteButton != null){
						_deleteButton.setEnabled(!issue.isDeleting() && sdCardAccess);
					}
					if (_panelStateRead != null)
						_panelStateRead.setVisibility(View.VISIBLE);
				} else {
					if(_downloadButton != null){
						// This branch runs only when no download has started, so the rule reduces
						// to online and storage mounted; offline, for example, leaves the download
						// panel visible with its button disabled.
						_downloadButton.setEnabled(!issue.isDownloadStarted() && online && sdCardAccess);
					}

					if (_panelStateDownload != null)
						_panelStateDownload.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The delete button is not included, so it keeps whatever updateModel last set.
		super.setEnabled(enabled);

		if (_cancelDownloadButton != null)
			_cancelDownloadButton.setEnabled(enabled);

		if (_buyButton != null)
			_buyButton.setEnabled(enabled);

		if (_downloadButton != null)
			_downloadButton.setEnabled(enabled);

		if (_readButton != null)
			_readButton.setEnabled(enabled);
	}

	/**
	 * Set all components in the panel as invisible. 
	 */
	protected void resetPanelVisibility(){

		if(_panelStateLoading != null){
			_panelStateLoading.setVisibility(View.GONE);
		}

		if(_panelStateBuy != null){
			_panelStateBuy.setVisibility(View.GONE);
		}
		if(_panelStateDownload != null){
			_panelStateDownload.setVisibility(View.GONE);
		}
		if(_panelStateCancelDL != null){
			_panelStateCancelDL.setVisibility(View.GONE);
		}
		if(_panelStateRead != null){
			_panelStateRead.setVisibility(View.GONE);
		}
		// Because of this call, every updateModel starts with cancel, buy, download and read
		// enabled, so any disabling must come after a reset.
		setEnabled(true);
	}
}
