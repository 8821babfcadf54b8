/*
 * Models a spread as a Page whose attributes are derived from an ordered list of sub-pages. Most
 * string getters check the spread's own value first; when it is null or empty, they join the
 * matching sub-page values with ";" in list order and cache the result in the inherited field.
 * Later calls return that cached value until a setter replaces it. The size is the sum of the
 * widths with the tallest height, and the x-offset helpers walk the same widths to place a
 * sub-page inside the spread. Layout elements and reading motions are merged from the sub-pages
 * into the spread's own lists each time they are read.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a spread element.
 *
 */
public class Spread extends Page {

    /** The list of #Page included in the spread. */
    private List<Page> _pages = new ArrayList<Page>();

    /**
     * Gets the pages.
     *
     * @return the pages
     */
    public List<Page> getPages() {
        // Returns the live list, so edits made through it after a value was derived do not update
        // the cached joined values until the matching setter clears them.
        return _pages;
    }

    /**
     * Sets the pages.
     *
     * @param pages the new pages
     */
    public void setPages(List<Page> pages) {
        // Replacing the list leaves any values already derived and cached from the old pages in
        // place.
        _pages = pages;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getIndex()
     */
    @Override
    public String getIndex() {
        // Unlike most of the other getters, this one derives a value only for two or more
        // sub-pages; with one sub-page the stored value is returned as is. Example: sub-page
        // indexes "3" and "4" give "3;4", which is then cached in _index.
        if ((_index == null || _index.equals("")) && _pages.size() > 1) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getIndex();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _index = result;
        }
        return _index;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getFileName()
     */
    @Override
    public String getFileName() {
        // Same two-page rule as getIndex, so two sub-pages named "a.jpg" and "b.jpg" give
        // "a.jpg;b.jpg".
        if ((_fileName == null || _fileName.equals("")) && _pages.size() > 1) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getFileName();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _fileName = result;
        }
        return _fileName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getPreview()
     */
    @Override
    public String getPreview() {
        // Sub-pages with a null preview contribute nothing, and the separator is appended only
        // after a non-null preview that is not the last entry.
        if ((_preview == null || _preview.equals("")) && _pages.size() > 0) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                if (_pages.get(i).getPreview() != null) {
                    result += _pages.get(i).getPreview();
                    if (i != _pages.size() - 1) {
                        result += ";";
                    }
                }
            }
            _preview = result;
        }

        // An empty result is stored and returned as null, so callers see null rather than "". This
        // covers both a result derived from sub-pages that have no previews and an empty value set
        // directly.
        if (_preview != null && _preview.equals("")) {
            _preview = null;
        }

