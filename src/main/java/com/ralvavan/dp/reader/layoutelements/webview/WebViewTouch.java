/*
 * WebView subclass that decides, gesture by gesture, whether touches go to the page or are bridged
 * to the reader's EventWellLayout. On ACTION_DOWN inside the container's bounds, it asks the event
 * well whether another layout element should handle the gesture. The answer is kept in
 * _isGestureRedirected for the rest of that gesture until UP or CANCEL. With gestures disabled
 * every event returns false. With no listener or no container parent, the web view handles touches
 * itself.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * WebView which permits the transfer of a gesture to the WebView or to the reader.
 */
public class WebViewTouch extends WebView {

    private LayoutElementEventWellListener<?> _layoutElementRef;
    private EventWellLayout _eventWell;

    /**
     * Buffers reused on every touch event to avoid per-event allocation; they hold the view's
     * screen origin and the touch point in screen coordinates.
     */
    private int[] _sizeInScreenPhoneRecycle;
    private Constants.Point _pRecycle;

    private boolean _isGestureEnable;
    /**
     * True while the current gesture belongs to the reader rather than the page; it is set on
     * ACTION_DOWN and cleared on UP or CANCEL.
     */
    private boolean _isGestureRedirected;

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public WebViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * @param context
     * @param attrs
     */
    public WebViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @param context
     */
    public WebViewTouch(Context context) {
        super(context);
        init();
    }

    protected void init() {
        _sizeInScreenPhoneRecycle = new int[2];
        _pRecycle = new Constants.Point();

        _isGestureEnable = true;
        _isGestureRedirected = false;
        // The event well that receives redirected gestures, obtained once from the context.
        _eventWell = EventWellLayout.getInstance(getContext());
    }

    /**
     * Sets the layout element's event well ref.
     * 
     * @param layoutElementRef the layout element event well ref
     */
    public void setLayoutElementEventWellRef(LayoutElementEventWellListener<?> layoutElementRef) {
        _layoutElementRef = layoutElementRef;
    }

    /**
     * Enables or disables the gesture.
     * 
     * @param gestureEnable True to enable the gesture, otherwise False.
     */
    public void setGestureEnable(boolean gestureEnable) {
        // When false, onTouchEvent returns false for every event without passing it to WebView.
        _isGestureEnable = gestureEnable;
    }

    /**
     * @return Returns True if the gesture is enabled, else False.
     */
    public boolean getGestureEnable() {
        return _isGestureEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Default touch handler
        boolean result = false;

        if (_isGestureEnable) {
            // Getting the screen position
            this.getLocationOnScreen(_sizeInScreenPhoneRecycle);

            // Retrieving the touch position in the screen
            _pRecycle.x = _sizeInScreenPhoneRecycle[0] + ev.getX();
            // Example: a view at screen (100, 200) with a touch at (10, 5) gives the screen point
            // (110, 205).
            _pRecycle.y = _sizeInScreenPhoneRecycle[1] + ev.getY();

            // Checking if the transfer of the gesture to the reader, from the layout element, is needed
            if (_layoutElementRef != null) {
                // Events other than down always pass this test, but a down counts only if it falls
                // inside the container's bounds without padding. A down outside those bounds, when
                // a parent exists, matches neither branch, so the result stays false.
                if (_layoutElementRef.getLayoutElement().getLayoutContainerParent() != null
                        && (ev.getAction() != MotionEvent.ACTION_DOWN
                        || _layoutElementRef.getLayoutElement().getLayoutContainerParent().getBoundsWithoutPadding().contains(_pRecycle))) {
                    // Getting the right view for the event
                    if (ev.getAction() == MotionEvent.ACTION_DOWN && _layoutElementRef != null) {
                        // Decided only once per gesture, on the down event; later events reuse the
                        // stored answer.
                        _isGestureRedirected = _eventWell.handleEventByAnotherLayoutElement(_layoutElementRef, ev);
                    }

                    // Redirect the gesture to the reader
                    if (_isGestureRedirected) {
                        // Handling the bridged event
                        _eventWell.onBridgeTouchEvent(_layoutElementRef, ev);
                        result = true;

                        // It's all done ... need to "forget" it now
                        if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                            _isGestureRedirected = false;
                            // The final UP or CANCEL of a redirected gesture is still bridged but
                            // returns false, and the flag is reset for the next gesture.
                            result = false;
                        }
                    } else {
                        // Handling the event by the webview tab
                        result = super.onTouchEvent(ev);
                    }
                } else if (_layoutElementRef.getLayoutElement().getLayoutContainerParent() == null) {
                    // if no parent -> fullscreen mode
                    result = super.onTouchEvent(ev);
                }
            } else {
                // In case the layoutElement is null handling the event by the web view
                result = super.onTouchEvent(ev);
            }
        }
        return result;
    }
}
