/*
 * Lays out one issue cell of a paged kiosk in code: a cover image, a horizontal progress bar,
 * title, date and price texts and an action panel, all inside a RelativeLayout. Cover size,
 * padding and text sizes live in static fields that computeSizes derives from the display size,
 * the device type and the cover-orientation string resource, so every cell shares one set of
 * values. updateUI builds the view tree and calls adjustLayout, which sets the RelativeLayout
 * rules for landscape or portrait; onConfigurationChanged and updateModel run that layout again.
 * The cell creates the progress bar itself and hands it to the action panel, which discards its
 * own.
 */
package com.ralvavan.dp.template.kiosk.ui.pageview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.KioskKitProductController;
import com.ralvavan.dp.template.kiosk.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.ui.CoverManager;
import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.v4.IPageItem;
import com.ralvavan.utils.widgets.FitBottomImageView;
import com.ruizimag.ruizi2013.R;

public class IssuePageCellView extends IssueView implements IPageItem<IssueKiosk>{

    /**
     * Static defaults that computeSizes overwrites before any cell lays itself out; coverWidth,
     * coverHeight and progressBarSize are pixels, contenerPadding is dips and the text sizes are
     * scaled pixels as TextView.setTextSize takes them.
     */
    private static int coverWidth = 600;
    private static int contenerPadding = 50;
    private static int titleSize = 24;
    /**
     * Kept one below titleSize; computeSizes resets it at its end because the branches only change
     * titleSize.
     */
    private static int dateSize = titleSize - 1;
    private static int priceSize = 20;

    private static int coverHeight = 750;
    private static int progressBarSize = 300;

    private RelativeLayout _container;
    /**
     * Anchor view with id 42: in landscape it is a thin horizontally centered strip with the cover
     * to its left and the texts and panel to its right, and in portrait it collapses to 0x0.
     */
    private View _centeredView;
    private TextView _priceView;

    /**
     * 15 dips converted to pixels once, then reused for margins and for the edge allowance in
     * getCoverSize.
     */
    private int _dips15;

    /**
     * Constructor.
     * @param context
     */
    public IssuePageCellView(Context context) {
        super(context);

        // Sizes are computed before any child exists so that updateUI reads values for the current
        // orientation.
        computeSizes(context, getContext().getResources().getConfiguration().orientation);

        _dips15 = Pixels.convertDipsToPixels(getContext(), 15);
        // updateUI creates this anchor again with the same id; only the later one is added to the
        // container.
        _centeredView = new View(getContext());
        _centeredView.setId(42);
    }

