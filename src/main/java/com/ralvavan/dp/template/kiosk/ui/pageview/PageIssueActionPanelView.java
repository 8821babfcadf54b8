/*
 * Adapts the shared issue action panel for the paged cell: left-aligns the buy, download and read
 * states, centers cancel-download, drops the price text when prices can't be retrieved and removes
 * its own progress bar so the cell's bar can be injected.
 */
package com.ralvavan.dp.template.kiosk.ui.pageview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.template.kiosk.ui.IssueActionPanelView;
import com.ralvavan.utils.DeviceUtils;

public class PageIssueActionPanelView extends IssueActionPanelView {

    public PageIssueActionPanelView(Context context) {
        super(context);
    }

    
    public PageIssueActionPanelView(Context context, int sampleIssuePanelview) {
        super(context, sampleIssuePanelview);
    }

    
    @Override
    public void updateUI() {

        super.updateUI();

        _panelStateBuy.setGravity(Gravity.LEFT);
        _panelStateDownload.setGravity(Gravity.LEFT);
        _panelStateRead.setGravity(Gravity.LEFT);
        
        _panelStateCancelDL.setGravity(Gravity.CENTER);
        
        if(!KioskKitController.getInstance(getContext()).canRetrievePrices()){
            
            // The view is both removed and nulled, so later code must handle a null
            // _priceTextView.
            removeView(_priceTextView);
            
            _priceTextView = null;
        }
        
        // This runs on every updateUI, so setDualProgressBar must be called after it, as
        // IssuePageCellView does, or the injected bar is cleared.
        _panelStateCancelDL.removeView(_dualProgressView);
        
        _dualProgressView = null;
        
        // On phones delete and read get weight 1 each and split the row evenly; the casts require
        // both buttons to sit in a LinearLayout.
        if (DeviceUtils.getDeviceType(getContext()) == DeviceUtils.DeviceType.PHONE) {
            LinearLayout.LayoutParams deleteParams = (LinearLayout.LayoutParams) _deleteButton.getLayoutParams();
            deleteParams.weight = 1;
            _deleteButton.setLayoutParams(deleteParams);

            LinearLayout.LayoutParams readParams = (LinearLayout.LayoutParams) _readButton.getLayoutParams();
            readParams.weight = 1;
            _readButton.setLayoutParams(readParams);
        }
    }

    /**
     * Stores the cell's bar without adding it to this panel; the cell places it in its own layout.
     */
    public void setDualProgressBar(ProgressBar dualProgressBar) {
        _dualProgressView = dualProgressBar;
    }



    public void adjustLayout(int orientation){

    }
}
