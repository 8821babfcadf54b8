/*
 * Adapts the shared issue action panel for grid cells: after the parent builds the panel, it drops
 * the price view when prices cannot be fetched and drops its reference to the loading state. On
 * phones it gives the delete and read buttons equal weight. When panel visibility is reset, it
 * also hides the cancel-download panel.
 */
package com.ralvavan.dp.template.kiosk.ui.gridview;

import android.content.Context;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.template.kiosk.ui.IssueActionPanelView;
import com.ralvavan.utils.DeviceUtils;

public class GridIssueActionPanelView extends IssueActionPanelView {

    public GridIssueActionPanelView(Context context) {
        super(context);
    }

    public GridIssueActionPanelView(Context context, int sampleIssuePanelview) {
        super(context, sampleIssuePanelview);
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // Remove the price view when prices cannot be retrieved
        if (!KioskKitController.getInstance(getContext()).canRetrievePrices()) {
            // The view is removed from the layout and its reference cleared, so it is gone for the
            // rest of this panel's life.
            removeView(_priceTextView);
            _priceTextView = null;
        }
        _panelStateLoading = null;

        if (DeviceUtils.getDeviceType(getContext()) == DeviceUtils.DeviceType.PHONE) {
            // The casts assume the parent layout gave these buttons LinearLayout parameters. With
            // weight 1 each, the two buttons share the row's spare width equally.
            LinearLayout.LayoutParams deleteParams = (LinearLayout.LayoutParams) _deleteButton.getLayoutParams();
            deleteParams.weight = 1;
            _deleteButton.setLayoutParams(deleteParams);

            LinearLayout.LayoutParams readParams = (LinearLayout.LayoutParams) _readButton.getLayoutParams();
            readParams.weight = 1;
            _readButton.setLayoutParams(readParams);
        }
    }

    @Override
    protected void resetPanelVisibility() {
        super.resetPanelVisibility();

        // INVISIBLE hides the cancel panel but keeps its space, so the panel height stays the same
        // across states.
        if (_panelStateCancelDL != null)
            _panelStateCancelDL.setVisibility(INVISIBLE);
    }
}