    /**
     * Picks one of four branches from the cover orientation string and the screen orientation,
     * sets phone defaults, overrides them on other device types, derives the second cover side
     * from a fixed ratio, and shrinks the cover and text sizes when that side exceeds the limit
     * held in square.
     */
    public static void computeSizes(Context c, int orientation) {

        int width = DeviceUtils.getDisplaySize(c).x;
        int height = DeviceUtils.getDisplaySize(c).y;

        // Compared without case; any value other than "vertical" takes the horizontal-cover
        // branch.
        if (c.getResources().getString(R.string.afdptek_public_cover_orientation).equalsIgnoreCase("vertical")) {

            int square = 0;

            // Example on a 1920x1080 phone: coverHeight 1060, square 940, coverWidth
            // (int)(1060*0.65) = 689; 940 is not below 689 so no cap, and progressBarSize =
            // (int)(689*0.66) = 454.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // Vertical Cover - LandScape

                // Cover Height
                coverHeight = height - 20;

                // Cover Width
                square = (width / 2) - 20;
                contenerPadding = 10;
                titleSize = 18;
                priceSize = 16;
                // Non-phones use a fixed 600 px height, so the ratio below gives a 390 px wide
                // cover.
                if (DeviceUtils.getDeviceType(c) != DeviceUtils.DeviceType.PHONE) {
                    coverHeight = 600;
                    contenerPadding = 50;
                    titleSize = 24;
                    priceSize = 20;
                }

                coverWidth = (int) (coverHeight * 0.65f);

                // Cap when half the screen width is narrower than the cover: width becomes square,
                // height is rebuilt at 1.45 times it and the texts shrink to 16 and 14.
                if (square < coverWidth) {
                    titleSize = 16;
                    priceSize = 14;

                    coverWidth = square;
                    coverHeight = (int) (coverWidth * 1.45f);
                }

                progressBarSize = (int) (coverWidth * 0.66f);

            } else { // Portrait

                // Vertical Cover - Portrait

                // Cover Width
                coverWidth = width - 20;

                // Cover Height
                square = height - Pixels.convertDipsToPixels(c, 300);

                // Phone defaults; square was computed from the height minus 300 dips before this
                // point, so the non-phone override does not change it.
                contenerPadding = 10;
                titleSize = 18;
                priceSize = 16;
                if (DeviceUtils.getDeviceType(c) != DeviceUtils.DeviceType.PHONE) {
                    coverWidth = 600;
                    contenerPadding = 50;
                    titleSize = 24;
                    priceSize = 20;
                }

                // Example on a 1080x1920 phone at 3x density: coverWidth 1060, square 1920-900 =
                // 1020, coverHeight (int)(1060*1.45) = 1537, which exceeds 1020, so the cap below
                // applies.
                coverHeight = (int) (coverWidth * 1.45d);

                // Continuing that example: coverHeight 1020, coverWidth (int)(1020*0.7) = 714,
                // progressBarSize (int)(714*0.66) = 471.
                if (square < coverHeight) {
                    titleSize = 16;
                    priceSize = 14;

                    coverHeight = square;
                    coverWidth = (int) (coverHeight * 0.7f);
                }

                progressBarSize = (int) (coverWidth * 0.66f);
            }
        } else {

            int square = 0;

            // Horizontal covers are wider than tall, so the height derives from the width at 0.7.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // Horizontal Cover - Landscape

                // Cover Width
                coverWidth = (int) (width * 0.6f);

                // Cover Height limit
                square = height - 20;
                contenerPadding = 10;
                titleSize = 18;
                priceSize = 16;
                if (DeviceUtils.getDeviceType(c) != DeviceUtils.DeviceType.PHONE) {
                    contenerPadding = 50;
                    titleSize = 24;
                    priceSize = 20;
                }

                // Example on a 1920x1080 screen: coverWidth 1152, square 1060, coverHeight
                // (int)(1152*0.7) = 806, no cap, progressBarSize 576.
                coverHeight = (int) (coverWidth * 0.7f);

                if (square < coverHeight) {
                    titleSize = 16;
                    priceSize = 14;

                    coverHeight = square;
                    // Here the width is rebuilt from the capped height.
                    coverWidth = (int) (coverHeight * 1.45f);
                }

                // Half the cover width here rather than the 0.66 used by the other three branches.
                progressBarSize = coverWidth / 2;

            } else { // Portrait

                // Horizontal Cover - Portrait

                // Cover Width
                coverWidth = width - 20;

                // Cover Height
                square = coverWidth;

                // square holds the phone width minus 20, taken before a non-phone override sets
                // coverWidth to 600.
                contenerPadding = 10;
                titleSize = 18;
                priceSize = 16;
                if (DeviceUtils.getDeviceType(c) != DeviceUtils.DeviceType.PHONE) {
                    coverWidth = 600;
                    contenerPadding = 50;
                    titleSize = 24;
                    priceSize = 20;
                }

                // On a non-phone the 600 px width gives (int)(600*1.45) = 870; with a 1200 px wide
                // screen square is 1180 and no cap applies.
                coverHeight = (int) (coverWidth * 1.45d);

                if (square < coverHeight) {
                    titleSize = 16;
                    priceSize = 14;

                    // Example on a 1080 px wide phone: square 1060, coverHeight 1537 exceeds it,
                    // so coverHeight becomes 1060 and coverWidth (int)(1060*1.3) = 1378.
                    coverHeight = square;
                    coverWidth = (int) (coverHeight * 1.3d);
                }

                progressBarSize = (int) (coverWidth * 0.66f);
            }
        }

        dateSize = titleSize - 1;
    }

    @Override
    protected void setClickActionsListeners() {
        super.setClickActionsListeners();

        // Removes any click listener on the cell itself after the base class registers its
        // actions.
        setOnClickListener(null);
    }

    @Override
    public int getXMLLayoutId() {
        // Returns -1 instead of a layout resource; the view tree is built in code in updateUI.
        return -1;
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // Each call creates a new container with new children and appends it to this view.
        _container = new RelativeLayout(getContext());
        _container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _container.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        
        // Padding
        int padding = Pixels.convertDipsToPixels(getContext(), contenerPadding);
        // No top padding, so the cell content starts at the top edge of the container.
        _container.setPadding(padding, 0, padding, padding);

        _centeredView = new View(getContext());
        _centeredView.setId(42);

        // Image
        _coverView = new FitBottomImageView(getContext());
        _coverView.setDefaultImageResource(R.drawable.pb_wait);
        // Covers are drawn through the shadow processor from CoverManager; pb_wait shows until an
        // image is set.
        _coverView.setImageProcessor(CoverManager.buildShadowImageProcessor(getContext()));

        // Dual Progress View
        _dualProgressView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        _dualProgressView.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.afdptek_issues_item_progressbar_color));
        _dualProgressView.setIndeterminate(false);
        _dualProgressView.setVisibility(View.INVISIBLE);

        // Title
        _titleView = new TextView(getContext());
        _titleView.setTypeface(Typeface.DEFAULT_BOLD);
        _titleView.setTextColor(getContext().getResources().getColor(R.color.afdptek_public_text_issue));
        _titleView.setTextSize(titleSize);

        // Date
        _dateView = new TextView(getContext());
        _dateView.setTypeface(Typeface.DEFAULT_BOLD);
        _dateView.setTextColor(getContext().getResources().getColor(R.color.afdptek_public_text_issue));
        _dateView.setTextSize(dateSize);

        // Price
        _priceView = new TextView(getContext());
        _priceView.setTextSize(priceSize);
        _priceView.setTextColor(getContext().getResources().getColor(R.color.afdptek_public_text_issue));
        // Price starts GONE; the landscape rules give it the same position as the date.
        _priceView.setVisibility(View.GONE);

        // Panel
        _panelView = new PageIssueActionPanelView(getContext(), R.layout.issue_panelview);
        // The panel's own updateUI must run before setDualProgressBar, because that updateUI
        // clears the panel's progress bar reference.
        _panelView.updateUI();
        ((PageIssueActionPanelView)_panelView).setDualProgressBar(_dualProgressView);
        
        // Ids are assigned before adjustLayout because its RelativeLayout rules name siblings by
        // id.
        _titleView.setId(R.id.AF_issueTitle);
        _dateView.setId(R.id.AF_issueDate);
        _priceView.setId(R.id.AF_issuePriceTextView);
        _coverView.setId(R.id.AF_issueCover);
        _panelView.setId(R.id.AF_issueButtonsPanelView);
        _dualProgressView.setId(R.id.AF_issueDualProgressBar);

        // The issue text color also tints each progress drawable that exists, through a MULTIPLY
        // color filter.
        final int issuesTitleItemColor = getContext().getResources().getColor(R.color.afdptek_public_text_issue);

        // Progress filter color
        if (_downloadProgressView != null && _downloadProgressView.getProgressDrawable() != null) {
            _downloadProgressView.getProgressDrawable().setColorFilter(issuesTitleItemColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        // Progress filter color
        if (_extractionProgressView != null && _extractionProgressView.getProgressDrawable() != null) {
            _extractionProgressView.getProgressDrawable().setColorFilter(issuesTitleItemColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        // Progress filter color
        if (_dualProgressView != null && _dualProgressView.getProgressDrawable() != null) {
            _dualProgressView.getProgressDrawable().setColorFilter(issuesTitleItemColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        // Layout params are set before the children are added, so each view joins the container
        // with its final rules.
        adjustLayout(getResources().getConfiguration().orientation);

        _container.addView(_centeredView);
        _container.addView(_coverView);
        _container.addView(_dualProgressView);
        _container.addView(_titleView);
        _container.addView(_dateView);
        _container.addView(_priceView);
        _container.addView(_panelView);

        // Moves the anchor to the end of the child order so it draws above the cover.
        _container.bringChildToFront(_centeredView);

        addView(_container);
    }

    /**
     * Change layout when update or orientation change.
     * @param orientation
     */
    private void adjustLayout(int orientation) {

        // The cover orientation setting is read but does not change the layout
        getContext().getResources().getString(R.string.afdptek_public_cover_orientation).equalsIgnoreCase("vertical");

        // Landscape: the cover sits left of the anchor and aligns to the bottom; the panel,
        // progress bar, price, date and title stack upward on the right.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // LANDSCAPE

            // Container
            _container.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // Centered View
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(1, 50);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            _centeredView.setLayoutParams(rlp);

            // Cover
            android.widget.RelativeLayout.LayoutParams coverViewLayoutParams = new android.widget.RelativeLayout.LayoutParams(coverWidth, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
            coverViewLayoutParams.setMargins(_dips15, 0, 0, _dips15);
            coverViewLayoutParams.addRule(RelativeLayout.LEFT_OF, _centeredView.getId());
            coverViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            coverViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _coverView.setLayoutParams(coverViewLayoutParams);
            _coverView.setEnableFitBottom(false);
            _coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Panel
            android.widget.RelativeLayout.LayoutParams panelViewLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            panelViewLayoutParams.setMargins(_dips15, 0, 0, 6);
            panelViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, _centeredView.getId());
            // The panel's bottom lines up with the cover's bottom, anchoring the right-hand stack.
            panelViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, _coverView.getId());
            _panelView.setLayoutParams(panelViewLayoutParams);

            // ProgressBar
            android.widget.RelativeLayout.LayoutParams progressLayoutParams = new android.widget.RelativeLayout.LayoutParams(progressBarSize, Pixels.convertDipsToPixels(getContext(), 5));
            progressLayoutParams.setMargins(_dips15 + 3, _dips15, 0, _dips15);
            // Progress bar goes above the panel, with the same 5 dips height in both orientations.
            progressLayoutParams.addRule(android.widget.RelativeLayout.ABOVE, _panelView.getId());
            progressLayoutParams.addRule(android.widget.RelativeLayout.RIGHT_OF, _centeredView.getId());
            _dualProgressView.setLayoutParams(progressLayoutParams);

            // Button Price
            android.widget.RelativeLayout.LayoutParams priceViewLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            priceViewLayoutParams.setMargins(_dips15 + 3, _dips15, 0, 0);
            // Price and date both sit directly above the progress bar.
            priceViewLayoutParams.addRule(android.widget.RelativeLayout.ABOVE, _dualProgressView.getId());
            priceViewLayoutParams.addRule(android.widget.RelativeLayout.RIGHT_OF, _centeredView.getId());
            _priceView.setLayoutParams(priceViewLayoutParams);

            // Date
            android.widget.RelativeLayout.LayoutParams dateLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            dateLayoutParams.setMargins(_dips15 + 3, 0, 0, 0);
            dateLayoutParams.addRule(android.widget.RelativeLayout.ABOVE, _dualProgressView.getId());
            dateLayoutParams.addRule(android.widget.RelativeLayout.RIGHT_OF, _centeredView.getId());
            _dateView.setLayoutParams(dateLayoutParams);

            // Title
            android.widget.RelativeLayout.LayoutParams titleLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.setMargins(_dips15 + 3, _dips15, 0, 0);
            // Title is stacked above the date, the top of the right-hand column.
            titleLayoutParams.addRule(android.widget.RelativeLayout.ABOVE, _dateView.getId());
            titleLayoutParams.addRule(android.widget.RelativeLayout.RIGHT_OF, _centeredView.getId());
            _titleView.setLayoutParams(titleLayoutParams);

        } else { // PORTRAIT

            // Container
            _container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            // Panel
            android.widget.RelativeLayout.LayoutParams panelViewLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            panelViewLayoutParams.setMargins(_dips15, _dips15, _dips15, _dips15);
            panelViewLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
            panelViewLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
            _panelView.setLayoutParams(panelViewLayoutParams);

            // Centered View
            android.widget.RelativeLayout.LayoutParams cvLayout = new android.widget.RelativeLayout.LayoutParams(0, 0);
            // The anchor is not used as a reference in portrait, so it takes no space.
            _centeredView.setLayoutParams(cvLayout);

            // ProgressBar
            android.widget.RelativeLayout.LayoutParams progressLayoutParams = new android.widget.RelativeLayout.LayoutParams(progressBarSize, Pixels.convertDipsToPixels(getContext(), 5));
            // Centered in the parent; the ABOVE rule added below fixes its vertical place.
            progressLayoutParams.addRule(android.widget.RelativeLayout.CENTER_IN_PARENT);

            // Title
            android.widget.RelativeLayout.LayoutParams titleLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.setMargins(6, _dips15, 0, 0);
            titleLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_LEFT, _coverView.getId());

            // Date
            android.widget.RelativeLayout.LayoutParams dateLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            dateLayoutParams.setMargins(6, 0, 0, 0);
            dateLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_LEFT, _coverView.getId());

            // Button Price
            android.widget.RelativeLayout.LayoutParams priceViewLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            priceViewLayoutParams.setMargins(_dips15 + 6, 0, 0, 0);

            //Détermine si on est en téléphone ou en tablette
            DeviceUtils.DeviceType type = DeviceUtils.getDeviceType(getContext());

            // On non-phones the texts hang below the progress bar, which sits above the panel.
            if (type != DeviceUtils.DeviceType.PHONE) {
                progressLayoutParams.addRule(android.widget.RelativeLayout.ABOVE, _panelView.getId());
                titleLayoutParams.addRule(android.widget.RelativeLayout.BELOW, _dualProgressView.getId());
                dateLayoutParams.addRule(android.widget.RelativeLayout.BELOW, _titleView.getId());
                priceViewLayoutParams.addRule(android.widget.RelativeLayout.BELOW, _dateView.getId());
            } else {
                // On phones the chain is built upward from the panel: price, date, title, then
                // progress bar.
                priceViewLayoutParams.addRule(android.widget.RelativeLayout.ABOVE, _panelView.getId());
                dateLayoutParams.addRule(android.widget.RelativeLayout.ABOVE, _priceView.getId());
                titleLayoutParams.addRule(android.widget.RelativeLayout.ABOVE, _dateView.getId());
                progressLayoutParams.addRule(android.widget.RelativeLayout.ABOVE, _titleView.getId());
            }

            // Params are applied only after both branches have added their device-specific rules.
            _dateView.setLayoutParams(dateLayoutParams);
            _titleView.setLayoutParams(titleLayoutParams);
            _dualProgressView.setLayoutParams(progressLayoutParams);
            _priceView.setLayoutParams(priceViewLayoutParams);

            // Cover
            android.widget.RelativeLayout.LayoutParams coverViewLayoutParams = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
            coverViewLayoutParams.setMargins(_dips15, 0, _dips15, _dips15);
            coverViewLayoutParams.addRule(android.widget.RelativeLayout.ABOVE, _dualProgressView.getId());
            _coverView.setLayoutParams(coverViewLayoutParams);
            _coverView.setEnableFitBottom(true);
        }

        ((PageIssueActionPanelView)_panelView).adjustLayout(orientation);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sizes must be recomputed before adjustLayout reads them; text sizes are set only in
        // updateUI, so they stay as they were until it runs again.
        computeSizes(getContext(), newConfig.orientation);
        
        adjustLayout(newConfig.orientation);
    }

    @Override
    public void highLightAsCurrentItem(boolean isCurrent) {

        // setAlpha exists from API 11; on older devices the current item is not dimmed or
        // highlighted.
        if (Build.VERSION.SDK_INT >= 11) {
            setAlpha(isCurrent ? 1.f : .4f);
        }
    }

    
    @Override
    public void updateModel(IssueKiosk model) {
        super.updateModel(model);

        // With a product the formatted store price is shown; without one the "free" string from
        // another resource package is used.
        if (_priceView != null && model.getProduct() != null) {
            String priceString = KioskKitProductController.getInstance().getFormatedPriceForProduct(getContext(), model.getProduct());
            _priceView.setText(priceString);
        } else if (_priceView != null) {
            _priceView.setText(com.ralvavan.stats.R.string.free);
        }

        // Relayouts after the model changes; this expects updateUI to have created the container
        // and children.
        adjustLayout(getResources().getConfiguration().orientation);
    }

    @Override
    public IssueKiosk getModel() {
        // Returns the issue stored by the base class.
        return _issue;
    }

    
    public static int computePageMargin(Context c, int orientation) {

        // Called mainly for its side effect of refreshing the shared static sizes for the given
        // orientation.
        computeSizes(c, orientation);

        int width = DeviceUtils.getDisplaySize(c).x;
        
        // The margin is always 2 times 15 dips, 60 px at 2x density, whatever the orientation.
        return Pixels.convertDipsToPixels(c, 15) * 2;
    }
    
    @Override
    protected Point getCoverSize() {
        
        // Starts from the shared computed cover size and may scale it up for the image request.
        int width = coverWidth;
        int height = coverHeight;
        
        Point displaySize = DeviceUtils.getDisplaySize(getContext());
        
        int shortestSize = Math.min(displaySize.x, displaySize.y);
        
        // Largest side that fits the shorter screen edge with 15 dips on each side.
        int imageSizeMax = shortestSize - (2 * _dips15);
        
        // Example: cover 600x870, display 1200x1920 at 2x density gives imageSizeMax 1140; width
        // becomes 1140 and height (int)(870/600*1140+0.5) = 1653, keeping the ratio.
        if(imageSizeMax > width){
            
            // Scale the cover up to the available width, keeping its ratio
            
            float scaleFactor = 1.f / width;

            width = imageSizeMax;
            height = (int) (height * scaleFactor * width + 0.5f);
        }
        
        return new Point(width, height);
    }

}
