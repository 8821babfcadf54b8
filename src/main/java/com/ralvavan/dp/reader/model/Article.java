/*
 * Holds one article: an id, a title, a summary flag and its alternative layouts. Its lookups
 * choose a layout by id or by device orientation, and its page counts come from the first layout.
 * The public layout lookups and the page counts read the first layout, so they need a non-empty
 * layouts list. Where several layouts match, the last one wins, because no loop here stops early.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Article {

    private String _id;
    private String _title;
    private boolean _summary;

    private List<Layout> _layouts = new ArrayList<Layout>();

    public Article() {
    }

    public String getID() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public boolean isSummary() {
        return _summary;
    }

    public void setSummary(boolean summary) {
        this._summary = summary;
    }

    public List<Layout> getLayouts() {
        return _layouts;
    }

    public void setLayouts(List<Layout> layouts) {
        this._layouts = layouts;
    }

    /**
     * Matches on the layout's own id, unlike getLayoutByDescription, which compares its
     * description's id. With no match it logs an error and returns the first layout; an empty list
     * throws at that point.
     */
    public Layout getLayout(LayoutDescription layoutDesc) {
        Layout result = null;
        for (Layout layout : _layouts) {
            if (layout.getId().equals(layoutDesc.getId())) {
                result = layout;
            }
        }

        if (result == null) {
            // If still null take the first layout.
            Log.e("Article", "No layout fouded with id : " + layoutDesc.getId());
            result = _layouts.get(0);
        }

        return result;
    }

    /**
     * IDs are compared by content. If nothing matches it falls through to the first layout, and an
     * empty list throws before the loop.
     */
    public Layout getLayoutByDescription(LayoutDescription layoutDesc) {
        Layout result = _layouts.get(0);
        // No early exit, so with duplicate description ids the last one is kept.
        for (Layout layout : _layouts) {
            if (layout.getLayoutDescription().getId().equals(layoutDesc.getId())) {
                result = layout;
            }

        }

        return result;
    }

    public LayoutDescription getBestLayout(Context context) {
        // Find orientation
        int currentOrientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
        // Same orientation rule and fallback order as AVEDocument.getBestLayout, but over this
        // article's layouts, returning the chosen layout's description.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentOrientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
        }

        LayoutDescription layoutDesc = findLayoutByOrientation(currentOrientation);

        // Try to find a layout like UNDEFINED
        if (layoutDesc == null) {
            layoutDesc = findLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
        }

        // Else take the first layout
        if (layoutDesc == null) {
            layoutDesc = _layouts.get(0).getLayoutDescription();
        }

        return layoutDesc;
    }

    /**
     * Returns the last matching description, or null when none matches.
     */
    private LayoutDescription findLayoutByOrientation(int orientation) {
        LayoutDescription result = null;
        for (Layout layout : _layouts) {
            if (layout.getLayoutDescription().getOrientation() == orientation) {
                result = layout.getLayoutDescription();
            }
        }

        return result;
    }

    /**
     * Return the total number of pages for the current article.
     */
    public int getNbrTotalPages() {
        // Counts only the first layout. Example: pages [plain, Spread of 2, empty Spread] give 1 +
        // 2 + 1 = 4.
        int nbrPages = 0;
        Layout layout = _layouts.get(0);

        for (Page page : layout.getPages()) {
        if (page instanceof Spread) {
            int incr = ((Spread) page).getPages().size();
            if (incr == 0) {
                incr = 1;
            }

            nbrPages += incr;
        } else {
            nbrPages++;
        }
        }

        return nbrPages;
    }

    /**
     * Counts page entries, so each Spread counts once. For the example above this gives 3 screens
     * against 4 pages.
     */
    public int getNbrTotalScreen() {
        Layout layout = _layouts.get(0);
        return layout.getPages().size();
    }

    @Override
    public String toString() {
        return "\nArticle [id=" + _id + ", title=" + _title + ", summary=" + _summary + ", layouts=" + _layouts + "]\n";
    }

}
