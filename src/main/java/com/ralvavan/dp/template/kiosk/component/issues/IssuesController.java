/*
 * Connects an IssuesLayout to the shared KioskController for one section: STORE lists selling
 * issues and LIBRARY lists acquired ones. initialize sets the section and listeners, and shows a
 * spinner until the kiosk kit is initialized if it is not ready yet. After that, every content
 * change refills the layout. onResume and onPause attach and detach the content listener and the
 * connectivity and storage receivers, whose events show or hide the layout's error banners. A
 * tapped cell is sent to read, download, cancel or buy, depending on the issue state, storage and
 * connectivity.
 */
package com.ralvavan.dp.template.kiosk.component.issues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.template.kiosk.component.IComponentController;
import com.ralvavan.dp.template.kiosk.dal.KioskController;
import com.ralvavan.dp.template.kiosk.dal.SettingsManager;
import com.ralvavan.dp.template.kiosk.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridCellView;
import com.ralvavan.dp.template.kiosk.widget.ErrorView;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ruizimag.ruizi2013.R;

import java.util.List;

public class IssuesController implements IComponentController, KioskController.KioskContentListener, AdapterView.OnItemClickListener, OnKioskKitInitializedListener {

    public enum DisplayMode {
        GRID, PAGER
    }

    public interface IssueActionListener {
        void onStartReader(Issue issue);
    }

    public enum SectionType {
        STORE, LIBRARY;
    }

    private Context _context;

    private DisplayMode _displayMode;

    private SectionType _sectionType;

    private IssuesLayout _issuesLayout;

    private SettingsManager _settings;

    private KioskController _kioskController;

    private BroadcastReceiver _connectivityReceiver;
    private BroadcastReceiver _sdCardReceiver;

    private IssueActionListener _issueActionListener;

    /**
     * Takes the Context from the layout, starts in GRID mode, and gets the shared settings and
     * kiosk singletons; nothing is displayed until initialize is called.
     */
    public IssuesController(IssuesLayout issuesLayout) {

        _issuesLayout = issuesLayout;
        _context = _issuesLayout.getContext();
        _displayMode = DisplayMode.GRID;
        _settings = SettingsManager.getInstance(_context);
        _kioskController = KioskController.getInstance(_context);
    }

    /**
     * Must run before content is shown, because getContentForTab depends on the section set here.
     */
    public void initialize(SectionType sectionType, IssueActionListener issueActionListener, KioskController.KioskDialogListener kioskDialogListener) {
        _sectionType = sectionType;
        _issueActionListener = issueActionListener;
        _kioskController.setKioskDialogListener(kioskDialogListener);

        // If the kit is not ready, content is filled later by onKioskKitInitialized, which also
        // removes the spinner.
        if (!_kioskController.isInitialized()) {
            _kioskController.setOnKiosKitInitializedListener(this);
            _issuesLayout.showSpinner();
        } else {
            onKioskContentChanged();
        }
    }

    @Override
    public void onResume() {
        // Re-attaches this controller as the content listener that onPause cleared, and rebinds
        // kiosk resources and tasks.
        _kioskController.setKioskContentListener(this);
        _kioskController.resetBuyingStates();
        _kioskController.bindResources();
        _kioskController.bindAllTasks();

        final boolean isInternetAvailable = Internet.checkInternetConnection(_context);
        final boolean isSDCardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // display the ErrorView without animation
        _issuesLayout.setAnimationErrorView(false);
        onSDCardAvailable(isSDCardAvailable, false);
        onConnectivityAvailable(isInternetAvailable, false);
        _issuesLayout.setAnimationErrorView(true);

        registerBroadcastReceivers();
    }

    @Override
    public void onStart() {
        // Asks the kiosk for fresh issues; results arrive through onKioskContentChanged once
        // onResume has set the listener.
        _kioskController.updateIssues();
    }

