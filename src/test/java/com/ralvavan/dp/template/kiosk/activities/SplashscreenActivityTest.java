/*
 * Tests the splash screen's two ways to the main screen, each with a fresh KioskHost and without
 * startStore. Online, the interstitial ad is shown and closing it starts the main screen; offline,
 * no ad appears and an error dialog must be answered first. Started activities are only peeked at
 * while waiting, so the later getNextStartedActivity still finds the intent to check.
 */
package com.ralvavan.dp.template.kiosk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ruizimag.ruizi2013.R;
import com.smartadserver.android.library.SASInterstitialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the splash screen's interstitial ad, and a start without network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = KioskHost.SCREEN)
public class SplashscreenActivityTest {

	private KioskHost _host;

	@Before
	public void setUp() throws Exception {
		_host = new KioskHost();
	}

	@After
	public void tearDown() {
		_host.close();
	}

	@Test
	public void theAdIsShownAndClosingItOpensTheMainScreen() {
		final ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
		final View root = KioskHost.content(splash.get());
		// Waits until the interstitial is present and has laid out its button, the first Button
		// under the ad view.
		_host.runUntil("the interstitial shows its ad", () -> !KioskHost.find(root, SASInterstitialView.class).isEmpty()
				&& !KioskHost.find(KioskHost.find(root, SASInterstitialView.class).get(0), Button.class).isEmpty());
		SASInterstitialView ad = KioskHost.find(root, SASInterstitialView.class).get(0);
		// The first text view of the ad holds the creative served to it; on failure the assertion
		// message shows that text.
		String creative = KioskHost.find(ad, TextView.class).get(0).getText().toString();
		assertTrue(creative, creative.contains("site 1002 / page 2002 / format 3002"));

		KioskHost.find(ad, Button.class).get(0).performClick();
		// peekNextStartedActivity leaves the intent queued for the check below.
		_host.runUntil("the main screen is started", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		// Closing the ad removes the interstitial view from the splash.
		assertTrue(KioskHost.find(root, SASInterstitialView.class).isEmpty());
		assertEquals(KioskMainTabActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineTheAdFailsAndTheKitErrorIsShownBeforeTheMainScreen() {
		// Offline before the splash is created, so the app finds no network from its first check.
		KioskHost.setOnline(false);
		final ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
		_host.runUntil("the error dialog", KioskHost::dialogShows);
		AlertDialog dialog = KioskHost.dialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Only the end of the message is compared with the app-not-run string, so any text before
		// it is allowed.
		assertTrue(message, message.endsWith(splash.get().getString(R.string.afdptek_dialog_alert_app_not_run)));
		assertTrue(KioskHost.find(KioskHost.content(splash.get()), SASInterstitialView.class).isEmpty());
		// No main screen is started while the dialog is open.
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());

		KioskHost.answer(dialog, DialogInterface.BUTTON_POSITIVE);
		_host.runUntil("the main screen is started", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		assertEquals(KioskMainTabActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
