/*
 * Embeds a web page in a document layout element and shows an image in its place when loading
 * fails. The constructor builds the view tree once. load() then applies the description's
 * visibility, alternate image and gesture rules, and posts loadDescription(), which turns the file
 * source into a URL and loads it with the view hidden until the page finishes and fades in.
 * onPause, onResume and destroy drive the browser through a paused flag. An XML action string can
 * be parsed into reader actions, and execJS passes an XML action into the page's script.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.webview.WebViewHTML5Configuration;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * LayoutElement wrapping a WebView.
 *
 */
public class LEWebView extends LayoutElement<LEWebViewDescription>{

    /**
     * Put in front of the URL of a remote PDF so that a viewer page displays it; the PDF URL is
     * appended as it is, without encoding.
     */
    public static final String URL_VIEWER_ONLINE_PDF = "http://docs.google.com/gview?embedded=true&url=";

    /**
     * Set up in the constructor and replayed each time a page finishes, so the view goes from
     * transparent to opaque.
     */
    private AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);

    /**
     * Starts false because the view begins running; pauseBrowser and resumeBrowser check it so
     * that repeated calls reach the WebView only once per change.
     */
    protected boolean _isPaused;

    /**
     * Handed to the web view in buildUI and returned by getEventWellListener, so both share one
     * listener.
     */
    protected LEWebViewEventWellListener _gestureDetector;
    /**
     * Used to run loadDescription after load() has returned, rather than inside it.
     */
    protected Handler _handler;

    /**
     * Null only until buildUI runs in the constructor; every later method relies on it being set.
     */
    protected WebViewTouch _webView;

    /**
     * Not attached to the layout until showAlternativeImage swaps it in for the web view.
     */
    private LEImage _imageView;

    /**
     * Constructor
     * 
     * @param context Context of the WebView
     */
    public LEWebView(Context context) {
        super(context);

        // 375 ms, and the accelerating curve makes most of the fade happen near the end.
        fadeInAnimation.setDuration(375);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());

        _isPaused = false;
        _webView = null;
        // The listener must exist before buildUI, which gives it to the inflated web view.
        _gestureDetector = new LEWebViewEventWellListener(this);
        _handler = SafeHandler.getInstance().createHandler();

        buildUI();
    }

    public void buildUI() {
        // Alternative image           
        _imageView = new LEImage(getContext());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        _imageView.setLayoutParams(lp);

        _imageView.setBackgroundColor(Color.TRANSPARENT);
        _imageView.setVisibility(View.VISIBLE);

        // WebView
        LayoutInflater p = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its layout params are set explicitly below and it is
        // attached by addView at the end.
        _webView = (WebViewTouch) p.inflate(R.layout.afdpreader_webview, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        _webView.setLayoutParams(layoutParams);
        _webView.setPadding(0, 0, 0, 0);
        _webView.setLayoutElementEventWellRef(_gestureDetector);
        _webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

        // Before Android 4.2 every public method of the bridge, and through reflection the whole
        // runtime, is open to the scripts of any page the view shows, remote ones included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes this object's methods to page script under the name "Android".
            _webView.addJavascriptInterface(this, "Android");
        }

        WebViewHTML5Configuration.applyHTML5Configuration(_webView);

         _webView.setWebViewClient(new WebViewClient() {
             // Every navigation is loaded in this same view; returning true tells the WebView that
             // the host has handled the URL.
             public boolean shouldOverrideUrlLoading(WebView view, String url){
                 view.loadUrl(url);
                 return true;
             }

             @Override
             public void onReceivedSslError(WebView view,final SslErrorHandler handler, SslError error) {
                 // Any certificate error cancels the request instead of going on with it.
                 handler.cancel();
             }

             @Override
             public void onPageFinished(WebView view, String url) {
                 // loadDescription hid the view; it is shown and faded in each time a page
                 // finishes, not only the first time.
                 _webView.setVisibility(View.VISIBLE);
                 _webView.startAnimation(fadeInAnimation);
                 super.onPageFinished(view, url);
             }

             @Override
             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                 Log.w("LEWebView", "onReceivError : " + errorCode);
                 // A load error detaches the web view and attaches the image view, which shows
                 // whatever load() gave it.
                 showAlternativeImage();
                 super.onReceivedError(view, errorCode, description, failingUrl);
             }
         });

        _webView.setWebChromeClient(new WebChromeClient());

        addView(_webView);
    }

    @Override
    public void load() {
        // Show it if the DP visibility is true
        int visibility = getDPVisibility() ? View.VISIBLE : View.INVISIBLE;
        setVisibility(visibility);

        // Load alternative image
        if (_layoutElementDescription.getAlternateImageDescription() != null) {
            _imageView.setLayoutElementDescription(_layoutElementDescription.getAlternateImageDescription());
            _imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            _imageView.load();
        } else if (_layoutElementDescription.getAlternateImage() != null) {
            String alternateImagePath = AVEDocumentController.getDocumentController().getDocumentPath() + "/" + _layoutElementDescription.getAlternateImage();
            _imageView.setImageBitmap(BitmapFactory.decodeFile(alternateImagePath));
        }

        // Enable gesture (swipe / tap...)
        boolean enable = (_layoutElementDescription.isUserInteractionEnable() ||
                _layoutElementDescription.canScroll() || _layoutElementDescription.canScale());
        // Gestures are on if any one of interaction, scrolling or scaling is allowed.
        _webView.setGestureEnable(enable);
        _webView.getSettings().setSupportZoom(_layoutElementDescription.canScale());


        // Scrollable ?
        _webView.setOnTouchListener(new OnTouchListener() {
            // Returning true consumes the event so the WebView never sees it. With scrolling off,
            // every ACTION_MOVE is consumed, so a two-finger pinch is blocked even when scaling is
            // allowed, because its moves also report ACTION_MOVE.
            public boolean onTouch(View v, MotionEvent event) {
                boolean isHandled = false;

                if (!_layoutElementDescription.canScroll()) {
                    isHandled |= event.getAction() == MotionEvent.ACTION_MOVE;
                }

                if (!_layoutElementDescription.canScale()) {
                    isHandled |= event.getPointerCount() > 1;
                }

                return isHandled;
            }
        });

        // Posting defers the URL load until the current message, and so load() itself, has
        // finished.
        _handler.post(new Runnable() {
            public void run() {
                loadDescription();
            }
        });

    }

    private void showAlternativeImage() {
        // The web view is removed from whichever parent holds it before the image is added to this
        // element.
        if (_webView.getParent() != null) {
            ((ViewGroup)_webView.getParent()).removeView(_webView);
        }

        addView(_imageView);
    }

    /**
     * Load the filename of the layoutelement description in the webview,
     * prefixed with file://[DOCUMENT_PATH]/ if fileSourceType is Folder or File.
     */
    public void loadDescription() {
        FileSource fileSource = _layoutElementDescription.getFileSource();
        String filename = fileSource.getFileName();

        if ((fileSource.getType() == Constants.FileSourceType.File) || (fileSource.getType() == Constants.FileSourceType.Folder)) {
            filename = "file://" + AVEDocumentController.getDocumentController().getDocumentPath() + "/" + filename;
        }

        // Online PDF
        if (filename.endsWith(".pdf") && fileSource.getType() == Constants.FileSourceType.URL) {
            filename = URL_VIEWER_ONLINE_PDF + filename;
        }

        // Transparent background
        if (_layoutElementDescription.isBackgroundTransparent()) {
            // On API 11 and later, software rendering is used so the transparent background color
            // actually shows through.
            if (Build.VERSION.SDK_INT >= 11) {
                _webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
            _webView.setBackgroundColor(0x00000000);
        }

        // Kept hidden until onPageFinished makes it visible and fades it in.
        _webView.setVisibility(View.INVISIBLE);
        _webView.loadUrl(filename);
    }

    @Override
    public void preload() {
        // Do nothing
    }

    /** {@inheritDoc}*/
    @Override
    public void onStart() {
        super.onStart();
    }

    /** {@inheritDoc}*/
    @Override
    public void onPause() {
        pauseBrowser();
        super.onPause();
    }

    /** {@inheritDoc}*/
    @Override
    public void onResume() {
        super.onResume();
        resumeBrowser();
    }

    @Override
    public void destroy() {
        // Loading stops and the browser pauses before the view leaves the hierarchy, and the
        // WebView is destroyed last, once it is detached.
        _webView.stopLoading();

        pauseBrowser();

        removeView(_webView);

        _webView.destroy();
    }

    /**
     * Pause the web browser
     */
    @SuppressLint("NewApi")
    private void pauseBrowser() {
        if (!_isPaused) {
            // From Honeycomb we can pause the content
            if (Build.VERSION.SDK_INT > 11) {
                _webView.onPause();
            }
            // The flag is set whatever the API level, so a later resume stays paired with this
            // pause.
            _isPaused = true;
        }
    }

    /**
     * Resume the web browser
     */
    @SuppressLint("NewApi")
    private void resumeBrowser() {
        if (_isPaused) {
            // From Honeycomb we can resume the content
            if (Build.VERSION.SDK_INT > 11) {
                _webView.onResume();
            }
            _isPaused = false;
        }
    }

    /** {@inheritDoc}*/
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    public void forwardActionToReader(String action) {

        // The parser is also the SAX handler and collects actions as elements are read. If parsing
        // fails, the error is only printed, and any actions read before the failure are still
        // handled below.
        AVEActionsParser parserAveActions = new AVEActionsParser();
        try {
            // getBytes uses the platform's default charset for the XML text.
            InputStream is = new ByteArrayInputStream(action.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Do not resolve external entities of the received XML
            try {
                // Each feature is set on its own; if a parser does not support one, the exception
                // is ignored and parsing goes ahead.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser saxParser = factory.newSAXParser();

            saxParser.parse(is, parserAveActions);

        } catch (Exception e) {
            e.printStackTrace();
        }
        List<AveActionDescription> parsedAveActions = parserAveActions.getAveActions();

        for (AveActionDescription aveAction : parsedAveActions) {
            // Only start-game actions with more than zero time left do anything, and every other
            // action type is skipped; instanceof already rules out null.
            if(aveAction != null && aveAction instanceof AveActionStartGame
                    && ((AveActionStartGame)aveAction).getTimeLeft() > 0){
                startTimer(((AveActionStartGame)aveAction).getTimeLeft(), ((AveActionStartGame)aveAction).getContentID());
            }

        }

    }


    private void startTimer(int baseTime, String contentID){
        // Builds a media go-to for the given content, set to play from position baseTime, and
        // hands it to the inherited action handling.
        AveActionMediaGoTo mediaGoTo = new AveActionMediaGoTo();
        mediaGoTo.setContentId(contentID);
        mediaGoTo.setPlaying(true);
        mediaGoTo.setTargetPosition(baseTime);

        performOnAveAction(mediaGoTo);
    }


    public void execJS(final String xmlAction) {
        // JSONObject.quote turns the XML into a script string literal with its quotes escaped, so
        // <go id="1"> becomes "<go id=\"1\">" inside the call.
        _webView.loadUrl( "javascript:afdp.callInAction("+JSONObject.quote(xmlAction)+");" );
    }

}
