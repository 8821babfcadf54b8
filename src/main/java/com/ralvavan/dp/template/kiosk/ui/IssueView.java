package com.ralvavan.dp.template.kiosk.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.template.kiosk.model.IssueKiosk;
import com.ralvavan.utils.widgets.FitBottomImageView;
import com.ruizimag.ruizi2013.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Issue view is the internal view to display an {@link IssueKiosk}.
 * Issue View can display a cover, a title,
 * a synopsis and buttons (buy, download, read, cancel, delete)
 * 
 */
public abstract class IssueView extends FrameLayout implements View.OnClickListener {
    
	/**
	 * Both alpha values are 1.0, so the dual bar looks the same whichever branch sets it.
	 */
	private static final float VIEW_ENABLE_ALPHA = 1.0f;
    private static final float VIEW_DISABLE_ALPHA = 1.0f;
    
	
	
	// Date
	private SimpleDateFormat _dateFormat;
	private StringBuilder _dateBuilder;
	
	// Display
	protected String _displaySetting;
	
	// Models
	protected IssueKiosk _issue;
	
	// Components
	protected TextView _titleView;
	protected TextView _dateView;
	protected FitBottomImageView _coverView;
	protected TextView _synopsisView;
	protected IssueActionPanelView _panelView;
	protected ProgressBar _downloadProgressView;
	protected ProgressBar _extractionProgressView;
	
	protected ProgressBar _dualProgressView;
	
	
	private IssueActionListener _issueActionListener;
		
	/**
	 * Create a new View instance of type IssueView.
	 * The layout to inflate is given by {@link #getXMLLayoutId()}:
	 *     <br/>- <strong>If it is &lt;= 0</strong>, the needed view components will be created by hand
	 *     and no XML layout file will be inflated.
	 * <br/>- <strong>If it is > 0</strong>, the view is inflated from that XML layout.
	 * 
	 * @param context Current context
	 */
	public IssueView(Context context){
		super(context);
				
		// Called from the constructor, so the subclass override runs before the subclass's fields
		// are initialised.
		int layoutId = getXMLLayoutId();
		
		init();
		
		buildUI(layoutId);
		
		linkViewsToIds();
		
		updateUI();
		
		
		// Relinks after updateUI; the listener lookup below relies on the panel's children being
		// attached by now.
		linkViewsToIds();
		
		setClickActionsListeners();
	}

	private void init(){
		
		// Initialize date Format parser
		_displaySetting = getResources().getString(R.string.afdptek_public_issue_text_display);
		String datePattern = getResources().getString(R.string.afdptek_public_issue_date_format);
		_dateFormat = new SimpleDateFormat(datePattern);
		_dateBuilder = new StringBuilder();
	}
	
	
	private void buildUI(int layoutId){
		// Build view using XML or create it by hand
		if (layoutId > 0){
			buildViewComponentsFromXML(layoutId);
		}
		else{
			buildViewComponentsFromScratch();
		}
	}
	
	
	/**
	 * Create the view components according to the XML file
	 */
	private void buildViewComponentsFromXML(
			int layoutId) {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		mInflater.inflate(layoutId, this);
		linkViewsToIds();
	}

	/**
	 * Create the view components by hand.
	 * <i>Note : </i> all layout will be created
	 */
	private void buildViewComponentsFromScratch() {
		// Init view and id
		_titleView = new TextView(getContext());
		_titleView.setId(R.id.AF_issueTitle);
		_titleView.setGravity(Gravity.CENTER);
		_dateView = new TextView(getContext());
		// The date view gets the title ID, so linkViewsToIds, which looks up AF_issueDate, finds
		// no date view here.
		_dateView.setId(R.id.AF_issueTitle);
		_dateView.setGravity(Gravity.CENTER);
		// // Front
		_coverView = new FitBottomImageView(getContext());
		_coverView.setId(R.id.AF_issueCover);
	
	    // PanelView
		_panelView = new IssueActionPanelView(getContext());
		_panelView.setId(R.id.AF_issueButtonsPanelView);
	}	

