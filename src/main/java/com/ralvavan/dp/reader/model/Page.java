package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A Page in a journal, which can be a page or a slide in a presentation
 * 
 */
public class Page {

	/** Page ID */
	protected String _id;

	/**
	 * index of the page especially for presentation
	 */
	protected String _index;

	/**
	 * index of the page
	 */
	protected String _pageIndex;

	/**
	 * Name of the page located into AVEPagePreview file
	 */
	protected String _fileName;

	/**
	 * Name of the preview page located into AVERessources folder
	 */
	protected String _preview;

	/**
	 * Name of the thumbnail page located into AVERessources folder
	 */
	protected String _thumbnail;

	/**
	 * Page's name
	 */
	protected String _name;

	/**
	 * Color of the background page
	 */
	protected String _backgroundColor;

	/**
	 * List of layout object located in the page (content, animation, video, ...)
	 */
	protected ArrayList<LayoutElementDescription> _layoutElements;

	/**
	 * List of reading zone's page
	 */
	protected ArrayList<ReadingMotion> _readingMotions;

	/**
	 * ParentArticle of the article
	 */
	protected String _parentArticleID;

	/**
	 * index of the page in the PDF File
	 */
	protected int _indexInPDF;

	/**
	 * index in the parent article
	 */
	private int _indexInArticle;

	private int _articleIndex;

	private PageTransition _transition;

	private ArrayList<LEMarkerDescription> _markers;

	/**
	 * The view size of a page (pdf or slide/card)
	 */
	protected Size _size;

	/**
	 * StatTag Field for stats features
	 */
	protected String _statTag;

	/**
	 * A free object attached to the page
	 */
	protected Object _tag;

	/**
	 * Constructor of a Page
	 */
	public Page() {
		// The transition starts with the PDF defaults from the PageTransition constructor.
		setTransition(new PageTransition());
		_layoutElements = new ArrayList<LayoutElementDescription>();
		_readingMotions = new ArrayList<ReadingMotion>();
		// The parent article starts as a placeholder string rather than null, so code testing for
		// null will not see a missing parent.
		_parentArticleID = "No Parent Article";
		// -1 marks a page with no position in the PDF.
		_indexInPDF = -1;
		setMarkers(new ArrayList<LEMarkerDescription>());
	}

	/**
	 * transition associated to the page
	 */
	public void setTransition(PageTransition transition) {
		_transition = transition;
	}

	/**
	 * transition associated to the page
	 */
	public PageTransition getTransition() {
		return _transition;
	}

	/**
	 * index of the page especially for presentation
	 * 
	 * @return
	 */
	public String getIndex() {
		return _index;
	}

	/**
	 * set the index of the page
	 * 
	 * @param index
	 */
	public void setIndex(String index) {
		_index = index;
	}

	/**
	 * set the parent article id
	 * 
	 * @param ID
	 */
	public void setParentArticleID(String ID) {
		_parentArticleID = ID;
	}

	/**
	 * get the ID of the parent article of the page
	 * 
	 * @return the identifier of the parent article
	 */
	public String getParentArticleID() {
		return _parentArticleID;
	}

	/**
	 * get the page's name in the AVEPagePreview Folder
	 * 
	 * @return the page file name
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * set the page's name in the AVEPagePreview Folder
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	/**
	 * get the preview's name in the AVERessources Folder
	 * 
	 * @return the preview name
	 */
	public String getPreview() {
		return _preview;
	}

	/**
	 * set the preview's name in the AVERessources Folder
	 * 
	 * @param preview
	 */
	public void setPreview(String preview) {
		_preview = preview;
	}

	/**
	 * get the name of the page
	 * 
	 * @return the name of the page
	 */
	public String getName() {
		return _name;
	}

	/**
	 * set the name of the page
	 * 
	 * @param name
	 */
	public void setName(String name) {
		_name = name;
	}

	/**
	 * get the thumbnail of the page
	 * 
	 * @return the thumbnail name
	 */
	public String getThumbnail() {
		return _thumbnail;
	}

	/**
	 * set the thumbnail of the page
	 * 
	 * @param thumbnail
	 */
	public void setThumbnail(String thumbnail) {
		_thumbnail = thumbnail;
	}

	/**
	 * get the background Color of the page
	 * 
	 * @return the background color
	 */
	public String getBackgroundColor() {
		return _backgroundColor;
	}

	/**
	 * set the background color of the page
	 * 
	 * @param backgroundColor
	 */
	public void setBackgroundColor(String backgroundColor) {
		_backgroundColor = backgroundColor;
	}

	/**
	 * get the size Object of the page. This size is the size of the pdf Page
	 * 
	 * @return the size of the page
	 */
	public Size getSize() {
		return _size;
	}

	/**
	 * set the size of the page. This size is the size of the pdf page
	 * 
	 * @param size
	 */
	public void setSize(Size size) {
		_size = size;
	}

	/**
	 * Give the index of the page in the PDF File
	 * 
	 * @return the index of the page in the PDF File
	 */
	public int getIndexInPDF() {
		return _indexInPDF;
	}

