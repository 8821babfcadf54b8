/*
 * Shows a splash screen (a logo with a spinner at the bottom) and then opens KioskMainTabActivity
 * once the kiosk issues are retrieved and any interstitial ad has finished loading or has failed.
 * onCreate reads the ad flag from resources, listens for content only if issues are not yet
 * retrieved, and starts the timing once the kiosk kit is initialized. Start checks all go through
 * one Runnable posted on the root layout. Delays, content changes, ad callbacks and the ad being
 * hidden all trigger that check. Kiosk errors show a dialog, and closing the dialog forces the
 * start.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.template.kiosk.dal.KioskController;
import com.ralvavan.dp.template.kiosk.dal.KioskStatsController;
import com.ralvavan.dp.template.kiosk.model.IssueKiosk;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.Pixels;
import com.ruizimag.ruizi2013.R;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SplashscreenActivity extends SmartAdActivity implements KioskController.KioskContentListener {

    private FrameLayout _rootLayout;
    private LinearLayout _spinnerView;
    private KioskController _kioskController;

    private long _startTime;
    /**
     * Minimum time on screen, measured from onCreate, when ads are disabled; with ads enabled the
     * ad timing replaces it.
     */
    private static final long START_DELAY = 1500l;
    /**
     * Wait after the kiosk kit is ready before the interstitial is requested.
     */
    private static final long START_DELAY_SMART_AD = 1000l;
    /**
     * After the ad has loaded, the time before the next start check unless the ad is hidden
     * sooner.
     */
    private static final long SMART_AD_DURATION = 8000l;

    /**
     * True only when issues were not retrieved at creation, meaning this activity waits for the
     * first load; it adds an extra line to kiosk error dialogs.
     */
    private boolean _isFirstDBInitialized;

    private SmartAdLoadState _smartAdLoadState;

    /**
     * LOADING blocks the start; LOADED, FAILED and DISABLE all let checkCanStart proceed.
     */
    private enum SmartAdLoadState {
        LOADING,
        LOADED,
        FAILED,
        DISABLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _startTime = System.currentTimeMillis();

        _isFirstDBInitialized = false;

        // The resource string must equal "true" exactly; any other value, including "TRUE",
        // disables the ad path.
        final boolean isSmartAdEnable = getResources().getString(R.string.afdptek_public_smartad_enable).equals("true");

        if (isSmartAdEnable) {
            _smartAdLoadState = SmartAdLoadState.LOADING;
        } else {
            _smartAdLoadState = SmartAdLoadState.DISABLE;
        }

        buildUI();

        _kioskController = KioskController.getInstance(this);

        // The content listener is set only while issues are missing; otherwise the start is driven
        // by the timer alone.
        if (!_kioskController.isIssuesRetrieved()) {
            _isFirstDBInitialized = true;
            _kioskController.setKioskContentListener(this);
        }

        final String statType = getResources().getString(R.string.afdptek_public_stat_type);
        if (statType != null) {
            KioskStatsController kioskStatsController = new KioskStatsController(this);
            _kioskController.addKioskListener(kioskStatsController);
        }

        if (!_kioskController.isInitialized()) {
            // The callback ignores its flag, so the splash timing starts whether or not
            // initialization succeeded.
            _kioskController.setOnKiosKitInitializedListener(new OnKioskKitInitializedListener() {

                @Override
                public void onKioskKitInitialized(boolean isInitialized) {
                    startSplashscreen();
                }
            });
        } else {
            _kioskController.initConnection();
            startSplashscreen();
        }
    }

    private void startSplashscreen() {

        // Stops new work from being scheduled once the activity is closing, for example after a
        // back press during initialization.
        if (isFinishing()) {
            return;
        }

        final boolean isSmartAdEnable = getResources().getString(R.string.afdptek_public_smartad_enable).equals("true");

        if (isSmartAdEnable) {
            // No start check is posted here; the ad response handler schedules it when loading
            // completes or fails.
            _rootLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // launch the SDK
                    loadInterstitialAd();

                }
            }, START_DELAY_SMART_AD);
        } else {
            // The first check runs about 1500 ms after this call; if issues are still missing
            // then, onKioskContentChanged retries later.
            startCheckDelayed(START_DELAY);
        }
    }

    protected void buildUI() {

        _rootLayout = new FrameLayout(this);
        _rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _rootLayout.setBackgroundResource(R.drawable.afdptek_splashscreen_background_repeat);

        int paddingTBSpinner = Pixels.convertDipsToPixels(this, 12);
        _spinnerView = new LinearLayout(this);
        _spinnerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        _spinnerView.setPadding(0, paddingTBSpinner, 0, paddingTBSpinner);

        ProgressBar spinner = new ProgressBar(this);
        spinner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _spinnerView.addView(spinner);

        // add logo splashscreen
        ImageView logoImageView = new ImageView(this);
        // The logo fills the frame and CENTER_INSIDE scales it down to fit within the horizontal
        // padding without cropping it.
        logoImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        logoImageView.setImageResource(R.drawable.afdptek_splashscreen_logo);

        int paddingLR = Pixels.convertDipsToPixels(this, 8);
        // Any device type other than PHONE gets 60dp side padding instead of 8dp.
        if (DeviceUtils.getDeviceType(this) != DeviceUtils.DeviceType.PHONE) {
            paddingLR = Pixels.convertDipsToPixels(this, 60);
        }
        logoImageView.setPadding(paddingLR, 0, paddingLR, 0);
        logoImageView.setScaleType(ScaleType.CENTER_INSIDE);

        _rootLayout.addView(logoImageView);

        // Added after the logo so the FrameLayout draws the spinner above it at the bottom centre.
        _rootLayout.addView(_spinnerView);

        setContentView(_rootLayout);
    }

    private boolean checkCanStart() {

        boolean started = false;

        // finish only if the smart ad state is not LOADING
        if (_smartAdLoadState == SmartAdLoadState.LOADED || _smartAdLoadState == SmartAdLoadState.FAILED || _smartAdLoadState == SmartAdLoadState.DISABLE) {
            // start only if the issues are retrieved and, without smart ad, if the start delay has passed
            long currentTime = System.currentTimeMillis() - _startTime;
            // Example: with ads disabled and issues ready, a check at 1200 ms fails because 1200
            // is not above 1500, and the posted check at 1500+ ms passes; with the ad LOADED or
            // FAILED the delay term is always true.
            if (_kioskController.isIssuesRetrieved() && (currentTime > START_DELAY || _smartAdLoadState != SmartAdLoadState.DISABLE)) {
                forceStart();
                started = true;
            }
        }

        return started;
    }

    private void forceStart() {
        // Detaching the listener and dropping the pending check first keeps a later content change
        // or posted Runnable from opening the main activity a second time.
        _kioskController.setKioskContentListener(null);
        removeStartCheck();
        startMainActivity();
    }

    private void startMainActivity() {
        Intent i = new Intent(this, KioskMainTabActivity.class);
        startActivity(i);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showDialogError(String msgError, Runnable closeRunnable) {
        DialogUtils.showSimpleDialog(SplashscreenActivity.this, android.R.drawable.ic_dialog_alert,
                getResources().getString(R.string.afdpreader_dialog_title_error), msgError, closeRunnable);
    }

    @Override
    public void onKioskContentChanged() {
        // The result is ignored; if start is not yet possible, a later event or posted check tries
        // again.
        checkCanStart();
    }

    @Override
    public void readerShouldStart(IssueKiosk i) {
        // nothing to do
    }

    @Override
    public void shouldDisplayIssue(IssueKiosk i) {
        // nothing to do
    }

    @Override
    public void onErrorKioskKitHappened(ConnectionError error) {

        String msg = error.getMessage();
        // Closing the dialog starts the main activity even if issues were never retrieved.
        Runnable actionDialogClosedRunnable = new Runnable() {

            @Override
            public void run() {
                forceStart();
            }
        };

        // The note is added only during a first load, when the device is offline or the server
        // reported an error.
        if (_isFirstDBInitialized && (!Internet.checkInternetConnection(this) || error.getType() == ConnectionError.ConnectionErrorType.ServerError)) {
            msg += "\n\n" + getResources().getString(R.string.afdptek_dialog_alert_app_not_run);
        }

        showDialogError(msg, actionDialogClosedRunnable);
    }

    @Override
    public void onErrorHappened(String msgError) {
        Runnable actionDialogClosedRunnable = new Runnable() {

            @Override
            public void run() {
                forceStart();
            }
        };

        showDialogError(msgError, actionDialogClosedRunnable);
    }

    @Override
    public void onBackPressed() {
        // Stops any pending or content-driven start so the main activity does not open after the
        // user has left.
        _kioskController.setKioskContentListener(null);
        removeStartCheck();
        super.onBackPressed();
    }

    /**
     * One shared instance, so removeCallbacks can cancel any copy of it already posted on the root
     * layout.
     */
    private Runnable _checkRunnable = new Runnable() {

        @Override
        public void run() {
            checkCanStart();
        }
    };

    public void startCheckImmediately() {
        _rootLayout.removeCallbacks(_checkRunnable);
        // Runs synchronously on the caller's thread after any pending copy is cancelled.
        _checkRunnable.run();
    }

    public void startCheckDelayed(long delayMillis) {
        _rootLayout.removeCallbacks(_checkRunnable);
        // Replaces any earlier pending check, so only the latest delay counts.
        _rootLayout.postDelayed(_checkRunnable, delayMillis);
    }

    public void removeStartCheck() {
        _rootLayout.removeCallbacks(_checkRunnable);
    }

    @Override
    protected SASAdView.AdResponseHandler getAdResponseHandler() {

        return new SASAdView.AdResponseHandler() {

            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                Log.i("Sample", "Interstitial loading completed");
                _smartAdLoadState = SmartAdLoadState.LOADED;
                // Gives the interstitial up to 8000 ms on screen before checking; hiding it
                // earlier triggers an immediate check instead.
                startCheckDelayed(SMART_AD_DURATION);
            }

            @Override
            public void adLoadingFailed(Exception e) {
                Log.i("Sample", "Interstitial loading failed: " + e.getMessage());
                _smartAdLoadState = SmartAdLoadState.FAILED;
                // A failed ad removes the ad wait entirely, so the start depends only on the
                // issues being retrieved.
                startCheckImmediately();
            }
        };
    }

    @Override
    protected void onSmartAdViewDefault() {
        Log.i("Sample", "onSmartAdViewDefault");
    }

    @Override
    protected void onSmartAdViewExapanded() {
        Log.i("Sample", "onSmartAdViewExapanded");
    }

    @Override
    protected void onSmartAdViewHidden() {
        // The ad has been dismissed, so the start check runs at once instead of waiting out
        // SMART_AD_DURATION.
        startCheckImmediately();
    }

}
