package com.ralvavan.dp.template.kiosk.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ralvavan.utils.DeviceUtils;
import com.ruizimag.ruizi2013.R;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

/**
 * Activity that can show SmartAd {@link SASInterstitialView}
 * 
 */
public abstract class SmartAdActivity extends Activity
{
    /**
     * This view is created in onCreate and released in onDestroy, so it is not null for the life
     * of the activity.
     */
    private SASInterstitialView _interstitialView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initInterstitialView();
    }

    /**
     * Initiate the {@link SASInterstitialView} with a loader and a state change listener forwarding to the abstract callbacks
     */
    private void initInterstitialView()
    {
        // Initialise interstitial
        _interstitialView = new SASInterstitialView(this);

        // Adding a loader
        // Any view can be used as a loader; here we use a rotating image
        View loader = new SASRotatingImageLoader(this);
        loader.setBackgroundColor(Color.WHITE);
        _interstitialView.setLoaderView(loader);

        // Adding StateChangeListener to InterstitialView
        _interstitialView.setBackgroundColor(Color.WHITE);
        _interstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener()
        {
            @Override
            public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent)
            {
                // The event types 0, 1 and 2 are mapped to the expanded, default and hidden
                // callbacks; any other type is ignored.
                switch (stateChangeEvent.getType())
                {
                    case 0: // expanded
                        Log.i("Sample", "Interstitial MRAID state : EXPANDED");
                        onSmartAdViewExapanded();
                        break;
                    case 1: // default
                        Log.i("Sample", "Interstitial MRAID state : DEFAULT");
                        onSmartAdViewDefault();
                        break;
                    case 2: // hidden
                        Log.i("Sample", "Interstitial MRAID state : HIDDEN");
                        onSmartAdViewHidden();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Load an Interstitial ad according to user settings
     */
    protected void loadInterstitialAd()
    {
        try
        {
            // Phone values are read first and are replaced on any device type other than phone.
            int siteID = Integer.parseInt(getResources().getString(R.string.afdptek_public_smartad_setting_phone_site_id));
            String pageID = getResources().getString(R.string.afdptek_public_smartad_setting_phone_page_id);
            int formatID = Integer.parseInt(getResources().getString(R.string.afdptek_public_smartad_setting_phone_format_id));
            String target = getResources().getString(R.string.afdptek_public_smartad_setting_phone_target);

            if (DeviceUtils.getDeviceType(this) != DeviceUtils.DeviceType.PHONE)
            {
                siteID = Integer.parseInt(getResources().getString(R.string.afdptek_public_smartad_setting_tablet_site_id));
                pageID = getResources().getString(R.string.afdptek_public_smartad_setting_tablet_page_id);
                formatID = Integer.parseInt(getResources().getString(R.string.afdptek_public_smartad_setting_tablet_format_id));
                target = getResources().getString(R.string.afdptek_public_smartad_setting_tablet_target);
            }

            // A resource that does not parse as an int throws NumberFormatException; it is caught
            // below, so no ad is requested and the handler is told that loading failed.
            _interstitialView.loadAd(siteID, pageID, formatID, true, target, getAdResponseHandler());
        } catch (Exception e)
        {
            e.printStackTrace();
            SASAdView.AdResponseHandler handler = getAdResponseHandler();
            if (handler != null)
            {
                handler.adLoadingFailed(e);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Clear interstitial resources
        _interstitialView.onDestroy();
    }

    protected abstract SASAdView.AdResponseHandler getAdResponseHandler();

    protected abstract void onSmartAdViewHidden();

    protected abstract void onSmartAdViewDefault();

    protected abstract void onSmartAdViewExapanded();
}
