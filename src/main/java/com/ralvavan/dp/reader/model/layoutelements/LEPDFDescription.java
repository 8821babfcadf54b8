package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * This class describes a PDF view content, located in a layout
 */
public class LEPDFDescription extends LayoutElementDescription implements Cloneable{

    /** The serial version UID.*/
    private static final long serialVersionUID = -2789130308363614097L;
    /** The source rectangle of a LayoutElementPDF constant. */
    private Rect _srcRect;
    /** The source rectangle of a LayoutElementPDF constant. */
    private Rect _srcRectRelative;
    /** This var contain the path of the pdf */
    private String _filePath;
    /** This var contain the data for locate the pdf. */
    private FileSource _fileSource;
    /** The page index of the default page */
    private int _pageIndex = 0;
    
    /**
     * Constructor.
     */
    public LEPDFDescription() {
    }
    
    /**
     * Constructor to initialize LEPDFDescription with GenericLayoutElement attributes
     * @param leDesc GenericLayoutElement from which we retrieve attributes
     */
    public LEPDFDescription(LayoutElementDescription leDesc) {
        // A null source leaves every inherited attribute at its default instead of failing; only
        // frame, page size, hidden and interaction flags are copied.
        if(leDesc!= null){
            // The relative frame is passed together with the original page size, so the frame is
            // stored against the page it was measured on.
            setRelativeFrame(leDesc.getRelativeFrame(), leDesc.getOriginalPageSize());
            setHidden(leDesc.isHidden());
            setUserInteractionEnable(leDesc.isUserInteractionEnable());
        }
    }

    /**
     * Gets the source rectangle.
     * 
     * @return The source rectangle
     */
    public Rect getSrcRect() {
        return _srcRect;
    }

    /**
     * Sets the source rectangle.
     * 
     * @param srcRect The source rectangle
     */
    public void setSrcRect(Rect srcRect) {
        this._srcRect = srcRect;
    }

    /**
     * Sets the relative source rectangle.
     * 
     * @param rect The relative source rectangle
     */
    public void setSrcRectRelative(Rect rect) {
        this._srcRectRelative = rect;
        
    }
    
    /**
     * Gets the relative source rectangle.
     * 
     * @return The relative source rectangle
     */
    public Rect setSrcRectRelative() {
        // Despite its name this method is the getter and returns the stored relative rectangle.
        return this._srcRectRelative;
    }

    /**
     * Gets the file path.
     * 
     * @return The file path
     */
    public String getFilePath() {

        // The path is resolved lazily from the file source on first call and cached; a path set
        // through a setter is returned unchanged.
        if (_filePath == null) {
            AVEDocumentController documentController = AVEDocumentController.getDocumentController();
            String path = documentController.getPathForFileSource(_fileSource);
            // A resolved path not ending in ".pdf" is not cached, so the method returns null and
            // resolves again on the next call.
            if (path.endsWith(".pdf")) {
                _filePath = path;
            }
        }
        return _filePath;
    }

    /**
     * Sets the file path.
     * 
     * @param filePath The file path
     */
    public void setFilePath(String filePath) {
        this._filePath = filePath;
    }

    /**
     * Sets the file name.
     * Calculate the file path according to the document path.
     * 
     * @param fileName the file name
     */
    public void setFileName(String fileName) {
        // The path is the document path joined with a slash, so a name such as "a.pdf" under
        // "/doc" becomes "/doc/a.pdf".
        this._filePath = AVEDocumentController.getDocumentController().getDocumentPath() + "/" + fileName;
    }
    
    /**
     * Sets the file name.
     * Calculate the file path according to the document path.
     * 
     * @param fileName the file name
     * @param pageIndex the page index of the default page to display 
     */
    public void setFileName(String fileName, int pageIndex) {
        // Sets both path and default page in one call; the page index is stored as given, with no
        // range check.
        this._filePath = AVEDocumentController.getDocumentController().getDocumentPath() + "/" + fileName;
        this._pageIndex = pageIndex;
    }

    /**
     * Sets the page index of the default page to display.
     * 
     * 
     * @param pageIndex the index
     */
    public void setPageIndex(int pageIndex) {
        this._pageIndex = pageIndex;
    }

    /**
     * Gets the page index of the default page to display.
     * 
     */
    public int getPageIndex() {
        return this._pageIndex;
    }

    /**
     * Clones this object (deep copy).
     * 
     * @return The cloned object (deep copy)
     */
    @Override
    public Object clone() {

        // The two rectangles are cloned so the copy can change them without touching this object;
        // the file source is shared with the copy.
        LEPDFDescription elem = (LEPDFDescription) super.clone();
        if (_srcRect != null) {
            elem._srcRect = (Rect) _srcRect.clone();
        }
        if (_srcRectRelative != null) {
            elem._srcRectRelative = (Rect) _srcRectRelative.clone();
        }
        return elem;
    }
    /**
     * Sets the file locator
     * 
     * @param parserFileSource
     *            the location
     */
    public void setFileSource(FileSource parserFileSource) {
        this._fileSource = parserFileSource;

    }
}
