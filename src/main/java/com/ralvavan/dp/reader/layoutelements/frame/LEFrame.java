package com.ralvavan.dp.reader.layoutelements.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

/**
 * LayoutElementFrame correspond to the Frame layout element
 * 
 */
public class LEFrame extends LayoutElement<LEFrameDescription> {

    /**
     * Constructor
     * 
     * @param context
     */
    public LEFrame(Context context) {
        super(context);
    }

    /**
     * Init the layout element frame
     */
    @SuppressWarnings("deprecation")
    @Override
    public void load() {
        setVisibility(getDPVisibility() ? View.VISIBLE : View.INVISIBLE);

        // Any type other than 0, 1 or 2 leaves the background untouched.
        int type = _layoutElementDescription.getFrameType();

        // 0: plain color, 1: gradient, 2: complex shape
        if (type == 0) {
            // Set the background with the defined color
            setBackgroundColor(_layoutElementDescription.getColor());

        }

        else if (type == 1) {
            // Color for gradient
            int[] colors = new int[] { _layoutElementDescription.getColor1(), _layoutElementDescription.getColor2() };
            // Get gradient direction
            GradientDrawable.Orientation gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
            // Only the exact value "top" switches to vertical; null or any other text keeps left
            // to right.
            if ("top".equals(_layoutElementDescription.getGradientDirection())) {
                gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
            }
            // Make gradient
            GradientDrawable gd = new GradientDrawable(gradientOrientation, colors);

            // Apply gradient to layout element
            setBackgroundDrawable(gd);
        }

        else if (type == 2) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {

                // The toast is posted through runOnUiThread, so load may be called off the UI
                // thread; the context must be an Activity.
                @Override
                public void run() {
                    Toast.makeText(getContext(), "complex frame shapes not implemented yet !", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Not supported by frame
     */
    @Override
    public void preload() {
    }

    /**
     * Not supported by frame
     */
    @Override
    public void destroy() {
    }

    /**
     * Not supported by frame
     */
    @Override
    public void onParentVisibleRectChange(Constants.Rect rectVisible, Constants.Rect orgRect) {
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // Returning null means a plain frame takes no gestures; subclasses override this to
        // receive them.
        return null;
    }

}
