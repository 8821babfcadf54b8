package com.ralvavan.dp.reader.model;

/**
 * A named place in the document that actions can jump to: a page or spread, a marker inside a
 * sub-layout, or a content index of an image collection. The parser that registers it sets the
 * article and page indexes.
 */
public class Anchor {

	/**
	 * What the anchor points to. A Page anchor only needs the article and page indexes; the other
	 * types also name a layout element that is acted on once the page is reached.
	 */
	public enum AnchorType {
		Page,
		SublayoutMarker,
		ImgCollectionContentIndex
	}

	private String _name;
	private AnchorType _anchorType = AnchorType.Page;

	private int _articleIndex = -1;
	private int _pageIndexInArticle = -1;

	/** Id of the layout element that holds the anchor (sub-layout or image collection). */
	private String _layoutElementID;
	/** Page of the sub-layout, or content index of the collection, that holds the anchor. */
	private int _indexInLayoutElement = -1;
	/** Frame of the marker inside its element, relative to the element. */
	private Constants.Rect _frameInElement;

	public Anchor(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public AnchorType getAnchorType() {
		return _anchorType;
	}

	public void setAnchorType(AnchorType anchorType) {
		_anchorType = anchorType;
	}

	public int getArticleIndex() {
		return _articleIndex;
	}

	public void setArticleIndex(int articleIndex) {
		_articleIndex = articleIndex;
	}

	public int getPageIndexInArticle() {
		return _pageIndexInArticle;
	}

	public void setPageIndexInArticle(int pageIndexInArticle) {
		_pageIndexInArticle = pageIndexInArticle;
	}

	public String getLayoutElementID() {
		return _layoutElementID;
	}

	public void setLayoutElementID(String layoutElementID) {
		_layoutElementID = layoutElementID;
	}

	public int getIndexInLayoutElement() {
		return _indexInLayoutElement;
	}

	public void setIndexInLayoutElement(int indexInLayoutElement) {
		_indexInLayoutElement = indexInLayoutElement;
	}

	public void setFrameInElement(Constants.Rect frameInElement) {
		_frameInElement = frameInElement;
	}

	@Override
	public String toString() {
		return "Anchor [name=" + _name + ", type=" + _anchorType + ", articleIndex=" + _articleIndex + ", pageIndexInArticle="
				+ _pageIndexInArticle + ", layoutElementID=" + _layoutElementID + ", indexInLayoutElement=" + _indexInLayoutElement + "]";
	}
}
