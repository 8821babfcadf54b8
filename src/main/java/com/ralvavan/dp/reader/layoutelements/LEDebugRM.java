/*
 * Debug layout element that paints a translucent green background and draws a hairline black
 * rectangle over its full width and height. It checks the placement computed by LayoutElement
 * using nothing but canvas calls. Loading, preloading and destruction do nothing, and it returns
 * no event well listener.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * This class is only use for debugging purpose. It will draw all the canvas in a "readability mode" leElement to test
 * the coordinate system using only canvas instruction.
 *
 */
public class LEDebugRM extends LayoutElement<LayoutElementDescription>
{
    /**
     * Spans the view from (0,0) to its current size; onSizeChanged only ever updates right and
     * bottom, so left and top stay 0.
     */
    private Rect _borderBounds = new Rect();
    private Paint _borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LEDebugRM(Context context)
    {
        super(context);

        _borderPaint.setStyle(Paint.Style.STROKE);
        _borderPaint.setColor(Color.BLACK);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
    {
        super.setLayoutElementDescription(layoutElementDescription);

        // An alpha of 96 out of 255 lets whatever lies under the debug box show through.
        setBackgroundColor(Color.argb(96, 0, 192, 0));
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
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Keeps the outline matching the new size, so the stroke in onDraw traces the element's
        // edges.
        _borderBounds.right = w;
        _borderBounds.bottom = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Drawn after the superclass pass, so the outline sits on top of the background.
        canvas.drawRect(_borderBounds, _borderPaint);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return null;
    }

}
