package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * Defines behavior common to all browse bars.
 * The specificities of each implementation are set out in the {@link BrowseBarDescription} instance that is attached to the browse bar.
 */
public abstract class BrowseBar extends RemoveableLinearLayout {

    /**
     * Implemented by an object that wants to be notified of the events that happen in the browse bar.
     */
    public interface BrowseBarListener {
        Bitmap getThumbnailBitmap(int pageIndex, float zoomFactor);

        Bitmap getThumbnailBitmap(int pageIndex, int columnNumber);

        Constants.Size getThumbnailBitmapSize(int pageIndex, int columnNumber);

        String getFormatedPageIndex(int pageIndex);

        int getNumberOfPages();

        int getNumberOfArticles();

        void goToArticle(int index);

        void onSeekChanged(int pageIndex);

        void onMenuAction(View view, int gravity, AveActionDescription aveActionDescription);
    }

    protected BrowseBarListener listener;
    protected BrowseBarDescription browseBarDescription;

    public BrowseBar(Context context) {
        super(context);
    }

    public void setListener(BrowseBarListener listener) {
        this.listener = listener;
    }

    public BrowseBarDescription getBrowseBarDescription() {
        return browseBarDescription;
    }

    public void setBrowseBarDescription(BrowseBarDescription browseBarDescription) {
        this.browseBarDescription = browseBarDescription;
    }

    /**
     * Create a new browse bar from a description
     *
     * @param descrip The description of the browse bar. Can be null.
     * @return A browse bar generated regarding the description provided.
     */
    public static BrowseBar createBrowseBarFromDescription(Context c, BrowseBarDescription descrip) {
        // A null description falls back to a default SpreadBarDescription, so a spread bar is
        // always built in that case.
        if (descrip == null) {
            descrip = new SpreadBarDescription();
        }

        BrowseBar result = null;

        // SpreadBarDescription is the only type handled here. Any other description leaves result
        // null, and the next line then throws NullPointerException.
        if (descrip instanceof SpreadBarDescription) {
            result = new SpreadBar(c, (SpreadBarDescription) descrip);
        }
        result.setBrowseBarDescription(descrip);

        return result;
    }

    /**
     * The bar fills the parent's width, and its height is the description height converted from
     * dips to pixels. Position 0 puts the bar at the bottom and 1 at the top; any other value
     * leaves gravity unset. setBrowseBarDescription() must have been called first.
     */
    public FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams paramsBrowseBar = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Pixels.convertDipsToPixels(getContext(), browseBarDescription.getHeight()));

        if (browseBarDescription.getPosition() == 0) {
            paramsBrowseBar.gravity = Gravity.BOTTOM;
        } else if (browseBarDescription.getPosition() == 1) {
            paramsBrowseBar.gravity = Gravity.TOP;
        }

        return paramsBrowseBar;
    }

    public abstract void isAtArticle(int articleIndex);
}
