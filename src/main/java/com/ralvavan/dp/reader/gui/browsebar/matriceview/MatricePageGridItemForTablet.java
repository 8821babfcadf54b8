/*
 * Builds the same grid cell as its parent, then enlarges the label that the parent creates.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;

/**
 * Grid cell of {@link MatriceViewActivity} on tablets: the cells are wider there (220 dip instead
 * of 160), and the page label is written larger to match.
 */
public class MatricePageGridItemForTablet extends MatricePageGridItem
{
    public MatricePageGridItemForTablet(Context context)
    {
        super(context);
    }

    @Override
    protected void buildUI()
    {
        super.buildUI();

        // Runs after super.buildUI so that the label already exists; TextView.setTextSize(float)
        // takes scaled pixels.
        _numPagesTextView.setTextSize(14);
    }
}
