/*
 * Shows a rich-text layout element by rendering its styled HTML in a web view that fills this
 * container. The constructor builds and configures the web view once. load() posts
 * loadDescription() to a handler, which sizes the HTML to the element's bounds divided by both the
 * element scale and the parent's screen-fit scale. It then loads that HTML, or, when the raw
 * content is empty, drops the web view and paints the element's background colour instead. Touches
 * reach the element through the LETextEventWellListener attached to the web view, and destroy()
 * stops, detaches and destroys the web view.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.widgets.webview.WebViewHTML5Configuration;

public class LEText extends LayoutElement<LETextDescription> {

    protected boolean _isPaused = false;

    /**
     * La reference a notre webview.
     */
    private WebViewTouch _webView = null;

    /**
     * Le listener de navigation et selection.
     */
    protected LETextEventWellListener _gestureDetector = new LETextEventWellListener(this);

    /**
     * Holds the parent container's screen-fit scale, refreshed in loadDescription() just before it
     * divides the content size.
     */
    private double _scaleRef = 1.0f;

    /**
     * load() posts to this handler, so the HTML is built and loaded in a later message rather than
     * inside the load() call.
     */
    protected Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * Constructor.
     * @param context
     */
    public LEText(Context context) {
        super(context);
        // The web view must exist before load() or destroy() runs, since both use it without a
        // null check.
        buildUI();
    }

    /**
     * Build the UI
     */
    public void buildUI() {
        this.setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // layout
        _webView = (WebViewTouch) inflater.inflate(R.layout.afdpreader_webview, null);
        // The view is inflated with no parent, so it gets no layout params from the XML; these
        // make it fill this element.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        _webView.setLayoutParams(params);
        // Routes the web view's touches to this element's listener, which is how gestures on the
        // text reach the reader.
        _webView.setLayoutElementEventWellRef(_gestureDetector);

        // Toggle scroll bar always visible
        if (ReaderExtraOptions.getInstance().isRichTextScrollBarAlwaysVisible()) {
            _webView.setScrollbarFadingEnabled(false);
        }

        // Apply HTML5 configuration
        WebViewHTML5Configuration.applyHTML5Configuration(_webView);

        _webView.getSettings().setSupportZoom(false);

        _webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the request, so that resource is not loaded.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The web view is made visible only after the page has finished loading.
                _webView.setVisibility(VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        _webView.setWebChromeClient(new WebChromeClient());
        _webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Software rendering is forced on API 11 and later; the same call is repeated at the end
        // of loadDescription().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // HWA Layer
            _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.addView(_webView);
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#load()
     */
    @Override
    public void load() {
        // Defers the work to the handler, so visibility, gesture mode and content are applied
        // after load() has returned.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                loadDescription();
            }
        });
    }

    /**
     * Load the description
     */
    protected void loadDescription() {

        // Uses INVISIBLE rather than GONE, so a hidden element keeps its place in the layout.
        setVisibility(getDPVisibility() ? VISIBLE : INVISIBLE);

        if (!_layoutElementDescription.isUserInteractionEnable()) {
            _webView.setGestureEnable(false);
        } else {
            _webView.setGestureEnable(true);
        }

        // Charge le contenu du WebView avec notre html.
        if (_layoutElementDescription.getHTMLContentWithStyle() != null) {
            // Dividing by both scales gives the size in unscaled content pixels. For a 600 px wide
            // bound, element scale 1.5 and screen-fit scale 0.8, the width is 600 / 1.5 / 0.8 =
            // 500, and the int cast truncates any fraction.
            _scaleRef = this.getLayoutContainerParent().getScreenFitScale();
            // correct size if scale is applied.
            int contentWidth = (int)(_bounds.size.width / _scale / _scaleRef);
            int contentHeight = (int)(_bounds.size.height / _scale / _scaleRef);
            String htmlContent = _layoutElementDescription.getHTMLContentWithStyle();
            // Replaces the viewport placeholder with a meta tag that fixes the page to the
            // computed size, so the HTML lays out at content size rather than device width.
            htmlContent = htmlContent.replace("--afdpaddviewport--", "<meta name=\"viewport\" content=\"width="
                    + contentWidth + ", height=" + contentHeight + "\" />");
            // Replaces the body-style placeholder with a CSS rule of the same size and fixed
            // margins; if a placeholder is absent, replace leaves the HTML unchanged.
            htmlContent = htmlContent.replace("--afdpbodystyle--", "body {width:" + contentWidth + "px;height:"
                    + contentHeight + "px;margin-left:2px;margin-top:2px;margin-right:12px;margin-bottom:2px;}");

            // A non-null styled HTML is not enough: it is loaded only when the raw content is also
            // non-empty.
            if (!StringUtils.isNullOrEmpty(_layoutElementDescription.getBrutContent())) {
                _webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            } else {
                // The RTE is empty => remove it
                removeView(_webView);
                // With the web view removed, the element itself paints the description's
                // background colour in its place.
                setBackgroundColor(_layoutElementDescription.getBackgroundColor());
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // HWA Layer
            _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Runs whether or not the HTML was loaded, so the web view's background always follows the
        // description.
        _webView.setBackgroundColor(_layoutElementDescription.getBackgroundColor());
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#preload()
     */
    @Override
    public void preload() {

    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#destroy()
     */
    @Override
    public void destroy() {

        // Stops any pending load before detaching and destroying; the web view cannot be used
        // after this.
        _webView.stopLoading();
        removeView(_webView);
        _webView.destroy();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.layoutelements.LayoutElement#getEventWellListener()
     */
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    public void displayText(String text) {
        // Replaces whatever the web view shows with the given text in fixed red markup; the string
        // is inserted into the HTML as-is.
        String textHTML = "<html><head></head><body><font size='12' color='red'>" + text + "</font></body></html>";
        _webView.loadData(textHTML, "text/html", "UTF-8");
    }

}
