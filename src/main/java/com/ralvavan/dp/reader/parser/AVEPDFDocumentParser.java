/*
 * A SAX handler that turns a PDF-style document description into the AVEDocument model held by the
 * base parser. startElement and endElement work as a state machine driven by boolean flags. The
 * pages section builds one Article per spread or per lone page, the medias section fills the media
 * map, and the structure section attaches scenes, layout elements and reading motions to spreads
 * that already exist. Structure looks up spreads in _spreads by pageId, so pages must be parsed
 * before structure for scenes to find their spread. While an actions or extra node is open, SAX
 * events go to a layout element parser from LEParserFactory until it reports done.
 */
package com.ralvavan.dp.reader.parser;

import android.graphics.Color;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Media;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingMotionDescription;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for <b>PDF</b> documents.
 */
public class AVEPDFDocumentParser extends AVEDocumentParser {

	/**
	 * Current article Index.
	 */
    private int _articleIndex = 0;

	/**
	 * Current page Index.
	 */
    private static int PAGE_INDEX = 0;

	/**
	 * Map with key = Spread index (A Spread is a ArticlePage, for PDF Documents.)
	 */
    private Map<String, Spread> _spreads = new HashMap<String, Spread>();

	/**
	 * Map with key = Scene index.
	 */
    private Map<String, Spread> _scenes = new HashMap<String, Spread>();
    
	/**
	 * Map with key = Scene index.
	 */
    private Map<String, Constants.Rect> _sceneRects = new HashMap<String, Constants.Rect>();

	/**
	 * Map with key = Scene index.
	 */
    private Map<String, String> _sceneTypes = new HashMap<String, String>();

	/**
	 * Current Article.
	 */
    private Article _currentArticle;
    
    /**
     * Current Spread.
     */
    private Spread _currentSpread;

    /**
     * Current Media.
     */
    private Media _currentMedia;
    
    /**
     * Current collected scene.
     */
    private String _currentScene;
    
    /**
     * true while XML is forwarded to the layout element parser.
     */
    private boolean _collectXML;
    
    /**
     * Current layout node in parsing.
     */
    private String _currentLayoutNode;
    
    /**
     * The LE parser used to parse the current scene.
     */
    private LEParser<? extends LayoutElementDescription> _layoutElementParser;
    
    /**
     * true if pages are parsed.
     */
    private boolean _parsePages;
    
    /**
     * true if medias are parsed.
     */
    private boolean _parseMedias;
    
    /**
     * true if structure is parsed.
     */
    private boolean _parseStructure;
    
    /**
     * true when reader is parsed.
     */
    private boolean _parseReader;

    /**
     * true if page are collected but spread is not.
     */
    private boolean _collectPageWithoutSpread = false;
    
	/**
	 * true while an extra node is parsed.
	 */
    private boolean _parseExtra = false;
    
	/**
	 * Current reader type.
	 */
    private String _currentReaderType;

	/**
	 * Current reader scene list.
	 */
    private String _currentReaderSceneList;
    
	/**
	 * Current reader start scene.
	 */
    private String _currentReaderStartScene;
    
	/**
	 * Current reader end scene.
	 */
    private String _currentReaderEndScene;
    
    /**
     * The current reading motion description.
     */
    private ReadingMotionDescription _currentRMDescription;
    
    /**
     * The current reading motions.
     */
    private Map<Spread, ReadingMotion> _currentMotions;
	
	/**
	 * Constructor.
	 * 
	 * @param documentPath
	 *            Path of the document
	 */
	public AVEPDFDocumentParser(String documentPath) {
        super(documentPath);
        // PAGE_INDEX is static, so every instance shares it; resetting it here makes the page
        // indices of each new parse start again from 0.
        PAGE_INDEX = 0;
	}