	/** 
	 * Link the views with their associated Id.
	 */
	protected void linkViewsToIds(){
		_titleView = (TextView) findViewById(R.id.AF_issueTitle);
		_dateView = (TextView) findViewById(R.id.AF_issueDate);
		_coverView = (FitBottomImageView) findViewById(R.id.AF_issueCover);
        _synopsisView = (TextView) findViewById(R.id.AF_issueSynopsis);
		
	    // PanelView
		_panelView = (IssueActionPanelView) findViewById(R.id.AF_issueButtonsPanelView);
		_downloadProgressView = (ProgressBar) findViewById(R.id.AF_issueDownloadProgressBar);
		_extractionProgressView = (ProgressBar) findViewById(R.id.AF_issueExtractionProgressBar);
		_dualProgressView = (ProgressBar) findViewById(R.id.AF_issueDualProgressBar);
		
	}
	
    protected void setClickActionsListeners() {
    	// Set click listener to buttons and link it to the Abstract button clicked
    	
    	// Get buttons
    	View buyButton = findViewById(R.id.AF_issueBuyButton);
    	View downloadButton = findViewById(R.id.AF_issueDownloadButton);
    	View readButton = findViewById(R.id.AF_issueReadButton);
    	View cancelDownloadButton = findViewById(R.id.AF_issueCancelDownloadButton);
    	View deleteContentButton =  findViewById(R.id.AF_issueDeleteContentButton);
    	
    	// Set listener
    	if (buyButton != null){
    		buyButton.setOnClickListener(this);
    	}
    	
    	if (downloadButton != null){
    		downloadButton.setOnClickListener(this);
    	}
    	
    	if (readButton != null){
    		readButton.setOnClickListener(this);
    	}
    	
    	if (cancelDownloadButton != null){
    		cancelDownloadButton.setOnClickListener(this);
    	}
    	
    	if (deleteContentButton != null){
    		deleteContentButton.setOnClickListener(this);
    	}
    	
    	
    	// The whole view listens too; clicks on anything that is not a known button go to
    	// onBackgroundClicked.
    	setOnClickListener(this);
    }
	
	protected abstract Point getCoverSize();

	public void updateUI(){
		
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
	
	
	/**
	 * Called before any display to store the model corresponding
	 * to the view.
	 * Update the view to display the model correctly
	 * @param issue the model
	 */
	public void updateModel(IssueKiosk issue){
		_issue = issue;
		// Update data

        if(_titleView != null){
            _titleView.setText(_issue.getName());
        }
        
        if(_dateView != null){
            _dateView.setText(getFormatedDate());
        }
        
        // image
        Point coverSize = getCoverSize();
		// Checked before getCoverURL, because that call adds the identifier; this tells the cover
		// view whether the URL is new.
		String coverIdentifier = CoverManager.getInstance(getContext()).getCoverID(_issue, coverSize);
		boolean coverUpdated = false;
		if(!CoverManager.getInstance(getContext()).containsCoverURL(coverIdentifier)){
			coverUpdated = true;
		}
        String coverUrl = CoverManager.getInstance(getContext()).getCoverURL(_issue, coverSize, coverIdentifier);

        if(_coverView != null){
            _coverView.setUrl(coverUrl, coverIdentifier, coverUpdated);
        }

        // synopsis
        if(_synopsisView != null){
            _synopsisView.setText(_issue.getDescription());
        }

        if(_panelView != null){
        	_panelView.updateModel(issue);
        }

        if(_downloadProgressView != null){
        	_downloadProgressView.setMax(100);		
		    _downloadProgressView.setProgress(issue.getDownloadProgress());			
		    // A progress of -1 means unknown and switches the bar to indeterminate.
		    _downloadProgressView.setIndeterminate(issue.getDownloadProgress() == -1);			
		}

		if(_extractionProgressView != null){
			_extractionProgressView.setMax(100);		
			_extractionProgressView.setProgress(issue.getExtractProgress());		
			_extractionProgressView.setIndeterminate(issue.getExtractProgress() == -1);			
		}
		
		// Taps are ignored while a cancel is in progress.
		setClickable(!issue.isDownloadCancelling());

        if(_dualProgressView != null){

			if(issue.isDownloadStarted()){
				_dualProgressView.setVisibility(View.VISIBLE);

				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					if(issue.isDownloading() || issue.isExtracting())
						_dualProgressView.setAlpha(VIEW_ENABLE_ALPHA);
					else
						_dualProgressView.setAlpha(VIEW_ENABLE_ALPHA);
				}
			} else{
				_dualProgressView.setVisibility(View.INVISIBLE);
			}

			// The dual bar covers download (0-100) plus extraction (0-100), for a range of 0-200.
			// For example, download done at 100 with extraction at 40 gives 140.
			_dualProgressView.setMax(200);
			int total = issue.getDownloadProgress();
			// Unknown download with no extraction yet counts download as 100 and shows an
			// indeterminate bar.
			if(total == -1 && issue.getExtractProgress() <= 0){
				total = 100;
				_dualProgressView.setIndeterminate(true);
			} else {
				_dualProgressView.setIndeterminate(false);
			}
			_dualProgressView.setProgress( issue.getExtractProgress() + total );
		}
	}

