/*
 * Builds one action description from an XML action element delivered as SAX events. The first
 * element seen creates the action from its name attribute and reads type-specific attributes.
 * Nested parameter elements then collect text into a shared buffer and, when they close, write it
 * into the action according to the parameter name recorded at their start. Parameters named
 * content, imageH or imageV switch to a layout-element parser that receives the events until it
 * reports done. The caller feeds the events, reads getAction, and uses isDone to know when the
 * root element has closed.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Expects the element that starts the action as its first event, since endElement compares each
 * closing name against the root name recorded from that start.
 */
public class AVEActionParser extends DefaultHandler {

    /**
     * Records which parameter's text is being gathered between a parameter start and its end;
     * Unknow means the text is not applied to any field. Each value is chosen in startElement from
     * the name attribute and consumed in endElement.
     */
    private enum ParameterNameType {
        Unknow, ContentID, ArticleID, PageIndex, SceneID, SinglePageID, Url, ExterneMode, IsLocal, WarningTitle, WarningMessage, CancelLabel, ValidLabel, Index, Hidden, PopupType, Timeleft, Score, GroupID, Subject, Body,
        ToRecipients, CcRecipients, BccRecipients, anchorName, name, payload
    }

    /**
     * Result handed out by getAction; set to the current action once the root start element has
     * been read, again on any actionData element, and null before that.
     */
    private AveActionDescription _action;

    /**
     * Handed on to the layout-element parser as its parent, so that parser and
     * getRootDocumentParser reach the same document parser.
     */
    protected DefaultHandler _parentParser;

    /**
     * Local name of the first element received, null until then; its presence marks that the
     * action has already been created.
     */
    private String _rootElement;
    /**
     * Depth of open elements sharing the root name. Example: for <action><action/></action> it
     * goes 1, 2, 1, 0, and only the final 0 makes isDone true.
     */
    private int _rootElementInc = 0;

    /**
     * Set when a content, imageH or imageV parameter opens; the next start element then creates
     * the layout-element parser.
     */
    private boolean _parsingLEcontent = false;
    /**
     * While non-null, receives every start and character event, and every end event until it is
     * done, instead of this parser.
     */
    private LEParser<?> _layoutElementParser = null;

    /**
     * Action being filled in; only the root element creates it, so every later step assumes it is
     * non-null.
     */
    private AveActionDescription _currentAction;

    /**
     * Reset to Unknow at the end of every parameter, so a later parameter with an unrecognized
     * name does not reuse the previous target.
     */
    private ParameterNameType _parsingParameterName = ParameterNameType.Unknow;

    /**
     * Shared text buffer for parameter and recipient values; cleared at each parameter or
     * recipient start so whitespace or text from earlier elements is not carried over.
     */
    private StringBuilder _parameterStringBuilder = new StringBuilder();

    /**
     * Recipients gathered from recipient elements inside the current recipients parameter; moved
     * into the matching mail list and cleared when that parameter closes.
     */
    private List<String> _currentRecipient = new ArrayList<String>();

    /** Returns the action parsed. */
    public AveActionDescription getAction() {
        return _action;
    }

    /** Sets the parent parser. */
    public void setParentParser(DefaultHandler docParser) {
        // The value in place when a layout-element parser is created is the one passed to that
        // parser.
        _parentParser = docParser;
    }

    public AVEDocumentParser getRootDocumentParser() {
        // Walks up one level: a document-parser parent is returned directly, a layout-element
        // parent is asked for its own root document parser, and any other parent, or none, gives
        // null.
        return _parentParser instanceof AVEDocumentParser ? (AVEDocumentParser) _parentParser : _parentParser instanceof LEParser ? ((LEParser<?>) _parentParser).getRootDocumentParser()
                : null;
    }

