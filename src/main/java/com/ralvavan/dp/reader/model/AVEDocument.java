/*
 * Holds the parsed reader document: articles, anchors, media, text styles, layout descriptions and
 * display flags. It also answers navigation and layout queries over them. Article queries walk the
 * articles list and, for page counts, delegate to each Article. Layout queries look up the layout
 * description table by id or orientation, falling back to an undefined-orientation entry and then
 * to whichever key the table enumerates first. Page display is derived when the document type is
 * set, and paging mode is resolved from the type on every read, so setDocumentType should come
 * before those values are relied on.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;

import com.ralvavan.dp.reader.model.gui.MenuBarDescription;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AVEDocument {

    /**
     * Paging mode values. PAGING_MODE_DEFAULT is never returned by getPagingMode, which replaces
     * it with a mode chosen from the document type.
     */
    public static final int PAGING_MODE_COLUMNED = 0;
    public static final int PAGING_MODE_LINEAR = 1;
    public static final int PAGING_MODE_DEFAULT = -1;

    /**
     * Navigation modes with fixed integer identifiers, from NONE at -2 up to TAB_OVERLAY at 2,
     * which getTransitionType maps back from an int.
     */
    public static enum NavigationModeType {
        NONE(-2), SCROLL(-1), SWIPE(0), TAB(1), TAB_OVERLAY(2);

        private int _value;

        private NavigationModeType(int identifier) {
            _value = identifier;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear search over values() that returns the first mode whose identifier matches, e.g. 1
         * gives TAB. An unmatched identifier such as 3 gives null, so callers must handle null.
         */
        public static NavigationModeType getTransitionType(int identifier) {
            NavigationModeType result = null;

            for (NavigationModeType itemType : NavigationModeType.values()) {
                if (itemType.getValue() == identifier) {
                    result = itemType;
                    break;
                }
            }

            return result;
        }
    }

    private Constants.AVEDocumentType _documentType;
    /**
     * Null until set explicitly or until setDocumentType derives it.
     */
    private Constants.PageDisplay _pageDisplay;
    private AVEDocumentDescription _documentDescription;

    // Layout
    private Hashtable<String, LayoutDescription> _layoutDescriptions;

    /**
     * List position is the article index returned by getIndexForArticle, getIndexForSummaryArticle
     * and getIndexArticleFromPageIndexAVEPDF.
     */
    private List<Article> _articles = new ArrayList<Article>();
    private Article _summaryArticle;

    private boolean _canZoom;
    private boolean _rightToLeftMode;
    private boolean _singleSnapMode;

    // Transitions and navigation
    private PageTransition.TransitionType _pageTransitionType;
    private NavigationModeType _articleNavigation;
    private NavigationModeType _pageNavigation;

    private Map<String, Anchor> _anchors = new HashMap<String, Anchor>();
    private Map<String, Media> _medias = new HashMap<String, Media>();
    private Map<String, TextStyle> _textStyles = new HashMap<String, TextStyle>();

    private MenuBarDescription _menuBar;

    /**
     * Holds PAGING_MODE_DEFAULT until set; getPagingMode resolves that default on each call.
     */
    private int _pagingMode;
    private boolean _swipeEnabled;
    /**
     * Tri-state cache for hasTwoDimension: null means not yet computed.
     */
    private Boolean _hasTwoDimensions;
    /**
     * Boxed, but only ever assigned non-null values here (the constructor sets true and the
     * setters take a boolean), so the unboxing getters never see null.
     */
    private Boolean _saveLastPageRead;
    private Boolean _saveArticleSession;

    /**
     * Boolean fields not set here (_canZoom, _rightToLeftMode, _singleSnapMode) start false. Page
     * display, document type, description and menu bar stay null until set.
     */
    public AVEDocument() {
        // Layout
        _layoutDescriptions = new Hashtable<String, LayoutDescription>();

        _pageTransitionType = PageTransition.TransitionType.SCROLL;
        _pagingMode = PAGING_MODE_DEFAULT;
        _swipeEnabled = true;
        _hasTwoDimensions = null;
        // Chained assignment sets both session flags to true.
        _saveArticleSession = _saveLastPageRead = true;
        _articleNavigation = NavigationModeType.SWIPE;
        _pageNavigation = NavigationModeType.SWIPE;
    }

    public List<Article> getArticles() {
        return _articles;
    }

    public Map<String, Anchor> getAnchors() {
        return _anchors;
    }

    public void setPageTransitionType(PageTransition.TransitionType transitionType) {
        _pageTransitionType = transitionType;
    }

    public PageTransition.TransitionType getPageTransitionType() {
        return _pageTransitionType;
    }

    public NavigationModeType getArticleNavigation() {
        return _articleNavigation;
    }

    public void setArticleNavigation(NavigationModeType articleNavigation) {
        _articleNavigation = articleNavigation;
    }

    public NavigationModeType getPageNavigation() {
        return _pageNavigation;
    }

    public void setPageNavigation(NavigationModeType pageNavigation) {
        _pageNavigation = pageNavigation;
    }

    /**
     * Maps a zero-based page index to the index of the article holding it, or -1 if the index lies
     * past the last counted page. pageCount starts at -1 so it always holds the zero-based index
     * of the last page reached. Each article adds only the count of the first page of its first
     * layout. Example: a plain first page then a two-page Spread give pageCount 0 then 2, so
     * pageIndex 2 returns 1.
     */
    public int getIndexArticleFromPageIndexAVEPDF(int pageIndex) {
        int articleIndex = -1;
        int articleCpt = -1;
        int pageCount = -1;

        while (articleCpt < _articles.size() - 1 && articleIndex == -1) {

            Article article = _articles.get(++articleCpt);
            // An article with no layouts, or a first layout with no pages, makes get(0) throw
            // IndexOutOfBoundsException.
            Layout layout = article.getLayouts().get(0);

            Page page = layout.getPages().get(0);

            if (page instanceof Spread) {

                int incr = ((Spread) page).getPages().size();
                // An empty spread still occupies one page index.
                if (incr == 0)
                    incr = 1;

                pageCount += incr;

            } else {
                pageCount++;
            }

            // A negative pageIndex matches the first article, since pageCount is already 0 there.
            if (pageCount >= pageIndex) {
                articleIndex = articleCpt;
            }

        }

        return articleIndex;
    }

    /**
     * Replaces the list reference. hasTwoDimension keeps any value it has already cached.
     */
    public void setArticles(List<Article> articles) {
        _articles = articles;
    }

    public void setAnchors(Map<String, Anchor> anchors) {
        _anchors = anchors;
    }

    public Map<String, Media> getMedias() {
        return _medias;
    }

    public void setMedias(Map<String, Media> medias) {
        _medias = medias;
    }

    public Map<String, TextStyle> getTextStyles() {
        return _textStyles;
    }

    public TextStyle getTextStyles(String name) {
        return _textStyles.get(name);
    }

    public void setTextStyles(Map<String, TextStyle> textStyles) {
        _textStyles = textStyles;
    }

    public Constants.PageDisplay getPageDisplay() {
        return _pageDisplay;
    }

    public void setPageDisplay(Constants.PageDisplay pageDisplay) {
        _pageDisplay = pageDisplay;
    }

    /**
     * True only for magazine-type documents, and false while the type is unset.
     */
    public boolean hasFadeTransitionEnable() {
        return (_documentType == Constants.AVEDocumentType.AVEDocumentTypeMag);
    }

    public boolean isCanZoom() {
        return _canZoom;
    }

    public void setCanZoom(boolean canZoom) {
        _canZoom = canZoom;
    }

    public boolean isRightToLeftMode() {
        return _rightToLeftMode;
    }

    public void setRightToLeftMode(boolean rightToLeftMode) {
        _rightToLeftMode = rightToLeftMode;
    }

    public void setSummaryArticle(Article summaryArticle) {
        _summaryArticle = summaryArticle;
    }

    public Article getSummaryArticle() {
        return _summaryArticle;
    }

    public void setSingleSnapMode(boolean singleSnapMode) {
        _singleSnapMode = singleSnapMode;
    }

    public boolean isSingleSnapMode() {
        return _singleSnapMode;
    }

    public void setDocumentDescription(AVEDocumentDescription documentDescription) {
        _documentDescription = documentDescription;
    }

    public AVEDocumentDescription getDocumentDescription() {
        return _documentDescription;
    }

    /**
     * Page display is derived only when none was set: magazine gets smart fill, any other type
     * gets the default. A setPageDisplay call made before this keeps its value; one made after
     * overrides the derived value.
     */
    public void setDocumentType(Constants.AVEDocumentType type) {
        this._documentType = type;
        if (_pageDisplay == null) {
            _pageDisplay = (type == Constants.AVEDocumentType.AVEDocumentTypeMag) ? Constants.PageDisplay.PageDisplaySmartFill
                    : Constants.PageDisplay.PageDisplayDefault;
        }
    }

    public Constants.AVEDocumentType getDocumentType() {
        return _documentType;
    }

    /**
     * Sums Article.getNbrTotalPages, which counts only each article's first layout and lets each
     * spread add its page count.
     */
    public int getNbrTotalPages() {
        int nbrPages = 0;
        for (Article article : _articles) {
            nbrPages += article.getNbrTotalPages();
        }

        return nbrPages;
    }

    /**
     * return location of the article otherwise return 0
     */
    public int getIndexForArticle(String articleID) {
        // A match on the first article cannot be told apart from no match. With duplicate IDs the
        // last one wins, because the loop never stops early. An article with a null ID throws
        // NullPointerException.
        int index = 0;
        int indexArticle = 0;
        for (Article article : _articles) {
            if (article.getID().equals(articleID)) {
                index = indexArticle;
            }

            indexArticle++;
        }

        return index;
    }

    /**
     * Returns the index of the last article flagged as summary, or 0 when none is, which equals
     * the first article's index. It reads Article.isSummary, not the _summaryArticle field.
     */
    public int getIndexForSummaryArticle() {
        int index = 0;
        int indexArticle = 0;
        for (Article article : _articles) {
            if (article.isSummary()) {
                index = indexArticle;
            }

            indexArticle++;
        }

        return index;
    }

    public Anchor getAnchor(String name) {
        return _anchors.get(name);
    }

    @Override
    public String toString() {
        // Debug dump built by repeated string concatenation. The media, text style and anchor
        // sections follow HashMap iteration order, so their order is unspecified.
        String toString = "AVEDocument " + _documentType;

        toString += "\nMEDIAS : \n\n";
        // Medias
        for (Map.Entry<String, Media> mediaEntry : _medias.entrySet()) {
            toString += "- " + mediaEntry.getValue().toString() + "\n";
        }

        toString += "\nTEXTSTYLES : \n\n";
        // Text styles
        for (Map.Entry<String, TextStyle> textStyleEntry : _textStyles.entrySet()) {
            toString += "- " + textStyleEntry.getValue().toString() + "\n";
        }

        toString += "\nARTICLES : \n\n";
        // Articles
        for (Article article : _articles) {
            toString += article.toString() + "\n\n";
        }

        toString += "\nANCHORS : \n\n";
        // Anchors
        for (Map.Entry<String, Anchor> anchorEntry : _anchors.entrySet()) {
            toString += anchorEntry.getValue().toString() + "\n\n";
        }

        return toString;
    }

    public void setMenuBar(MenuBarDescription menuBar) {
        _menuBar = menuBar;
    }

    public MenuBarDescription getMenuBar() {
        return _menuBar;
    }

    // Layout
    public Hashtable<String, LayoutDescription> getLayoutDesc() {
        // Returns the live table, so changes made by callers affect every layout lookup here.
        return _layoutDescriptions;
    }

    public LayoutDescription getLayoutDesc(String id) {
        return _layoutDescriptions.get(id);
    }

    /**
     * Keyed by description id: a second description with the same id replaces the first, and a
     * null id makes Hashtable throw NullPointerException.
     */
    public void addLayoutDesc(LayoutDescription layoutDesc) {
        _layoutDescriptions.put(layoutDesc.getId(), layoutDesc);
    }

    /**
     * Reuses the description registered under defaultLayout if one exists. Otherwise it creates
     * one with undefined orientation and registers it, so later calls and orientation lookups see
     * it. Each call returns a new Layout wrapping that shared description.
     */
    public Layout createDefaultLayout() {
        LayoutDescription defaultLayoutDesc = _layoutDescriptions.get("defaultLayout");
        if (defaultLayoutDesc == null) {
            defaultLayoutDesc = new LayoutDescription("defaultLayout");
            defaultLayoutDesc.setOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
            _layoutDescriptions.put(defaultLayoutDesc.getId(), defaultLayoutDesc);
        }

        return new Layout(defaultLayoutDesc);
    }

    // Return the description matching "layoutDesc", else the first
    // description of the description list
    public LayoutDescription getLayout(LayoutDescription layoutDesc) {
        // The fallback key comes from Hashtable enumeration, which is not insertion order. On an
        // empty table nextElement throws NoSuchElementException.
        LayoutDescription result = _layoutDescriptions.get(layoutDesc.getId());
        if (result == null) {
            Enumeration<String> e = _layoutDescriptions.keys();
            result = _layoutDescriptions.get(e.nextElement());
        }

        return result;
    }

    // Return the best layout description for the current orientation
    public LayoutDescription getBestLayout(Context context) {
        // Find orientation
        int currentOrientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
        // Any configuration other than portrait, including landscape or undefined, is treated as
        // horizontal.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentOrientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
        }

        // Matching is exact. An undefined-orientation description is used only when no exact match
        // exists, and the final fallback fails on an empty table just as in getLayout.
        LayoutDescription layoutDesc = findRefLayoutByOrientation(currentOrientation);

        // Try to find a layout like UNDEFINED
        if (layoutDesc == null) {
            layoutDesc = findRefLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
        }

        // Else take the first layout description
        if (layoutDesc == null) {
            Enumeration<String> e = _layoutDescriptions.keys();
            layoutDesc = _layoutDescriptions.get(e.nextElement());
        }

        return layoutDesc;
    }

    /**
     * Scans every key without stopping, so with several matches the one enumerated last is
     * returned; null if none.
     */
    private LayoutDescription findRefLayoutByOrientation(int orientation) {
        LayoutDescription layoutDesc = null;
        Enumeration<String> e = _layoutDescriptions.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            if (_layoutDescriptions.get(key).getOrientation() == orientation) {
                layoutDesc = _layoutDescriptions.get(key);
            }
        }
        return layoutDesc;
    }

    /**
     * Undefined-orientation descriptions count as usable for horizontal. isAvailableVLayout
     * applies the same rule for vertical, so one undefined description makes both true.
     */
    public boolean isAvailableHLayout() {
        boolean isAvailable = false;
        Enumeration<String> e = _layoutDescriptions.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            if (_layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL
                    || _layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    public boolean isAvailableVLayout() {
        boolean isAvailable = false;
        Enumeration<String> e = _layoutDescriptions.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            if (_layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL
                    || _layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Searches every layout element of every page, layout and article, skipping elements with a
     * null ID. It returns the last match in that order, or null when the ID is null or nothing
     * matches.
     */
    public LayoutElementDescription findLayoutElementDescriptionByID(String layoutElementID) {
        LayoutElementDescription result = null;
        if (layoutElementID != null) {
            // For each Article
            for (Article article : _articles) {
                // For each Layout.
                for (Layout layout : article.getLayouts()) {
                    // For each Page
                    for (Page page : layout.getPages()) {
                        // For each layout element
                        for (LayoutElementDescription layoutElemDesc : page.getLayoutElements()) {
                            // Keep the element whose ID matches
                            if (layoutElemDesc.getID() != null) {
                                if (layoutElemDesc.getID().equals(layoutElementID)) {
                                    result = layoutElemDesc;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Computed on first call and cached: true when any layout of any article has more than one
     * page. The break leaves only the inner loop, so later articles are still scanned but cannot
     * reset the flag. Changes to the articles after the first call are not reflected.
     */
    public boolean hasTwoDimension() {
        if (_hasTwoDimensions == null) {
            _hasTwoDimensions = false;
            for (Article article : _articles) {
                // For each Layout.
                for (Layout layout : article.getLayouts()) {
                    if (layout.getPages().size() > 1) {
                        _hasTwoDimensions = true;
                        break;
                    }
                }
            }
        }

        return _hasTwoDimensions;
    }

    public void setSwipeEnabled(boolean b) {
        _swipeEnabled = b;
    }

    public boolean isSwipeEnabled() {
        return _swipeEnabled;
    }

    public void setPagingMode(int value) {
        _pagingMode = value;
    }

    /**
     * Resolved on each call: with no explicit mode, magazine documents get COLUMNED and every
     * other type, including an unset one, gets LINEAR. Example: the default mode with magazine
     * type returns 0.
     */
    public int getPagingMode() {
        int mode = _pagingMode;

        if (mode == PAGING_MODE_DEFAULT) {
            mode = PAGING_MODE_LINEAR;
            if (getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
                mode = PAGING_MODE_COLUMNED;
            }
        }

        return mode;
    }

    public void setSaveLastPageRead(boolean saveLastPageRead) {
        _saveLastPageRead = saveLastPageRead;
    }

    public boolean isLastPageReadSaved() {
        return _saveLastPageRead;
    }

    public void setSaveArticleSession(boolean saveArticleSession) {
        _saveArticleSession = saveArticleSession;
    }

    public boolean isArticleSessionSaved() {
        return _saveArticleSession;
    }
}