        return _preview;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#setPreview(java.lang.String)
     */
    @Override
    public void setPreview(String preview) {
        _preview = preview;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getName()
     */
    @Override
    public String getName() {
        // Derived for one or more sub-pages; a sub-page whose name is null contributes the text
        // "null" through string concatenation.
        if ((_name == null || _name.equals("")) && _pages.size() > 0) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getName();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _name = result;
        }
        return _name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#setName(java.lang.String)
     */
    @Override
    public void setName(String name) {
        _name = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getThumbnail()
     */
    @Override
    public String getThumbnail() {
        // The joined value is a single string, so consumers must split it again, as
        // SpreadHelper.splitString does.
        if ((_thumbnail == null || _thumbnail.equals("")) && _pages.size() > 0) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getThumbnail();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _thumbnail = result;
        }
        return _thumbnail;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#setThumbnail(java.lang.String)
     */
    @Override
    public void setThumbnail(String thumbnail) {
        _thumbnail = thumbnail;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getBackgroundColor()
     */
    @Override
    public String getBackgroundColor() {
        // Colours are joined like the other strings, so a two-page spread yields two colour
        // strings inside one value rather than a single colour.
        if ((_backgroundColor == null || _backgroundColor.equals("")) && _pages.size() > 0) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getBackgroundColor();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _backgroundColor = result;
        }
        return _backgroundColor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#setBackgroundColor(java.lang.String)
     */
    @Override
    public void setBackgroundColor(String backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getSize()
     */
    @Override
    public Constants.Size getSize() {

        // Derived only while _size is null, so calling setSize(null) forces it to be recomputed.
        // Example: pages of 400x600 and 500x580 give 900x600, because the pages sit side by side
        // and the height is that of the tallest page.
        if (_size == null && _pages.size() > 0) {
            double width = 0;
            double height = 0;
            for (int i = 0; i < _pages.size(); i++) {
                width += _pages.get(i).getSize().width;
                height = Math.max(height, _pages.get(i).getSize().height);
            }
            _size = new Constants.Size(width, height);
        }

        return _size;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#setSize(com.ralvavan.dp.reader.model.Constants.Size)
     */
    @Override
    public void setSize(Constants.Size size) {
        _size = size;
    }

    /**
     * Gets the offset along the x-axis for the page at the specified index in all pages in the {@link Spread}
     * 
     * @param subPageIndex
     * @return
     */
    public float getOffsetXForPageAtIndex(int subPageIndex) {
        // Sums the widths of all sub-pages before subPageIndex. Index 0 gives 0, and index 2 with
        // widths 400 and 500 gives 900. An index above the page count makes List.get throw
        // IndexOutOfBoundsException.
        float offsetX = 0;

        for (int i = 0; i < subPageIndex; i++) {
            offsetX += _pages.get(i).getSize().width;
        }

        return offsetX;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getIndexInPDF()
     */
    @Override
    public int getIndexInPDF() {
        // A spread with sub-pages overwrites the stored value with -1 on every call, so a value
        // passed to setIndexInPDF lasts only while the page list is empty; the per-page positions
        // come from getIndexRangeInPDF.
        if (_pages.size() > 0) {
            _indexInPDF = -1;
        }
        return _indexInPDF;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#setIndexInPDF(int)
     */
    @Override
    public void setIndexInPDF(int indexInPDF) {
        _indexInPDF = indexInPDF;
    }

    /**
     * Gets the list of indexes for all #Page in the spread.
     *
     * @return the index range in pdf
     */
    public String[] getIndexRangeInPDF() {
        // Each sub-page's index is joined and then split again on ";", so pages at 3 and 4 give
        // {"3","4"}. With no sub-pages, splitting "" yields a one-element array holding "".
        String result = "";
        for (int i = 0; i < _pages.size(); i++) {
            result += _pages.get(i).getIndexInPDF();
            if (i != _pages.size() - 1) {
                result += ";";
            }
        }
        return result.split(";");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getPageIndex()
     */
    @Override
    public String getPageIndex() {
        // These joined indexes are what SpreadHelper.getPageIndexForDisplay splits and turns into
        // one-based numbers.
        if ((_pageIndex == null || _pageIndex.equals("")) && _pages.size() > 0) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getPageIndex();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _pageIndex = result;
        }

        return _pageIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#setLayoutElements(java.util.ArrayList)
     */
    @Override
    public void setLayoutElements(ArrayList<LayoutElementDescription> layoutElements) {
        _layoutElements = layoutElements;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getLayoutElements()
     */
    @Override
    public List<LayoutElementDescription> getLayoutElements() {
        // Appends each sub-page's elements to the spread's own list. Only a sub-page's first
        // element is checked, so repeated calls do not add the same sub-page twice, and elements
        // the spread already held stay ahead of the merged ones.
        for (int i = 0; i < _pages.size(); i++) {

            if (!_pages.get(i).getLayoutElements().isEmpty()) {
                if (!_layoutElements.contains(_pages.get(i).getLayoutElements().get(0))) {
                    _layoutElements.addAll(_pages.get(i).getLayoutElements());
                }
            }
        }
        
        return _layoutElements;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#getReadingMotions()
     */
    @Override
    public List<ReadingMotion> getReadingMotions() {
        // Same merge rule for reading motions: a sub-page counts as already merged when its first
        // motion is in the list.
        for (int i = 0; i < _pages.size(); i++) {

            if (!_pages.get(i).getReadingMotions().isEmpty()) {
                if (!_readingMotions.contains(_pages.get(i).getReadingMotions().get(0))) {
                    _readingMotions.addAll(_pages.get(i).getReadingMotions());
                }
            }
        }
        return _readingMotions;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.model.Page#setReadingMotions(java.util.ArrayList)
     */
    @Override
    public void setReadingMotions(ArrayList<ReadingMotion> readingMotions) {
        _readingMotions = readingMotions;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so values that no getter has derived yet appear as stored rather
        // than as joined sub-page values.
        return "\nSpread [["
                + "id=" + _index
                + ", fileName=" + _fileName
                + ", preview=" + _preview
                + ", name=" + _name
                + ", thumbnail=" + _thumbnail
                + ", backgroundColor=" + _backgroundColor
                + ", layoutElements=" + _layoutElements
                + ", readingMotions=" + _readingMotions
                + ", size=" + _size
                + ", indexInPDF=" + _indexInPDF
                + ", pages=" + _pages + "]\n";
    }
    
    /**
     * Get the position along the X axis at which the page at the specified index
     * in this spread starts
     * 
     * @param currentPageIndex
     * @return
     */
    public float getXPositionForPage(int currentPageIndex) {
        // Computes the same sum as getOffsetXForPageAtIndex: the widths of the pages before
        // currentPageIndex, as a float.
        float xPosition = 0;

        for (int i = 0; i < currentPageIndex; i++) {
            xPosition += _pages.get(i).getSize().width;
        }
        return xPosition;
    }

}