	/**
	 * Build the date in well format
	 * @return the formatted Date
	 */
	protected String getFormatedDate(){
		Date publicationDate = _issue.getPublicationDate();
		_dateBuilder.setLength(0);
		// Capitalises the first letter of the formatted date, for example "mars 2013" becomes
		// "Mars 2013". Empty output is left unchanged.
		_dateBuilder.append(_dateFormat.format(publicationDate));
		
		if(_dateBuilder.length() > 0){
			String dateTruncated = _dateBuilder.toString();
			_dateBuilder.setLength(0);
			_dateBuilder.append(dateTruncated.substring(0, 1).toUpperCase());
			_dateBuilder.append(dateTruncated.substring(1, dateTruncated.length()));
		}
		
		return _dateBuilder.toString();
	}
	
	/**
	 * Returns the current issue referenced by the view
	 * @return the current model issue
	 */
	public IssueKiosk getIssue(){
		return _issue;
	}
	
    /**
     * Get the issue button listener
     * @return the issue button listener
     */
    public IssueActionListener getIssueActionListener() {
        return _issueActionListener;
    }

    /**
     * Set the issue button listener to be notified when issue buttons are clicked
     */
    public void setIssueActionListener(IssueActionListener issueActionListener) {
        _issueActionListener = issueActionListener;
    }
    
    @Override
    public void onClick(View v) {
    	// Fails with a null pointer if no listener has been set.
    	if(v.getId() == R.id.AF_issueBuyButton){
    		_issueActionListener.onBuyButtonClicked(_panelView, _issue);
    	}
    	else if(v.getId() == R.id.AF_issueReadButton){
    		_issueActionListener.onReadButtonClicked(_panelView, _issue);
    	}
    	else if(v.getId() == R.id.AF_issueDownloadButton){
    		_issueActionListener.onDownloadButtonClicked(_panelView, _issue);
    	}
    	else if(v.getId() == R.id.AF_issueCancelDownloadButton){
    		_issueActionListener.onDownloadCancelButtonClicked(_panelView, _issue);
    	}
    	else if(v.getId() == R.id.AF_issueDeleteContentButton){
    		_issueActionListener.onDeleteButtonClicked(_panelView, _issue);
    	}
    	else{
            _issueActionListener.onBackgroundClicked(this, _issue);
    	}
    }

	public interface IssueActionListener {
		public void onBuyButtonClicked(View view, IssueKiosk issue);
		public void onReadButtonClicked(View view, IssueKiosk issue);
		public void onDownloadButtonClicked(View view, IssueKiosk issue);
		public void onDownloadCancelButtonClicked(View view, IssueKiosk issue);
		public void onDeleteButtonClicked(View view, IssueKiosk issue);
		
        public void onBackgroundClicked(View view, IssueKiosk issue);
	}
	
	// Methods to implement
    /**
     * Get the XML layout file ID to use to create the view.
     * Override this method to create the view from the XML file.
     * @return the XML layout file ID
     */
    public abstract int getXMLLayoutId();
}