	@Override
    public void startDocument() throws SAXException {
	    super.startDocument();
	    // Both navigation modes are fixed to scroll before any element is read; the attributes of
	    // the document node do not change them.
	    _aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.SCROLL);
	    _aveDocument.setPageNavigation(AVEDocument.NavigationModeType.SCROLL);
    }
	
    @Override
    public int getCurrentArticleIndex() {
        // The counter is incremented as each spread or lone page opens, so it equals the number of
        // articles created so far, which is the index the next spread will get.
        return _articleIndex;
    }
    
    @Override
    public int getCurrentPageInArticleIndex() {
        // Each article is created with exactly one spread, so the position of the page within its
        // article is 0.
        return 0;
    }

    @Override
    public Page getCurrentPage() {
        // The spread being built stands for the current page; it is null between spreads in the
        // pages section, and in structure it is whatever spread the last page reference found.
        return _currentSpread;
    }
    
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// While collecting, every start tag, nested ones included, goes only to the layout element
		// parser, and none of the section handling below runs.
		if (_collectXML) {
		    if (_currentLayoutNode == null) {
		        // After an extra start the node name is null, so the first child tag's name
		        // chooses the parser.
		        _currentLayoutNode = localName;
		        _layoutElementParser = LEParserFactory.getLayoutElementParser(_currentLayoutNode);
		    }
		    else if (_layoutElementParser == null) {
		        // After an actions start the node name is already actions and the parser is null,
		        // so the parser for the actions node is created on its first child.
		        _layoutElementParser = LEParserFactory.getLayoutElementParser(_currentLayoutNode);
		    }
		    _layoutElementParser.setParentParser(this);
		    _layoutElementParser.startElement(uri, localName, qName, attributes);
		}
		else {
    		if (localName.equalsIgnoreCase("document")) {
    			// Root attributes go through the Constants parse helpers; pageDisplay is read as
    			// an int and mapped to a PageDisplay value.
    			_aveDocument.setCanZoom(Constants.parseBoolean(attributes.getValue("canZoom")));
    			_aveDocument.setPageDisplay(Constants.PageDisplay.getPageDisplay(Constants.parseInt(attributes.getValue("pageDisplay"))));
    			_aveDocument.setSingleSnapMode(Constants.parseBoolean(attributes.getValue("singleSnap")));
    			_aveDocument.setRightToLeftMode(Constants.parseBoolean(attributes.getValue("rightToLeft")));
    		} else if (localName.equalsIgnoreCase("pages") && !_parseStructure && !_parsePages) {
                    _parsePages = true;
            }

                else if (localName.equalsIgnoreCase("spread")) {
    		    // Each spread becomes its own article with one default layout and takes the next
    		    // article index.
    		    _currentArticle = new Article();
    			_currentArticle.getLayouts().add(_aveDocument.createDefaultLayout());
    		    _currentSpread = new Spread();
                    _currentSpread.setIndexInArticle(0);
                    _currentSpread.setArticleIndex(_articleIndex);
                    _articleIndex++;
                    // populatePage runs after _currentSpread already points at the new spread, so
                    // it also registers that spread's anchor under the spread's id.
                    populatePage(attributes, _currentSpread);
    		} else if (localName.equalsIgnoreCase("page")) {
                    // Inside pages, a page is either a child of the open spread or, with no spread
                    // open, a single page that gets an article of its own.
                    if (_parsePages) {
                        Page page = new Page();
                        populatePage(attributes, page);
                        // Page indices count pages across the whole document, not per spread.
                        page.setPageIndex(String.valueOf(PAGE_INDEX));
                        PAGE_INDEX++;
                        
                        if (_currentSpread == null) {
                                // A lone page gets a spread copied from its index and name; the
                                // flag makes its closing page tag commit the spread as a closing
                                // spread tag would.
                                _collectPageWithoutSpread = true;
                                _currentArticle = new Article();
                                _currentArticle.getLayouts().add(_aveDocument.createDefaultLayout());
                                _currentSpread = new Spread();
                                _currentSpread.setIndex(page.getIndex());
                                _currentSpread.setName(page.getName());
                                _currentSpread.setIndexInArticle(0);
                                _currentSpread.setArticleIndex(_articleIndex);
                                _articleIndex++;
                        }
                        _currentSpread.getPages().add(page);
                    }
                    else if (_parseStructure) {
                        // In structure, a page element selects the spread the following scenes
                        // belong to; an unknown pageId gives null and the scene branch then skips
                        // those scenes.
                        _currentSpread = _spreads.get(attributes.getValue("pageId"));
                    }
    		} else if (localName.equalsIgnoreCase("medias") && !_parseStructure) {
    		    _parseMedias = true;
    		} else if (localName.equalsIgnoreCase("media") && _parseMedias) {
    	        _currentMedia = new Media();
    	        _currentMedia.setId(attributes.getValue("id"));
    	        _currentMedia.setMediaType(Constants.MediaType.getMediaType(Constants.parseInt(attributes.getValue("type"))));
    	        _currentMedia.setSize(new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height"))));
    	        _currentMedia.setDefaultLocale(attributes.getValue("lang"));
    		} else if (localName.equalsIgnoreCase("locale") && _parseMedias && _currentMedia != null) {
    	        // Each locale child adds the file name used for one language of the open media.
    	        _currentMedia.setFileForLocal(attributes.getValue("fileName"), attributes.getValue("lang"));
    		} else if (localName.equalsIgnoreCase("structure")) {
    		  _parseStructure = true;  
    		} else if (localName.equalsIgnoreCase("scene") && _parseStructure && _currentSpread != null) {
    		    // Scene rects are stored as given; getRelativeSceneZone later decides whether they
    		    // are already fractions or spread units.
    		    float x = Constants.parseFloat(attributes.getValue("x"));
    		    float y = Constants.parseFloat(attributes.getValue("y"));
    		    float w = Constants.parseFloat(attributes.getValue("width"));
    		    float h = Constants.parseFloat(attributes.getValue("height"));
    		    _currentScene = attributes.getValue("id");
                // Both maps are keyed by scene id, so a repeated id replaces the earlier spread
                // and rect.
                _scenes.put(_currentScene, _currentSpread);
                _sceneRects.put(_currentScene, new Constants.Rect(x, y, w, h));
    		} else if (localName.equalsIgnoreCase("shot") && _parseStructure && _currentScene != null) {
    		    // The shot type is read later as the reading zone type of this scene.
    		    _sceneTypes.put(_currentScene, attributes.getValue("type"));
    		} else if (localName.equalsIgnoreCase("actions") && _parseStructure && _currentScene != null) {
    		    // The actions tag itself is not forwarded; the parser is created from the actions
    		    // node name when its first child arrives.
    		    _collectXML = true;
    		    _currentLayoutNode = localName;
    		    _layoutElementParser = null;
    		} else if (localName.equalsIgnoreCase("reader") && _parseStructure) {
    		    _parseReader = true;
    		    // Reader attributes stay set until the reader closes, so extra and smartReading
    		    // nodes inside it can use them.
    		    _currentReaderType = attributes.getValue("type");
    		    _currentReaderSceneList = attributes.getValue("scene_list");
    		    _currentReaderStartScene = attributes.getValue("start_scene");
    		    _currentReaderEndScene = attributes.getValue("end_scene");
    		} else if (localName.equalsIgnoreCase("smartReading") && _parseStructure) {
    		    // A smartReading inside an extra node never reaches here, because collection is on
    		    // and the tag goes to the layout element parser.
    		    _currentRMDescription = new ReadingMotionDescription();
    		    if (attributes.getValue("showOverlay") != null) {
    		        // Each attribute that is left out gets a fixed default: overlay shown,
    		        // translucent white background with alpha 76, gray border and shadow, and 5
    		        // for blur, both offsets and border width.
    		        _currentRMDescription.setShowOverlay(Boolean.parseBoolean(attributes.getValue("showOverlay")));
    		    }
    		    else {
    		        _currentRMDescription.setShowOverlay(true);
    		    }
    		    if (attributes.getValue("backgroundColor") != null) {
    		        // Colors are written as RGBA strings and are reordered to ARGB before
    		        // Color.parseColor reads them.
    		        _currentRMDescription.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("backgroundColor"))));
    		    }
    		    else {
    		        _currentRMDescription.setBackgroundColor(Color.argb(76, 255, 255, 255));
    		    }
    		    if (attributes.getValue("borderColor") != null) {
    		        _currentRMDescription.setBorderColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("borderColor"))));
    		    }
    		    else {
    		        _currentRMDescription.setBorderColor(Color.rgb(216, 216, 216)); 
    		    }
    		    if (attributes.getValue("shadowColor") != null) {
    		        _currentRMDescription.setShadowColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("shadowColor"))));
    		    }
    		    else {
    		        _currentRMDescription.setShadowColor(Color.rgb(191, 191, 191)); 
    		    }
    		    if (attributes.getValue("shadowBlur") != null) {
    		        _currentRMDescription.setShadowBlur(Float.parseFloat(attributes.getValue("shadowBlur")));
    		    }
    		    else {
    		        _currentRMDescription.setShadowBlur(5);
    		    }
    		    if (attributes.getValue("shadowOffsetX") != null) {
    		        _currentRMDescription.setShadowOffsetX(Float.parseFloat(attributes.getValue("shadowOffsetX")));
    		    }
    		    else {
    		        _currentRMDescription.setShadowOffsetX(5);
    		    }
    		    if (attributes.getValue("shadowOffsetY") != null) {
    		        _currentRMDescription.setShadowOffsetY(Float.parseFloat(attributes.getValue("shadowOffsetY")));
    		    }
    		    else {
    		        _currentRMDescription.setShadowOffsetY(5);
    		    }
    		    if (attributes.getValue("borderWidth") != null) {
    		        _currentRMDescription.setBorderWidth(Float.parseFloat(attributes.getValue("borderWidth")));
    		    }
    		    else {
    		        _currentRMDescription.setBorderWidth(5);
    		    }
    		} else if (localName.equalsIgnoreCase("extra") && _parseReader && _currentReaderType != null) {
                // Unlike actions, the layout node is cleared so the first child element chooses
                // the parser; _parseExtra tells the smartReading end that the extra end handles
                // the motions.
                _collectXML = true;
                _currentLayoutNode = null;
                _parseExtra = true;
            }
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	    super.endElement(uri, localName, qName);
	    
	    // While collecting, end tags go to the layout element parser first; until it reports done
	    // the method returns, so closing tags inside the subtree that share names with section
	    // tags such as page or scene are not handled here.
	    if (_collectXML && _layoutElementParser != null) {
            _layoutElementParser.endElement(uri, localName, qName);
            if (!_layoutElementParser.isDone()) {
                return;
            }
        }
	    
	    if (localName.equalsIgnoreCase("pages") && _parsePages) {
            _parsePages = false;
	    } else if (localName.equalsIgnoreCase("spread") || (localName.equalsIgnoreCase("page") && _collectPageWithoutSpread)) {
            
            // Outside the pages section, for example a spread tag inside structure, nothing is
            // committed.
            if (_parsePages) {
                if (_currentSpread != null) {

                    // A named spread with no child pages takes a page index itself, so it is
                    // counted like a page: after pages 0 and 1 it gets 2.
                    if (_currentSpread.getPages().size() == 0 && (_currentSpread.getName() != null)) {
                        _currentSpread.setPageIndex(String.valueOf(PAGE_INDEX));
                        PAGE_INDEX++;
                    }
                    // The spread becomes the only page of its article's default layout, and
                    // _spreads keys it by pageId so that page references in structure can find it.
                    _currentArticle.getLayouts().get(0).getPages().add(_currentSpread);
                    _aveDocument.getArticles().add(_currentArticle);
                    _spreads.put(_currentSpread.getIndex(), _currentSpread);
                    // Clearing the spread lets the next lone page start a new spread.
                    _currentSpread = null;
                    _collectPageWithoutSpread = false;
                }
            }
        } else if (localName.equalsIgnoreCase("medias") && _parseMedias) {
            _parseMedias = false;
        } else if (localName.equalsIgnoreCase("media") && _parseMedias && _currentMedia != null) {
            // Medias are keyed by id, so a repeated id replaces the earlier media.
            _aveDocument.getMedias().put(_currentMedia.getId(), _currentMedia);
        } else if (localName.equalsIgnoreCase("scene") && _parseStructure && _currentSpread != null) {
            _currentScene = null;
        } else if (localName.equalsIgnoreCase("actions") && _parseStructure && _currentScene != null) {
            
            // The element's frame is the scene rect taken against its spread's size, and it joins
            // that spread's layout elements; a failure is logged and the element dropped, but
            // collection stops in every case.
            if (_layoutElementParser != null) {
                try {
                    Spread page = _scenes.get(_currentScene);
                    LayoutElementDescription layoutElementDescription = _layoutElementParser.getLayoutElementDescription();
                    layoutElementDescription.setFrame(_sceneRects.get(_currentScene), page.getSize());
                    page.getLayoutElements().add(layoutElementDescription);
                } catch (Exception e) {
                    Log.e("AVEPdfDocumentParser", e.toString());
                    e.printStackTrace();
                }
            }
            _collectXML = false;
            _layoutElementParser = null;
            _currentLayoutNode = null;
        } else if (localName.equalsIgnoreCase("reader") && _parseStructure) {
            // Reader state is cleared so a later reader node cannot inherit scene ids or type.
            _parseReader = false;
            _currentReaderSceneList = null;
            _currentReaderType = null;
            _currentReaderStartScene = null;
            _currentReaderEndScene = null;
        } else if (localName.equalsIgnoreCase("extra") && _parseReader && _currentReaderType != null) {
            try {
                String[] sceneIds = null;
                // Scene ids come from scene_list split on commas with no trimming, otherwise from
                // start and end scenes: start a and end b give {a, b}, and equal ids give {a}.
                if (_currentReaderSceneList != null && _currentReaderSceneList.length() != 0) {
                    sceneIds = _currentReaderSceneList.split(",");
                }
                else if (_currentReaderStartScene != null ) {
                    if (!_currentReaderStartScene.equals(_currentReaderEndScene))
                        sceneIds = new String[]{_currentReaderStartScene, _currentReaderEndScene};
                    else
                        sceneIds = new String[]{_currentReaderStartScene};
                }
                
                // Type 711 turns the scenes into reading motions using the smartReading
                // description; any other type places a copy of the collected layout element on
                // each scene.
                if (_currentReaderType.contentEquals("711")) {
                    if (sceneIds != null) {
                        populateReadingMotions(sceneIds);
                    }
                }
                else {
                    if (_layoutElementParser != null && sceneIds != null) {
                        Spread aSpread = null;
                        for (String sceneId : sceneIds) {
                            aSpread = _scenes.get(sceneId);
                            // Each scene gets its own clone, so the frame set for one scene does
                            // not overwrite another's.
                            LayoutElementDescription layoutElementDescription = (LayoutElementDescription) _layoutElementParser.getLayoutElementDescription().clone();
                            layoutElementDescription.setFrame(_sceneRects.get(sceneId), aSpread.getSize());
                            aSpread.getLayoutElements().add(layoutElementDescription);
                            
                            // For a marker, the uncloned description is added to each spread's
                            // markers, and the marker's anchor, if any, is registered against that
                            // spread.
                            if (_layoutElementParser instanceof LEMarkerParser) {
                                LEMarkerDescription marker = (LEMarkerDescription) _layoutElementParser.getLayoutElementDescription();
                                Anchor anchor = ((LEMarkerParser) _layoutElementParser).getAnchor();
                                if (anchor != null)
                                    registerAnchor(anchor, aSpread);
                                aSpread.addMarker(marker);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.e("AVEPdfDocumentParser", e.getMessage());
                e.printStackTrace();
            }
            // All reader and collection state is cleared even after a failure, so the next extra
            // node starts fresh.
            _currentRMDescription = null;
            _currentReaderSceneList = null;
            _currentReaderStartScene = null;
            _currentReaderEndScene = null;
            _currentReaderType = null;
            _collectXML = false;
            _currentLayoutNode = null;
            _layoutElementParser = null;
        } else if (localName.equalsIgnoreCase("smartReading") && _parseReader && _currentReaderType != null && _currentReaderSceneList != null && _currentReaderSceneList.length() != 0) { 
            /**
             * reading motions can be described outside <extra> node, so check that
             */
            if (!_parseExtra) {
                // Only scene_list feeds this path; start and end scenes are used only by the extra
                // end.
                String[] sceneIds = _currentReaderSceneList.split(",");
                if (_currentReaderType.contentEquals("711")) {
                    populateReadingMotions(sceneIds);
                }
            }
        }

	    // _parseExtra is cleared after the branch chain, so it stays set for the whole extra
	    // subtree.
	    if (localName.equalsIgnoreCase("extra")) {
	        _parseExtra = false;
	    }
	
	}
	
	@Override
    public void characters(char[] ch, int start, int length) throws SAXException {
	    super.characters(ch, start, length);
	    
	    // Text is forwarded only while collecting and once a parser exists; text before the first
	    // child of extra is not forwarded.
	    if (_collectXML && _layoutElementParser != null) {
            _layoutElementParser.characters(ch, start, length);
        }
    }

    private void populateReadingMotions(String[] sceneIds) {
        // _currentMotions holds at most one open motion per spread during this call and is set
        // back to null at the end.
        _currentMotions = new HashMap<Spread, ReadingMotion>();
        // The first scene's spread starts the chain, so the first scene always goes to the
        // same-spread branch.
        Spread currentReadingMotionSpread = _scenes.get(sceneIds[0]);
        Spread spreadForCurrentScene = null;
        ReadingMotion currentReadingMotion = null;
        ReadingMotion nextReadingMotion;
        
        for (String sceneId : sceneIds) {
            spreadForCurrentScene = _scenes.get(sceneId);
            
            // Fetched again on each pass: after a jump to another spread, this returns the motion
            // just linked for that spread.
            currentReadingMotion = getOrCreateReadingotionForSpread(currentReadingMotionSpread);
            currentReadingMotion.setReadingMotionDescription(_currentRMDescription);
            
            // Consecutive scenes on one spread add zones to the same motion in list order.
            if (currentReadingMotionSpread == spreadForCurrentScene) {
                ReadingZone readingZone = new ReadingZone();
                readingZone.setZone(getRelativeSceneZone(sceneId));
                readingZone.setType(Constants.ReadingZoneType.getReadingZoneType(Constants.parseInt(_sceneTypes.get(sceneId))));
                currentReadingMotion.getReadingZones().add(readingZone);
            }
            else {
                nextReadingMotion = getOrCreateReadingotionForSpread(spreadForCurrentScene);
                
                // A spread that the chain left earlier already has a next link, so its motion is
                // committed to the spread and a fresh one opened. For example, scenes a1 and a2 on
                // P, b1 on Q, then a3 on P give P two motions, [a1, a2] and [a3], linked P, Q, P.
                if (nextReadingMotion.getNextReadingMotion() != null) {
                    spreadForCurrentScene.getReadingMotions().add(nextReadingMotion);
                    _currentMotions.remove(spreadForCurrentScene);
                    nextReadingMotion = getOrCreateReadingotionForSpread(spreadForCurrentScene);
                }
                nextReadingMotion.setReadingMotionDescription(_currentRMDescription);
                
                ReadingZone readingZone = new ReadingZone();
                readingZone.setZone(getRelativeSceneZone(sceneId));
                readingZone.setType(Constants.ReadingZoneType.getReadingZoneType(Constants.parseInt(_sceneTypes.get(sceneId))));
                nextReadingMotion.getReadingZones().add(readingZone);
                
                // Links go both ways, so a motion can be walked forward or back across spreads.
                currentReadingMotion.setNextReadingMotion(nextReadingMotion);
                nextReadingMotion.setPreviousReadingMotion(currentReadingMotion);
                currentReadingMotionSpread = spreadForCurrentScene;
            }
        }
        
        // The motions still open, the last one of each spread, are added here; earlier ones were
        // already added when their spread was revisited.
        for (Map.Entry<Spread, ReadingMotion> leftMotion : _currentMotions.entrySet()) {
            leftMotion.getKey().getReadingMotions().add(leftMotion.getValue());
        }
        _currentMotions = null;
    }

	/**
	 * Populate a page element.
	 * @param attributes
	 *            the attributes.
	 * @param page
	 *            the page.
	 */
	private void populatePage(Attributes attributes, Page page) {
		 // pageId becomes the index that _spreads and page references use; id falls back to
		 // singlePageId when it is absent.
		 page.setIndex(attributes.getValue("pageId"));
		if (attributes.getValue("id") != null) {
		    page.setId(attributes.getValue("id"));
		}
		else {
		    page.setId(attributes.getValue("singlePageId"));    
		}
		page.setName(attributes.getValue("name"));
		page.setFileName(attributes.getValue("fileName"));
		page.setPreview(attributes.getValue("preview"));
		page.setThumbnail(attributes.getValue("thumbnail"));
		page.setStatTag(attributes.getValue("stat"));
		
		String width = attributes.getValue("width");
		String height = attributes.getValue("height");
		// Size is set only when both dimensions are present; otherwise the page keeps its default.
		if (width != null && height != null) {
            page.setSize(new Constants.Size(Constants.parseFloat(width), Constants.parseFloat(height)));
        }
		
		String indexInPDF = attributes.getValue("indexInPdf");
		if (indexInPDF != null) {
		    page.setIndexInPDF(Constants.parseInt(indexInPDF));
		}
			
		page.setBackgroundColor(attributes.getValue("backgroundColor"));
        
        // a page outside any spread is populated before its spread exists
        if (_currentSpread != null && _currentSpread.getId() != null) {
            // This runs for a spread and for each of its child pages, so the spread's anchor is
            // put again under the same name each time.
            registerAnchor(new Anchor(_currentSpread.getId()), _currentSpread);
        }
	}
	
    @Override
    public void registerAnchor(Anchor anchor, Page currentPage) {
        // A null page (a marker inside a sub-layout) means the spread being parsed.
        if (currentPage == null) currentPage = getCurrentPage();
        // Anchors always point at position 0 in the article, as each article holds one spread; a
        // second anchor with the same name replaces the first in the map.
        anchor.setArticleIndex(currentPage.getArticleIndex());
        anchor.setPageIndexInArticle(0);
        _aveDocument.getAnchors().put(anchor.getName(), anchor);
    }
    
    /**
     * Reading zones are page fractions; a scene given in spread units is divided by the spread size.
     */
    private Constants.Rect getRelativeSceneZone(String sceneId) {
        // For example, a scene at (100, 50) sized 200 by 100 on a 1000 by 500 spread becomes (0.1,
        // 0.1, 0.2, 0.2).
        Constants.Rect zone = _sceneRects.get(sceneId);
        if (zone.isRelative()) {
            return zone;
        }
        Constants.Size size = _scenes.get(sceneId).getSize();
        return new Constants.Rect(zone.origin.x / size.width, zone.origin.y / size.height, zone.size.width / size.width, zone.size.height / size.height);
    }

    private ReadingMotion getOrCreateReadingotionForSpread(Spread spread) {
        // Motions are keyed by spread object; a new one takes the spread's pageId as its page id.
        ReadingMotion readingMotion = _currentMotions.get(spread);
        if (readingMotion == null) {
            readingMotion = new ReadingMotion();
            readingMotion.setPageId(spread.getIndex());
            _currentMotions.put(spread, readingMotion);
        }
        return readingMotion;
    }
}