    /**
     * Routes each start event to the layout-element parser when one is active; otherwise it
     * creates the action on the first element, or handles parameter, actionData and recipient
     * elements nested inside it.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // The first element after a layout-content parameter opens picks, by its local name, which
        // layout-element parser the factory returns; that parser then also receives this same
        // start event below.
        if (_parsingLEcontent && _layoutElementParser == null) {
            _layoutElementParser = LEParserFactory.getLayoutElementParser(localName);
            // Given this parser's parent rather than this parser, so its root lookup resolves to
            // the same document parser.
            _layoutElementParser.setParentParser(_parentParser);
        }

        if (_layoutElementParser != null) {
            _layoutElementParser.startElement(uri, localName, qName, attributes);
        }
        else {

            // Counted before the null check below, so the root's own first start is not counted
            // twice; only later same-named nested elements add to the depth.
            if (_rootElement != null && _rootElement.contentEquals(localName)) {
                _rootElementInc++;
            }

            if (_rootElement == null) {
                // The name attribute selects the concrete action subclass through the factory; the
                // type switch below relies on that subclass for its casts.
                String name = attributes.getValue("name");
                _currentAction = AveActionDescription.createActionDescription(name);
                // contentId wins over targetId when both are present; either may later be
                // overridden by a contentId parameter.
                if (attributes.getValue("contentId") != null) {
                    _currentAction.setContentId(attributes.getValue("contentId"));
                }
                else if (attributes.getValue("targetId") != null) {
                    _currentAction.setContentId(attributes.getValue("targetId"));
                }

                // Attribute forms of values that may also arrive as parameter elements. Numeric
                // attributes are parsed without a catch, so a non-numeric value throws
                // NumberFormatException out of this method, while the parameter forms log and go
                // on.
                switch (_currentAction.getType()) {
                case AveActionDescription.ACTION_TYPE_GOTOWEB:
                    if (attributes.getValue("url") != null) {
                        ((AveActionGoToWeb) _currentAction).setUrl(attributes.getValue("url"));
                    }

                    // Attribute booleans are true only for the exact text 1, while the parameter
                    // form treats any nonzero integer as true, so 2 gives false here but true
                    // there.
                    if (attributes.getValue("externMode") != null) {
                        ((AveActionGoToWeb) _currentAction).setExternMode(attributes.getValue("externMode").equals("1"));
                    }

                    if (attributes.getValue("isLocal") != null) {
                        ((AveActionGoToWeb) _currentAction).setLocal(attributes.getValue("isLocal").equals("1"));
                    }

                    if (attributes.getValue("warningTitle") != null) {
                        ((AveActionGoToWeb) _currentAction).setWarningTitle(attributes.getValue("warningTitle"));
                    }

                    if (attributes.getValue("warningMessage") != null) {
                        ((AveActionGoToWeb) _currentAction).setWarningMessage(attributes.getValue("warningMessage"));
                    }

                    if (attributes.getValue("cancelLabel") != null) {
                        ((AveActionGoToWeb) _currentAction).setCancelLabel(attributes.getValue("cancelLabel"));
                    }

                    if (attributes.getValue("validLabel") != null) {
                        ((AveActionGoToWeb) _currentAction).setValidLabel(attributes.getValue("validLabel"));
                    }
                    break;

                case AveActionDescription.ACTION_TYPE_GOTOARTICLE:
                    if (attributes.getValue("articleId") != null) {
                        ((AveActionGoToArticle) _currentAction).setArticleId(attributes.getValue("articleId"));
                    }

                    if (attributes.getValue("pageIndex") != null) {
                        ((AveActionGoToArticle) _currentAction).setPageIndex(Integer.parseInt(attributes.getValue("pageIndex")));
                    }

                    if (attributes.getValue("sceneId") != null) {
                        ((AveActionGoToArticle) _currentAction).setSceneId(Integer.parseInt(attributes.getValue("sceneId")));
                    }

                    if (attributes.getValue("singlePageId") != null) {
                        ((AveActionGoToArticle) _currentAction).setSinglePageId(attributes.getValue("singlePageId"));
                    }
                    break;

                case AveActionDescription.ACTION_TYPE_CHANGECONTENTINDEX:
                    if (attributes.getValue("index") != null) {
                        ((AveActionChangeContentIndex) _currentAction).setIndex(Integer.parseInt(attributes.getValue("index")));
                    }
                    break;
                case AveActionDescription.ACTION_TYPE_HIDEELEMENT:
                    if (attributes.getValue("hidden") != null) {
                        ((AveActionHideElement) _currentAction).setHidden(Integer.parseInt(attributes.getValue("hidden")));
                    }
                    break;

                case AveActionDescription.ACTION_TYPE_SHOWPOPUP:
                    if (attributes.getValue("popupType") != null) {
                        ((AveActionShowPopup) _currentAction).setPopupType(Integer.parseInt(attributes.getValue("popupType")));
                    }
                    break;

                // A duration also resets the score to 0; without a duration neither field is set.
                case AveActionDescription.ACTION_TYPE_START:
                    if (attributes.getValue("duration") != null) {
                        ((AveActionStartGame) _currentAction).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
                        ((AveActionStartGame) _currentAction).setScore(0);
                    }
                    break;

                default:
                    break;
                }

                _action = _currentAction;
                // Recording the root name here is what sends every later start event to the
                // parameter, actionData and recipient branches.
                _rootElement = localName;
                _rootElementInc++;
            }
            else if (localName.contentEquals("parameter")) {
                // Clears text left from before this parameter, such as whitespace between
                // elements.
                _parameterStringBuilder.setLength(0);
                // <parameter
                // name="contentId">7001</parameter>
                String paramName = attributes.getValue("name");

                // Only the target is recorded here; the text arrives through characters and is
                // applied when the parameter closes.
                if (paramName.contentEquals("contentId")) {
                    _parsingParameterName = ParameterNameType.ContentID;
                }
                else if (paramName.contentEquals("articleId")) {
                    _parsingParameterName = ParameterNameType.ArticleID;
                }
                else if (paramName.contentEquals("pageIndex")) {
                    _parsingParameterName = ParameterNameType.PageIndex;
                }
                else if (paramName.contentEquals("sceneId")) {
                    _parsingParameterName = ParameterNameType.SceneID;
                }
                else if (paramName.contentEquals("singlePageId")) {
                    _parsingParameterName = ParameterNameType.SinglePageID;
                }
                else if (paramName.contentEquals("url")) {
                    _parsingParameterName = ParameterNameType.Url;
                }
                else if (paramName.contentEquals("externMode")) {
                    _parsingParameterName = ParameterNameType.ExterneMode;
                }
                else if (paramName.contentEquals("isLocal")) {
                    _parsingParameterName = ParameterNameType.IsLocal;
                }
                else if (paramName.contentEquals("warningTitle")) {
                    _parsingParameterName = ParameterNameType.WarningTitle;
                }
                else if (paramName.contentEquals("warningMessage")) {
                    _parsingParameterName = ParameterNameType.WarningMessage;
                }
                else if (paramName.contentEquals("cancelLabel")) {
                    _parsingParameterName = ParameterNameType.CancelLabel;
                }
                else if (paramName.contentEquals("validLabel")) {
                    _parsingParameterName = ParameterNameType.ValidLabel;
                }
                else if (paramName.contentEquals("index")) {
                    _parsingParameterName = ParameterNameType.Index;
                }
                else if (paramName.contentEquals("hidden")) {
                    _parsingParameterName = ParameterNameType.Hidden;
                } else if (paramName.contentEquals("content") || paramName.contentEquals("imageH")|| paramName.contentEquals("imageV")) {
                    _parsingLEcontent = true;

                }
                else if (paramName.contentEquals("popupType")) {
                    _parsingParameterName = ParameterNameType.PopupType;
                }
                else if (paramName.contentEquals("duration")) {
                    _parsingParameterName = ParameterNameType.Timeleft;
                }
                else if (paramName.contentEquals("text")) {
                    _parsingParameterName = ParameterNameType.Score;
                }
                else if (paramName.contentEquals("groupId")) {
                    _parsingParameterName = ParameterNameType.GroupID;
                }
                else if (paramName.contentEquals("subject")) {
                    _parsingParameterName = ParameterNameType.Subject;
                }
                else if (paramName.contentEquals("body")) {
                    _parsingParameterName = ParameterNameType.Body;
                }
                else if (paramName.contentEquals("ToRecipients")) {
                    _parsingParameterName = ParameterNameType.ToRecipients;
                }
                else if (paramName.contentEquals("CcRecipients")) {
                    _parsingParameterName = ParameterNameType.CcRecipients;
                }
                else if (paramName.contentEquals("BccRecipients")) {
                    _parsingParameterName = ParameterNameType.BccRecipients;
                }
                else if (paramName.contentEquals("ave")) {
                    // TODO implémenter
                    Log.w("AVEActionParser", " parsing action  readModalAve  TODO !");
                }
                else if (attributes.getValue("name").contentEquals("anchorName")) {
                    _parsingParameterName = ParameterNameType.anchorName;
                }
                else if (attributes.getValue("name").contentEquals("name")) {
                    _parsingParameterName = ParameterNameType.name;
                }
                else if (attributes.getValue("name").contentEquals("payload")) {
                    _parsingParameterName = ParameterNameType.payload;
                }
            }
            else if (localName.contentEquals("actionData")) {
                // actionData may carry the game duration too; it sets the same fields as the root
                // attribute, and because it is read later its value overrides the attribute.
                switch (_currentAction.getType()) {
                case AveActionDescription.ACTION_TYPE_START:
                    if (attributes.getValue("duration") != null) {
                        ((AveActionStartGame) _currentAction).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
                        ((AveActionStartGame) _currentAction).setScore(0);
                    }
                    break;

                default:
                    break;
                }
                // Re-points the result at the current action, the same object already stored at
                // the root.
                _action = _currentAction;
            }
            else if (localName.contentEquals("recipient")) {
                // Each recipient starts its own text; the recipient end adds that text to the
                // pending list.
                _parameterStringBuilder.setLength(0);
            }

        }
    }

    /**
     * Closes a layout-content parameter once its parser is done, or else forwards to that parser;
     * otherwise it tracks root depth or applies the finished parameter's text to the action.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // A parameter end while layout content is active ends it only if the layout parser has
        // finished or was never created; otherwise the parameter belongs to the layout content
        // itself and is forwarded below.
        if (localName.contentEquals("parameter") && _parsingLEcontent && (_layoutElementParser == null || _layoutElementParser.isDone())) {
            _parsingLEcontent = false;
            // Only popup actions keep the parsed layout element; for other action types it is
            // dropped when the reference is cleared.
            if (_layoutElementParser != null && _currentAction.getType() == AveActionDescription.ACTION_TYPE_SHOWPOPUP) {
                ((AveActionShowPopup) _currentAction).setContent(_layoutElementParser.getLayoutElementDescription());
            }
            _layoutElementParser = null;
        }
        else {
            if (_layoutElementParser != null) {
                _layoutElementParser.endElement(uri, localName, qName);
                // Returning here keeps events inside the layout content from being counted against
                // the root or applied as action parameters.
                return;
            }
        }

        // Also reached after a layout-content parameter closes; that parameter then falls into the
        // parameter branch with Unknow and only clears state.
        if (_rootElement.contentEquals(localName)) {
            _rootElementInc--;
        }
        else if (localName.contentEquals("parameter")) {
            // contentId and groupId apply to every action type and are checked first; every later
            // branch also checks the action's class, so a parameter meant for another type is
            // ignored.
            if (_parsingParameterName == ParameterNameType.ContentID) {
                _currentAction.setContentId(_parameterStringBuilder.toString());
            } else if (_parsingParameterName == ParameterNameType.GroupID) {
                _currentAction.setGroupID(_parameterStringBuilder.toString());
            }
            else if (_parsingParameterName == ParameterNameType.ArticleID && _currentAction instanceof AveActionGoToArticle) {
                ((AveActionGoToArticle) _currentAction).setArticleId(_parameterStringBuilder.toString());
            }
            else if (_parsingParameterName == ParameterNameType.PageIndex && _currentAction instanceof AveActionGoToArticle) {

                // Bad numbers are logged and skipped, leaving the field at its previous value,
                // which an attribute may have set.
                try {
                    ((AveActionGoToArticle) _currentAction).setPageIndex(Integer.parseInt(_parameterStringBuilder.toString()));
                }
                catch (NumberFormatException e) {
                    Log.w("AveActionParse", "NFE parsing page index for goToArticle action : " + _parameterStringBuilder.toString());
                }
            }
            else if (_parsingParameterName == ParameterNameType.SceneID && _currentAction instanceof AveActionGoToArticle) {
                try {
                    ((AveActionGoToArticle) _currentAction).setSceneId(Integer.parseInt(_parameterStringBuilder.toString()));
                }
                catch (NumberFormatException e) {
                    Log.w("AveActionParse", "NFE parsing scene id for goToArticle action : " + _parameterStringBuilder.toString());
                }
            }
            else if (_parsingParameterName == ParameterNameType.SinglePageID && _currentAction instanceof AveActionGoToArticle) {
                try {
                    ((AveActionGoToArticle) _currentAction).setSinglePageId(_parameterStringBuilder.toString());
                }
                catch (NumberFormatException e) {
                    Log.w("AveActionParse", "NFE parsing scene id for goToArticle action : " + _parameterStringBuilder.toString());
                }
            }
            else if (_parsingParameterName == ParameterNameType.Url && _currentAction instanceof AveActionGoToWeb) {
                ((AveActionGoToWeb) _currentAction).setUrl(_parameterStringBuilder.toString());
            }
            else if (_parsingParameterName == ParameterNameType.ExterneMode && _currentAction instanceof AveActionGoToWeb) {

                // Any nonzero integer counts as true: 1 or 2 give true, 0 gives false.
                try {
                    ((AveActionGoToWeb) _currentAction).setExternMode(Integer.parseInt(_parameterStringBuilder.toString()) == 0 ? false : true);
                }
                catch (NumberFormatException e) {
                    Log.w("AveActionParse", "NFE parsing externe mode for AveActionGoToWeb action : " + _parameterStringBuilder.toString());
                }
            }
            else if (_parsingParameterName == ParameterNameType.IsLocal && _currentAction instanceof AveActionGoToWeb) {

                try {
                    ((AveActionGoToWeb) _currentAction).setLocal(Integer.parseInt(_parameterStringBuilder.toString()) == 0 ? false : true);
                }
                catch (NumberFormatException e) {
                    Log.w("AveActionParse", "NFE parsing isLocal mode for AveActionGoToWeb action : " + _parameterStringBuilder.toString());
                }
            }
            else if (_parsingParameterName == ParameterNameType.WarningTitle && _currentAction instanceof AveActionGoToWeb) {
                ((AveActionGoToWeb) _currentAction).setWarningTitle(_parameterStringBuilder.toString());
            }
            else if (_parsingParameterName == ParameterNameType.WarningMessage && _currentAction instanceof AveActionGoToWeb) {
                ((AveActionGoToWeb) _currentAction).setWarningMessage(_parameterStringBuilder.toString());
            }
            else if (_parsingParameterName == ParameterNameType.CancelLabel && _currentAction instanceof AveActionGoToWeb) {
                ((AveActionGoToWeb) _currentAction).setCancelLabel(_parameterStringBuilder.toString());
            }
            else if (_parsingParameterName == ParameterNameType.ValidLabel && _currentAction instanceof AveActionGoToWeb) {
                ((AveActionGoToWeb) _currentAction).setValidLabel(_parameterStringBuilder.toString());
            }
            else if (_parsingParameterName == ParameterNameType.Hidden && _currentAction instanceof AveActionHideElement) {
                try {
                    ((AveActionHideElement) _currentAction).setHidden(Integer.parseInt(_parameterStringBuilder.toString()));
                }
                catch (NumberFormatException e) {
                    Log.w("AveActionParse", "NFE parsing hidden mode for AveActionGoToWeb action : " + _parameterStringBuilder.toString());
                }
            }
            else if (_parsingParameterName == ParameterNameType.Index && _currentAction instanceof AveActionChangeContentIndex) {

                try {
                    ((AveActionChangeContentIndex) _currentAction).setIndex(Integer.parseInt(_parameterStringBuilder.toString()));
                }
                catch (NumberFormatException e) {
                    Log.w("AveActionParse", " NFE parsing index : " + _parameterStringBuilder.toString());
                }
            }
            else if (_parsingParameterName == ParameterNameType.PopupType && _currentAction instanceof AveActionShowPopup) {
                try {
                    ((AveActionShowPopup) _currentAction).setPopupType(Integer.parseInt(_parameterStringBuilder.toString()));
                }
                catch (NumberFormatException e) {
                    Log.w("AveActionParse", " NFE parsing popup Type : " + _parameterStringBuilder.toString());
                }
            }
            else if (_currentAction instanceof AveActionSendMail) {
                AveActionSendMail actionSendMail = (AveActionSendMail) _currentAction;
                String value = _parameterStringBuilder.toString();
                switch (_parsingParameterName) {
                case Subject:
                    actionSendMail.setSubject(value);
                    break;
                case Body:
                    actionSendMail.setBody(value);
                    break;
                // The recipient elements inside this parameter were already collected into the
                // pending list, and the parameter's own text is ignored; clearing lets Cc and Bcc
                // start from an empty list.
                case ToRecipients:
                    actionSendMail.getTo().addAll(_currentRecipient);
                    _currentRecipient.clear();
                    break;
                case CcRecipients:
                    actionSendMail.getCC().addAll(_currentRecipient);
                    _currentRecipient.clear();
                    break;
                case BccRecipients:
                    actionSendMail.getBCC().addAll(_currentRecipient);
                    _currentRecipient.clear();
                    break;
                default:
                }
            }
            else if (_parsingParameterName == ParameterNameType.anchorName && _currentAction instanceof AveActionGoToAnchor) {
                AveActionGoToAnchor actionAnchor = ((AveActionGoToAnchor) _currentAction);
                String value = _parameterStringBuilder.toString();
                actionAnchor.setAnchorName(value);
            }
            else if (_parsingParameterName == ParameterNameType.name && _currentAction instanceof AveActionBroadcastNotification) {
                AveActionBroadcastNotification actionNotif = ((AveActionBroadcastNotification) _currentAction);
                String value = _parameterStringBuilder.toString();
                actionNotif.setNotificationName(value);
            }
            else if (_parsingParameterName == ParameterNameType.payload && _currentAction instanceof AveActionBroadcastNotification) {
                AveActionBroadcastNotification actionSendMail = (AveActionBroadcastNotification) _currentAction;
                String value = _parameterStringBuilder.toString();
                actionSendMail.setParameter(value);
            }
            // Runs after every parameter, so the next one starts with no target and an empty
            // buffer.
            _parsingParameterName = ParameterNameType.Unknow;
            _parameterStringBuilder.setLength(0);
        }
        else if (localName.contentEquals("recipient")) {
            // Adds the recipient's text to the pending list, which the enclosing recipients
            // parameter moves into the mail action when it ends. Example: two recipient elements
            // under ToRecipients give two To entries.
            _currentRecipient.add(_parameterStringBuilder.toString());
            _parameterStringBuilder.setLength(0);
        }

    }

    /**
     * Text goes to the layout parser while it is active, otherwise into the shared buffer; since
     * SAX may split one text node over several calls, appending rather than replacing keeps the
     * full value.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (_layoutElementParser != null) {
            _layoutElementParser.characters(ch, start, length);
        }
        else {
            _parameterStringBuilder.append(ch, start, length);
        }
    }

    /**
     * True only after the root element has been seen and every same-named element, the root
     * included, has closed; before any element it is false because the root name is still null.
     */
    public boolean isDone() {
        return _rootElementInc == 0 && _rootElement != null;
    }
}
