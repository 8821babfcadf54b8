/*
 * Sets up process-wide state when the application starts. It turns on logging in the kiosk and
 * connection layers, initializes their handlers and the action bar settings, and sizes action bar
 * tabs from density-independent units. It then copies marketplace settings from string resources
 * into static connection globals and fixes the cache directories used for images and issue files.
 * On termination it saves the cover manager's data before handing back to the platform.
 */
package com.ralvavan.dp.template.kiosk;

import android.util.Log;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.template.kiosk.dal.KioskController;
import com.ralvavan.dp.template.kiosk.ui.CoverManager;
import com.ralvavan.dp.template.kiosk.widget.actionbar.ActionBarSettings;
import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.greendroid.GDApplication;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ruizimag.ruizi2013.R;

import java.io.File;

public class KioskApplication extends GDApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		/* Enable logging */
		KioskKitController.LOG_ENABLE = true;
		ConnectionHelper.LOG_ENABLE = true;

		/* Init the handlers */
		KioskKitController.initHandler();
		KioskController.initHandler();

		ActionBarSettings.getInstance().init(getApplicationContext());

		// Set ActionBar Items dimensions
		KioskActionTab.ITEM_HEIGHT = Pixels.convertDipsToPixels(this, 56);
		KioskActionTab.ITEM_PADDING = Pixels.convertDipsToPixels(this, 12);

		String marketPlace = getResources().getString(R.string.afdptek_public_market_cfg);
		// Tester mode is on only when the resource string equals "true" in any letter case; any
		// other text turns it off.
		ConnectionGlobals.MARKET_INN_APP_TESTER_MODE = getResources().getString(R.string.afdptek_public_market_tester)
				.equalsIgnoreCase("true");

		// Only the values amazon and google, in any case, change MARKET_TYPE_ID; any other
		// configured value leaves the field as it already was.
		if (marketPlace.equalsIgnoreCase("amazon")) {
			// Set the market place type id
			ConnectionGlobals.MARKET_TYPE_ID = "4";
		} else if (marketPlace.equalsIgnoreCase("google")) {
			// Set the market place type id
			ConnectionGlobals.MARKET_TYPE_ID = "2";
		}

		initializeConstants();
	}

	@Override
	public void onTerminate() {
		Log.e("KioskApplication", "onTerminate()");

		CoverManager.getInstance(this).save();
		super.onTerminate();
	}

	/*
	 * Called in the onCreate
	 */
	public void initializeConstants() {
		// When the external cache directory is unavailable, both paths fall back to a fixed
		// mnt/sdcard path built with the platform separator.
		if (getExternalCacheDir() != null) {
			ImageLoader.CACHE_SDCARD_DIR_PATH = getExternalCacheDir().getAbsolutePath();
			KioskConstants.PATH_DIR = getExternalCacheDir().getAbsolutePath() + "/";
		} else {
			ImageLoader.CACHE_SDCARD_DIR_PATH = "mnt" + File.separator + "sdcard" + File.separator;
			KioskConstants.PATH_DIR = "mnt" + File.separator + "sdcard" + File.separator;
		}
	}
}
