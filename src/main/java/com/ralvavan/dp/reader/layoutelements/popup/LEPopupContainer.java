/*
 * Wraps a layout element, built from a description at the given page scale, in an arrow popup
 * whose container holds an event well and the element, both sized to the element's original
 * bounds. The element is added, loaded and started only when the factory returns something other
 * than the default element. Otherwise the container stays empty and show displays a toast instead
 * of the popup. Once the popup has finished disappearing, the element is destroyed and
 * unregistered from the event well.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

/**
 * This class displays a layout element inside an ArrowPopup.
 */
public class LEPopupContainer extends ArrowPopup {

    private LayoutElement<?> _layoutElement;
    private EventWellLayout _eventWell;

    public LEPopupContainer(Context context, LayoutElementDescription leDesc, double initialPageScale){
        super(context, 500);

        AFMultiOSWrapper.setSystemUiStatusBarVisible(_containerLayout, false);

        Constants.Rect originalBounds = LayoutElementUtils.getOriginalBounds(leDesc, initialPageScale);
        _layoutElement= LayoutElementFactory.getLayoutElement(leDesc, getContext());
        _layoutElement.setBounds(originalBounds);
        _eventWell = new EventWellLayout(getContext());
        _eventWell.setLayoutParams(new FrameLayout.LayoutParams((int) originalBounds.size.width, (int) originalBounds.size.height));
        _eventWell.setPositionFromScreen(true);
        // The listener is registered before the check below, but the well only joins the container
        // when that listener is non-null.
        _eventWell.addViewToReceiveEvents(_layoutElement.getEventWellListener());

        if (_layoutElement != null && !(_layoutElement instanceof LEDefault)) {
            if(_layoutElement.getEventWellListener() != null){
                // The well is added before the element, so it lies beneath it in the container.
                _containerLayout.addView(_eventWell);
            }
            _containerLayout.addView(_layoutElement);
            _layoutElement.load();
            _layoutElement.onStart();
        }
    }

    @Override
    public void show(View anchorView) {
        // An empty container means the content type was not handled in the constructor.
        if(_containerLayout.getChildCount() > 0){
            super.show(anchorView);
        } else {
            Toast.makeText(getContext(), "Can't show popup : Unknown content type.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onFinishedDisappear(View anchorView) {
        super.onFinishedDisappear(anchorView);
        // The element is destroyed only after the disappear animation, so it stays visible while
        // the popup closes.
        _layoutElement.destroy();
        _eventWell.removeViewToReceiveEvents(_layoutElement.getEventWellListener());
    }

}
