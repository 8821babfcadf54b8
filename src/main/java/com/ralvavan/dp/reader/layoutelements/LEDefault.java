/*
 * Layout element with no content and a transparent background. Load, preload and destroy do
 * nothing, and it returns no event well listener. It also drops parent visible-rect updates, so
 * only the positioning inherited from LayoutElement applies.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEDefault extends LayoutElement<LayoutElementDescription>
{

    public LEDefault(Context context)
    {
        super(context);
    }

    @Override
    public void load()
    {
    }

    @Override
    public void preload()
    {
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
    {
        super.setLayoutElementDescription(layoutElementDescription);

        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return null;
    }

    /**
     * Replaces the base version with a no-op, so the visible and parent rects are never stored on
     * this element.
     */
    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect)
    {
    }

}