    @Override
    public void onPause() {
        _kioskController.setKioskContentListener(null);
        _kioskController.removeListeners();
        // Settings are saved on every pause, and the receivers are released so none stay
        // registered while the host is in the background.
        _settings.save(_context);
        unregisterBroadcastReceivers();
    }

    private List<? extends Issue> getContentForTab() {

        List<IssueKiosk> result;

        // Any section other than LIBRARY, including a null section before initialize, shows the
        // selling issues.
        if (_sectionType == SectionType.LIBRARY) {
            result = _kioskController.getAcquiredIssues();
        } else {
            result = _kioskController.getSellingIssues();
        }

        return result;
    }

    // ###########################################################
    // ######## Implements of OnKioskKitInitializedListener ########
    // ###########################################################

    @Override
    public void onKioskKitInitialized(boolean isInitialized) {
        _issuesLayout.disableSpinner();
        onKioskContentChanged();
    }

    // ###########################################################
    // ############### Implements of OnItemClickListener ############
    // ###########################################################

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked view must be an IssueGridCellView; any other view type throws
        // ClassCastException.
        IssueKiosk issue = ((IssueGridCellView) view).getIssue();
        shouldDisplayIssue(issue);
    }

    // ###########################################################
    // ############### Implements of KioskContentListener ############
    // ###########################################################

    @Override
    public void onKioskContentChanged() {
        updateContentDisplay(getContentForTab());
    }

    private void performStartReader(Issue issue) {
        if (_issueActionListener != null) {
            _issueActionListener.onStartReader(issue);
        }
    }

    @Override
    public void shouldDisplayIssue(IssueKiosk issue) {

        final boolean isInternetAvailable = Internet.checkInternetConnection(_context);
        final boolean isSDCardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // Without mounted external storage nothing happens. Acquired and not yet downloading: read
        // if the file exists, otherwise download if online. Acquired and already downloading:
        // cancel. Not acquired: buy if online.
        if (isSDCardAvailable) {
            if (issue.isAcquired()) {
                if (!issue.isDownloadStarted()) {
                    if (KioskController.isIssueDownloaded(issue)) {
                        _kioskController.onReadButtonClicked(_issuesLayout, issue);
                    } else if (isInternetAvailable) {
                        _kioskController.onDownloadButtonClicked(_issuesLayout, issue);
                    }
                } else {
                    _kioskController.onDownloadCancelButtonClicked(_issuesLayout, issue);
                }
            } else {
                if (isInternetAvailable) {
                    _kioskController.onBuyButtonClicked(_issuesLayout, issue);
                }
            }
        }
    }

    @Override
    public void readerShouldStart(IssueKiosk i) {
        // Forwarded to the host through the IssueActionListener; performStartReader skips it if no
        // listener was given.
        performStartReader(i);
    }

    @Override
    public void onErrorKioskKitHappened(ConnectionError error) {
        // These three error types get no dialog; the offline case is already shown by the
        // INTERNET_UNVAILABLE banner from the connectivity receiver.
        if (error.getType() == ConnectionError.ConnectionErrorType.NoIssuesError || error.getType() == ConnectionError.ConnectionErrorType.NoTitlesError || error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) {
            // nothing to do
        } else {
            DialogUtils.showSimpleDialog(_context, android.R.drawable.ic_dialog_alert,
                    _context.getResources().getString(R.string.afdpreader_dialog_title_error), error.getMessage(), null);
        }
    }

    @Override
    public void onErrorHappened(String msgError) {
        // The dialog has no close action, so dismissing it only closes it.
        DialogUtils.showSimpleDialog(_context, android.R.drawable.ic_dialog_alert,
                _context.getResources().getString(R.string.afdpreader_dialog_title_error), msgError, null);
    }

    public void shouldDisplayError(String title, String msg) {
        DialogUtils.showSimpleDialog(_context, android.R.drawable.ic_dialog_alert, title, msg, null);
    }

    /**
     * Fill the grid with the content (Issues) passed in param
     *
     * @param issues
     */
    private void updateContentDisplay(List<? extends Issue> issues) {
        _issuesLayout.updateIssues(issues);
    }

    /**
     * Method called when display modification is needed
     *
     * @param mode
     *            : displayMode value
     */
    public void changeToDisplayMode(final int mode) {

        // The mode value is passed unchanged to the layout.
        _issuesLayout.changeDisplayMode(mode);
    }

    // #######################################################
    // ###################### CONNECTIVITY ###################
    // #######################################################

    protected void onConnectivityAvailable(boolean isInternetAvailable, boolean refreshUI) {
        // Shows or hides only the internet banner; other banners are left as they are.
        if (!isInternetAvailable) {
            _issuesLayout.showError(ErrorView.ErrorKioskType.INTERNET_UNVAILABLE);
        } else {
            _issuesLayout.hideError(ErrorView.ErrorKioskType.INTERNET_UNVAILABLE);
        }

        // updateUI is skipped when called from onResume and run when called by the receivers.
        if (refreshUI) {
            _issuesLayout.updateUI();
        }
    }

    // #######################################################
    // ###################### SDCARD ###################
    // #######################################################

    protected void onSDCardAvailable(boolean isSDCardAvailable, boolean refreshUI) {
        // Shows or hides only the storage banner; refreshUI behaves as in onConnectivityAvailable.
        if (!isSDCardAvailable) {
            _issuesLayout.showError(ErrorView.ErrorKioskType.SDCARD_UNVAILABLE);
        } else {
            _issuesLayout.hideError(ErrorView.ErrorKioskType.SDCARD_UNVAILABLE);
        }

        if (refreshUI) {
            _issuesLayout.updateUI();
        }
    }

    // #######################################################
    // ################### BROADCAST RECEIVERS ###############
    // #######################################################

    private void registerBroadcastReceivers() {
        registerSDReceiver();
        registerConnectivityReceiver();
    }

    private void unregisterBroadcastReceivers() {
        unregisterSDCardReceiver();
        unregisterConnectivityReceiver();
    }

    private void registerConnectivityReceiver() {
        // Created once and reused, then registered again on each onResume.
        if (_connectivityReceiver == null) {
            _connectivityReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    boolean internetAccess = false;
                    Bundle extras = intent.getExtras();
                    // An intent without extras counts as offline; EXTRA_NO_CONNECTIVITY set to
                    // true also means no network.
                    if (extras != null) {
                        internetAccess = !extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);
                    }
                    onConnectivityAvailable(internetAccess, true);
                    if (internetAccess) {
                        // Only a regained connection resets the kiosk's online state; losing it
                        // only shows the banner.
                        KioskController.resetOnlineState();
                    }

                }
            };
        }

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        _context.registerReceiver(_connectivityReceiver, intentFilter);
    }

    private void registerSDReceiver() {
        if (_sdCardReceiver == null) {
            _sdCardReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reads the current storage state instead of the intent's action, so mounted,
                    // unmounted and eject broadcasts all go through the same check.
                    String state = Environment.getExternalStorageState();
                    onSDCardAvailable(Environment.MEDIA_MOUNTED.equals(state), true);
                }
            };
        }

        IntentFilter ejectFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        ejectFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        ejectFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI as data, and a filter without this scheme would not
        // match them.
        ejectFilter.addDataScheme("file");

        _context.registerReceiver(_sdCardReceiver, ejectFilter);
    }

    private void unregisterConnectivityReceiver() {
        // The receiver must have been registered by registerBroadcastReceivers; the null check
        // only skips a receiver that was never created.
        if (_connectivityReceiver != null) {
            _context.unregisterReceiver(_connectivityReceiver);
        }
    }

    private void unregisterSDCardReceiver() {
        if (_sdCardReceiver != null) {
            _context.unregisterReceiver(_sdCardReceiver);
        }
    }
}
