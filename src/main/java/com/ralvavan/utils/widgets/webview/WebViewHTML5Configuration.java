/*
 * Changes the WebSettings of the given WebView in place and keeps no state, so it can be applied
 * to any number of views.
 */
package com.ralvavan.utils.widgets.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Turns on the web view settings that HTML5 pages need: JavaScript, DOM storage, databases,
 * media playback without a user gesture, and the wide view port of mobile pages.
 */
public class WebViewHTML5Configuration {

	@SuppressLint("SetJavaScriptEnabled")
	public static void applyHTML5Configuration(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// setMediaPlaybackRequiresUserGesture exists only from JELLY_BEAN_MR1, and older versions
		// keep their default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(true);
	}
}
