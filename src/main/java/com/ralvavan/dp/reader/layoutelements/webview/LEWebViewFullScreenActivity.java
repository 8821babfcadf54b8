/*
 * Full-screen activity that shows the web link passed in the EXTRA_WEB_LINK extra, and finishes at
 * once if that extra is missing. buildUI puts a spinner on a dimmed root layout and loads the URL
 * in a web view held inside an animated wrapper that is not yet attached. When the first page
 * finishes, the wrapper is added to the root. When its appear animation ends, onFinishedAppear
 * removes the spinner and turns the background white. onDestroy detaches and destroys the web
 * view.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.app.Activity;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.OnAnimationEndListener;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;
import com.ralvavan.utils.widgets.webview.WebViewHTML5Configuration;

public class LEWebViewFullScreenActivity extends Activity implements OnAnimationEndListener {

    /**
     * Intent extra key whose string value is the URL to open.
     */
    public static String EXTRA_WEB_LINK = "WebLink";

    private FrameLayout _rootLayout;
    private RemoveableLinearLayout _webViewLayoutAnim;
    private WebView _webView;
    private String _url;
    private ProgressBar _progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _url = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _url = extras.getString(EXTRA_WEB_LINK);
        }

        if (_url != null) {
            buildUI();
        } else {
            // With no URL, buildUI never runs, so _webView stays null; onDestroy checks for that.
            finish();
        }
    }

    protected void buildUI() {

        // Root layout
        _rootLayout = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _rootLayout.setLayoutParams(layoutParams);
        // Alpha 96 of 255 on black dims the screen behind the spinner while the page loads.
        _rootLayout.setBackgroundColor(Color.argb(96, 0, 0, 0));

        // Layout wrapper for animation
        _webViewLayoutAnim = new RemoveableLinearLayout(this);
        _webViewLayoutAnim.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // This activity receives the wrapper's animation-end callbacks, which drive
        // onFinishedAppear.
        _webViewLayoutAnim.setOnAnimationEnd(this);

        _webView = new WebView(LEWebViewFullScreenActivity.this);
        _webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        WebViewHTML5Configuration.applyHTML5Configuration(_webView);
        
        WebSettings ws = _webView.getSettings();
        ws.setBuiltInZoomControls(true);
        
        _webView.setWebViewClient(new WebViewClient() {
            // A per-client flag, so redirects and later navigations do not add the wrapper again;
            // adding a view that already has a parent throws.
            private boolean firstPageFinished = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only show the web view the first time a page finishes loading
                if (!firstPageFinished) {
                    showWebView();
                    firstPageFinished = true;
                }
            }

            /**
             * Loads all urls in the webview
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,final SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        _webView.setWebChromeClient(new WebChromeClient());

        // The wrapper is not attached to the root here; only showWebView attaches it.
        _webViewLayoutAnim.addView(_webView);

        // Add the progress bar
        _progressBar = new ProgressBar(LEWebViewFullScreenActivity.this);
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        _progressBar.setLayoutParams(progressBarLayoutParams);
        _progressBar.setBackgroundResource(R.drawable.afdpreader_background_waiting);
        // The value 8 goes through Pixels.convertPixelsToDips, and the result is used as equal
        // padding on all four sides.
        int padding = Pixels.convertPixelsToDips(this, 8);
        _progressBar.setPadding(padding, padding, padding, padding);
        _progressBar.setIndeterminate(true);
        _rootLayout.addView(_progressBar);

        // Set the root layout as content
        setContentView(_rootLayout);

        if (_url.endsWith(".pdf") && (_url.startsWith("http://") || _url.startsWith("https://"))) {
            _url = LEWebView.URL_VIEWER_ONLINE_PDF + _url;
        }

        _webView.loadUrl(_url);
    }

    public void showWebView() {
        // Runs once, from the first onPageFinished; the wrapper's appear animation then calls back
        // onFinishedAppear.
        _rootLayout.addView(_webViewLayoutAnim);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a fade-out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onFinishedAppear(View sender) {
        // Remove progress bar
        _rootLayout.removeView(_progressBar);
        // Set the root layout background to white
        _rootLayout.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onFinishedDisappear(View sender) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (_webView != null) {
            // The client is cleared first so no callback, such as onPageFinished adding the
            // wrapper, runs during teardown.
            _webView.setWebViewClient(null);
            _webView.stopLoading();
            _webViewLayoutAnim.removeView(_webView);
            _webView.destroy();
        }
        super.onDestroy();
    }
}
