/*
 * Hosts a WebView and shows a centered progress spinner until the first page load ends, then
 * replaces the spinner with the WebView. The WebViewClient sends page finish, load error and SSL
 * error to one method, which swaps the views only once. loadUrl just forwards to the WebView,
 * which keeps loading in the background while the spinner is shown.
 */
package com.ralvavan.dp.template.kiosk.component.webview;

import android.content.Context;
import android.net.http.SslError;
import android.view.Gravity;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.utils.widgets.webview.WebViewHTML5Configuration;
import com.ruizimag.ruizi2013.R;

public class WebViewLayout extends FrameLayout
{
	private WebView _webView;

	public WebViewLayout(Context context)
	{
		super(context);
		
		buildUI();
	}
	
	protected void buildUI()
	{
		// Weighted LinearLayout params, so the view fills the remaining space when placed in a
		// LinearLayout parent.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		
		ProgressBar progressbar = new ProgressBar(getContext());
		LayoutParams progressBarParams = new LayoutParams(-2, -2, Gravity.CENTER);
		progressbar.setLayoutParams(progressBarParams);
		progressbar.setBackgroundResource(R.drawable.library_text_background);
		
		addView(progressbar);
		
		// WebView
		_webView = new WebView(getContext());
		_webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		
		WebViewHTML5Configuration.applyHTML5Configuration(_webView);
		
		_webView.getSettings().setBuiltInZoomControls(true);
		
		_webView.setWebViewClient(new WebViewClient()
		{
			// Flag on this client that stops later page loads from removing and re-adding the
			// WebView.
			private boolean firstPageFinished = false;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true after loading the URL here means the WebView does not also load
				// it by itself.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				pageInitialized();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				pageInitialized();
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// A failed load still swaps in the WebView so the spinner does not stay up; cancel
				// then stops the load on a certificate error.
				pageInitialized();
				handler.cancel();
			}
			
			public void pageInitialized()
			{
				if (!firstPageFinished)
				{
					showWebView();
					firstPageFinished = true;
				}
			}
		});
		
		_webView.setWebChromeClient(new WebChromeClient());
	}
	
	public void loadUrl(String url)
	{
		_webView.loadUrl(url);
	}
	
	private void showWebView()
	{
		removeAllViews();
		addView(_webView);
	}
}