	/**
	 * Set the index of the page in the PDF File
	 * 
	 * @param indexInPDF
	 */
	public void setIndexInPDF(int indexInPDF) {
		_indexInPDF = indexInPDF;
	}

	/**
	 * @return the index of the page
	 */
	public String getPageIndex() {
		return _pageIndex;
	}

	/**
	 * set the page index
	 * 
	 * @param index
	 */
	public void setPageIndex(String index) {
		_pageIndex = index;
	}

	/**
	 * set the article index of the page
	 * 
	 * @param index
	 */
	public void setArticleIndex(int index) {
		_articleIndex = index;
	}

	/**
	 * get the article index of the page
	 */
	public int getArticleIndex() {
		return _articleIndex;
	}

	/**
	 * set the page index in the article
	 * 
	 * @param index
	 */
	public void setIndexInArticle(int index) {
		_indexInArticle = index;
	}

	/**
	 * get the page index in the article
	 */
	public int getIndexInArticle() {
		return _indexInArticle;
	}

	/**
	 * @return a String containing the statistic tag
	 */
	public String getStatTag() {
		return _statTag;
	}

	/**
	 * set a stat tag associated to the page
	 * 
	 * @param statTag
	 */
	public void setStatTag(String statTag) {
		_statTag = statTag;
	}

	/**
	 * Free object attached to the page. Separate data from its view
	 * 
	 * @return a Object
	 */
	public Object getTag() {
		return _tag;
	}

	/**
	 * Free object attached to the page. Separate data from its view
	 * 
	 * @param tag an Object
	 */
	public void setTag(Object tag) {
		_tag = tag;
	}

	/**
	 * Set the list of layout element
	 * 
	 * @param layoutElements an array of layout element
	 */
	public void setLayoutElements(ArrayList<LayoutElementDescription> layoutElements) {
		_layoutElements = layoutElements;
	}

	/**
	 * Give the list of layout element
	 * 
	 * @return the array of layout element
	 */
	public List<LayoutElementDescription> getLayoutElements() {
		// The live list is returned, so callers can add or remove elements of this page.
		return _layoutElements;
	}

	/**
	 * get the list of reading motion associated to the page
	 * 
	 * @return am array of ReadingMotion
	 */
	public List<ReadingMotion> getReadingMotions() {
		return _readingMotions;
	}

	/**
	 * set a list of reading motion
	 * 
	 * @param readingMotions an array of reading motion
	 */
	public void setReadingMotions(ArrayList<ReadingMotion> readingMotions) {
		_readingMotions = readingMotions;
	}

	@Override
	public String toString() {
		// The id label prints _index, not _id.
		return "\nPage [id=" + _index + ", fileName=" + _fileName + ", preview=" + _preview + ", name=" + _name + ", thumbnail="
				+ _thumbnail + ", backgroundColor=" + _backgroundColor + ", layoutElements=" + _layoutElements + ", readingMotions="
				+ _readingMotions + ", size=" + _size + ", indexInPDF=" + _indexInPDF + "]\n";
	}

	@Override
	public Page clone() {
		// Built through the constructor, so the copy gets a fresh default transition and an empty
		// marker list, and the parent article, ids, indexes, stat tag and tag are not carried
		// over.
		Page o = new Page();
		o._index = _index;
		o._backgroundColor = _backgroundColor;
		o._fileName = _fileName;
		o._indexInPDF = _indexInPDF;
		o._name = _name;
		o._preview = _preview;
		o._thumbnail = _thumbnail;
		if (_size != null)
			o._size = _size.clone();

		if (_layoutElements != null)
			o._layoutElements = (ArrayList<LayoutElementDescription>) _layoutElements.clone();

		if (_readingMotions != null)
			o._readingMotions = (ArrayList<ReadingMotion>) _readingMotions.clone();

		return o;
	}

	/**
	 * Gets the first LEPDF found in the page
	 * 
	 * @return {@link LEPDFDescription}
	 */
	public LEPDFDescription getFirstLEPDF() {
		LEPDFDescription result = null;
		boolean findedFirstPDF = false;
		// Scans in list order and stops at the first match; it returns null when no element is a
		// PDF.
		for (int i = 0; (!findedFirstPDF && i < _layoutElements.size()); i++) {
			LayoutElementDescription layoutELementDesc = _layoutElements.get(i);
			if ((layoutELementDesc instanceof LEPDFDescription) && !findedFirstPDF) {
				findedFirstPDF = true;
				result = (LEPDFDescription) layoutELementDesc;
			}
		}
		return result;
	}

	public void setId(String value) {
		_id = value;
	}

	public String getId() {
		return _id;
	}

	public void setMarkers(ArrayList<LEMarkerDescription> markers) {
		_markers = markers;
	}

	public ArrayList<LEMarkerDescription> getMarkers() {
		return _markers;
	}

	public void addMarker(LEMarkerDescription marker) {
		// Throws if setMarkers was given null.
		_markers.add(marker);
	}

}
