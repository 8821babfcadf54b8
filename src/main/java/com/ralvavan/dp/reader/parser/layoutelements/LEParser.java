/*
 * Abstract SAX handler shared by the layout element parsers. The first element it receives is the
 * element's root, and that element's frame and common attributes are copied into the description.
 * Nested animation and action elements go to sub-parsers, which take the later events until their
 * closing tag. The actions and scrollActions wrappers set the trigger type stamped on each
 * finished action. A depth counter tracks open elements, so isDone becomes true when the root
 * closes. Parents call setParentParser before feeding events, so that the parent size and the root
 * document parser can be resolved.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.AVEActionParser;
import com.ralvavan.dp.reader.parser.AVEAnimationParser;
import com.ralvavan.dp.reader.parser.AVEDocumentParser;
import com.ralvavan.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class LEParser<T extends LayoutElementDescription> extends DefaultHandler {

    protected DefaultHandler _parentParser;
    protected T _layoutElementDescription;
    protected AVEActionParser _actionParser;
    protected AVEAnimationParser _animationParser;
    
    /**
     * Holds the root's local name once its attributes have been read, so that later elements skip
     * the root branch.
     */
    private String _rootElement = null;
	private boolean _rootElementParsed = false;
	/**
	 * Counts the open elements, including those a subclass forwards to a child parser; zero means
	 * no root is open.
	 */
	private int _elementsInc = 0;
	/**
	 * Applied to every finished action. It is Click unless an enclosing wrapper changed it.
	 */
	private AveActionDescription.TriggerType _actionTriggerType = AveActionDescription.TriggerType.Click;
	
    public abstract T getLayoutElementDescription();

    public abstract boolean isParsingChildLayoutElement();
    
    /**
     * Calls the subclass's lazy getter so the description exists before the first startElement
     * dereferences it.
     */
    public LEParser() {
		getLayoutElementDescription();
    }

    public void setParentParser(DefaultHandler docParser) {
        _parentParser = docParser;
    }
    
    /**
     * Walks up through parent LEParsers recursively and returns null if the chain ends at
     * something other than an AVEDocumentParser.
     */
    public AVEDocumentParser getRootDocumentParser(){
    	return  _parentParser instanceof AVEDocumentParser ? (AVEDocumentParser) _parentParser : _parentParser instanceof LEParser ? ((LEParser<?>)_parentParser).getRootDocumentParser() : null;
    }
    
    /**
     * LESubLayoutParser is tested before the generic LEParser branch, so elements inside a
     * sublayout are sized against the sublayout page and not the document page. Returns a 0 by 0
     * size when no parent is set.
     */
    protected Constants.Size getParentSize() {

    	Constants.Size parentSize = new Constants.Size(0,0);
    	
    	if (_parentParser instanceof AVEDocumentParser)
    		parentSize = ((AVEDocumentParser) _parentParser).getCurrentPage().getSize();
    	else if (_parentParser instanceof LESubLayoutParser)
    		parentSize = ((LESubLayoutParser) _parentParser).getCurrentPage().getSize();
    	else if (_parentParser instanceof LEParser)
    		parentSize = ((LEParser<?>)_parentParser).getRootDocumentParser().getCurrentPage().getSize();

    	return parentSize;
    }

    public void setLayoutElementDescription(T layoutElementDescription) {
		_layoutElementDescription = layoutElementDescription;
	}

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Opening a new root at depth zero clears isDone from any earlier root.
        if (_elementsInc == 0)
    		this._rootElementParsed = false;
    	_elementsInc++;
    	
        // While a subclass delegates to a child element parser, the base class only counts depth,
        // and the subclass forwards the event itself.
        if (isParsingChildLayoutElement())
            return;

        // An open animation takes precedence over an open action when routing events.
        if (_animationParser != null) {
            _animationParser.startElement(uri, localName, qName, attributes);
        } else if (_actionParser != null) {
            _actionParser.startElement(uri, localName, qName, attributes);
        } else if (_rootElement == null) {
            float x = Constants.parseFloat(attributes.getValue("x"));
            float y = Constants.parseFloat(attributes.getValue("y"));
            float w = Constants.parseFloat(attributes.getValue("width"));
            float h = Constants.parseFloat(attributes.getValue("height"));
            // The frame is computed against the parent's page size, so setParentParser must be
            // called before the first event.
            _layoutElementDescription.setFrame(new Constants.Rect(x, y, w, h), getParentSize());

            _layoutElementDescription.setId(attributes.getValue("id"));
            String backgroundColor = attributes.getValue("backgroundColor");
            if (!StringUtils.isNullOrEmpty(backgroundColor)) {
                _layoutElementDescription.setBackgroundColorFromRGBA(backgroundColor);
            }
            _layoutElementDescription.setHidden(Constants.parseBoolean(attributes.getValue("hidden")));
            // Passes true as a second argument, unlike the hidden and isPersistent reads.
            _layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(attributes.getValue("userInteractionEnabled"),true));
            _layoutElementDescription.setPersistent(Constants.parseBoolean(attributes.getValue("isPersistent")));
            _layoutElementDescription.setStatTag(attributes.getValue("stat"));

            String groupIDs = attributes.getValue("groupIds");
    		if(groupIDs != null)
    			_layoutElementDescription.addGroupIDs(groupIDs);

            _rootElement = localName;
        } else if (localName.contentEquals("animation")) {
            if (_animationParser == null)
                _animationParser = new AVEAnimationParser();
            _animationParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("action")) {
            if (_actionParser == null) {
                _actionParser = new AVEActionParser();
                _actionParser.setParentParser(this);
                _actionParser.startElement(uri, localName, qName, attributes);
            }
        }else if (localName.contentEquals("actions")){
			// Each actions wrapper restarts at Click; only id="finished" switches it to
			// FinishedMedia.
			this._actionTriggerType = AveActionDescription.TriggerType.Click;

			String actionsID = attributes.getValue("id");
			if (actionsID != null && actionsID.contentEquals("finished")){
				this._actionTriggerType = AveActionDescription.TriggerType.FinishedMedia;
			}
		}else if (localName.contentEquals("scrollActions")){
			this._actionTriggerType = AveActionDescription.TriggerType.Scroll;
		}
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

    	// The depth is decremented before the child-parser check, so it stays balanced with
    	// startElement for every element.
    	this._elementsInc--;
    	if (this._elementsInc == 0)
    		this._rootElementParsed = true;
    	
    	if (isParsingChildLayoutElement()){
            super.endElement(uri, localName, qName);
            return;
        }

        // Closing an animation ends the sub-parser, stores its result and clears it, so a later
        // animation starts fresh.
        if (localName.contentEquals("animation") && _animationParser != null) {
            _animationParser.endElement(uri, localName, qName);
            AnimationDescription animationDescription = _animationParser.getAnimation();
            _layoutElementDescription.setAnimation(animationDescription);
            _animationParser = null;
        } else if (localName.contentEquals("action") && _actionParser != null) {
            _actionParser.endElement(uri, localName, qName);
            // An action parser may see nested action tags, so the action is stored only once that
            // parser reports it is done.
            if (_actionParser.isDone()) {
                AveActionDescription actionDescription = _actionParser.getAction();
				// Stamps the trigger type of the enclosing wrapper, for example FinishedMedia
				// inside actions id="finished".
				actionDescription.setTriggerType(_actionTriggerType);
                addActionToLayoutElement(actionDescription);
                _actionParser = null;
            }
        } else if (_animationParser != null) {
            _animationParser.endElement(uri, localName, qName);
        } else if (_actionParser != null) {
            _actionParser.endElement(uri, localName, qName);
        }else if (localName.contentEquals("actions")){
			//back to default action trigger type
			this._actionTriggerType = AveActionDescription.TriggerType.Click;
		}else if (localName.contentEquals("scrollActions")){
			//back to default action trigger type
			this._actionTriggerType = AveActionDescription.TriggerType.Click;
		}

        super.endElement(uri, localName, qName);
    }

    /**
     * Subclasses override this hook to route actions to other lists, as the marker parser does.
     */
    protected void addActionToLayoutElement(AveActionDescription action) {
        _layoutElementDescription.addAveAction(action);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text goes only to an open action parser; animation parsers receive no character data.
        if (_actionParser != null)
            _actionParser.characters(ch, start, length);
    }
    
    /**
     * Builds a FileSource from the path attribute and the dataprovider type; without dataprovider
     * the type is File.
     */
    protected FileSource parserFileSource(Attributes attributes) {
    	FileSource fileSource = new FileSource();
    	
    	fileSource.setFileName(attributes.getValue("path"));
    	
    	if (attributes.getValue("dataprovider") != null) {
    		int dataProviderType = Constants.parseInt(attributes.getValue("dataprovider"));
    		// A -1 from parseInt sends the raw text through the FILE, URL and MEDIALIST name
    		// checks. Any other text keeps -1, which is then passed to getFileSourceType
    		// unchanged.
    		if (dataProviderType == -1) {
    			if (attributes.getValue("dataprovider").contentEquals("FILE")) {
    				dataProviderType = 851;
    			}
    			else if (attributes.getValue("dataprovider").contentEquals("URL")) {
    				dataProviderType = 853;
    			}
    			else if (attributes.getValue("dataprovider").contentEquals("MEDIALIST")) {
    				dataProviderType = 852;
    			}
    		}
    		fileSource.setType(Constants.FileSourceType.getFileSourceType(dataProviderType));
    	} else {
    		fileSource.setType(Constants.FileSourceType.File);
    	}
    	
    	return fileSource;
    }
    
    /**
     * True from the root's end tag until the next root start tag.
     */
    public boolean isDone(){
		return this._rootElementParsed;
	}

}
