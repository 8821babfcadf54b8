/*
 * Builds two renderings of a rich-text layout element from SAX events: a raw copy of the span
 * markup and a full HTML page with styles. startElement, endElement and characters share a small
 * state machine in _currentAction that moves from richText to inside-span and back, so text and
 * line breaks are captured only while a span is open. Text styles named by span attributes are
 * looked up in the document held by AVEDocumentParser. Each style adds a font-face rule to the
 * page header and an inline style to its block. When richText closes, the header, body and footer
 * are put together and both strings are stored on the description.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.parser.AVEDocumentParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LETextParser extends LEParser<LETextDescription> {

    /** Actions */

    private static final String ACTION_PARSE_RICHTEXT = "richTextAction";

    /**
     * The state is "" before any richText element, ACTION_PARSE_RICHTEXT between spans and
     * ACTION_PARSE_RICHTEXT_SPAN inside a span; character data outside a span is ignored.
     */
    private static final String ACTION_PARSE_RICHTEXT_SPAN = "richTextActionInSpan";
    /**
     * Action define constants
     */
    public static final String ADD_BODY_STYLE = "--afdpbodystyle--";
    /**
     * These marker strings are written literally into the HTML header; this class never replaces
     * them, so the stored HTML still contains them.
     */
    public static final String ADD_VIEWPORT = "--afdpaddviewport--";
    // Current action
    private String _currentAction = "";

    private TextStyle _currentTextStyle;

    private boolean _parsingAlternateImage = false;
    private LEImageParser _imageParser = null;

    /**
     * Raw markup: span and br tags as they appeared, with attribute values and text left
     * unescaped.
     */
    private StringBuilder _brutContent = new StringBuilder();
    /**
     * The complete HTML page; it is appended to each time richText closes and is not cleared in
     * this class.
     */
    private StringBuilder _formatedHTMLContent = new StringBuilder();
    private StringBuilder _htmlHeader = new StringBuilder();
    private StringBuilder _htmlBodycontent = new StringBuilder();
    /**
     * Per-span scratch buffers, cleared at every span start before being copied into the main
     * builders.
     */
    private StringBuilder _tempBrutContent = new StringBuilder();
    private StringBuilder _tempFormatedHTMLContent = new StringBuilder();

    @Override
    public LETextDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LETextDescription();
        }

        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        // No child layout elements
        return false;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);

        if (localName.contentEquals("richText")) {
            _currentAction = ACTION_PARSE_RICHTEXT;
            // A new richText discards the raw text, body and header collected so far, and restarts
            // the header with the viewport and body-style markers ahead of any font-face rules.
            _brutContent.setLength(0);
            _htmlBodycontent.setLength(0);
            _htmlHeader.setLength(0);
            _htmlHeader.append("<html><head>" + ADD_VIEWPORT + "<meta charset=\"UTF-8\"> <style type=\"text/css\">");
            _htmlHeader.append(ADD_BODY_STYLE);
        } else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)) {

            _currentTextStyle = null;
            _tempBrutContent.setLength(0);
            _tempFormatedHTMLContent.setLength(0);

            _tempBrutContent.append("<span");
            // In the HTML rendering each span becomes a div, so every span starts its own block.
            _tempFormatedHTMLContent.append("<div");

            for (int i = 0; i < atts.getLength(); i++) {
                String attName = atts.getLocalName(i);
                String attValue = atts.getValue(i);

                // The raw copy keeps every attribute unchanged, e.g. textStyle="t1" class="a&b"
                // gives <span textStyle="t1" class="a&b">.
                _tempBrutContent.append(" ");
                _tempBrutContent.append(attName);
                _tempBrutContent.append("=\"");
                _tempBrutContent.append(attValue);
                _tempBrutContent.append("\"");

                // Case of a textStyle attribute, we need to catch it's value and append the parsed CSS Font-face tag to
                // the html header
                if (attName.equals("textStyle")) {
                    // The style name is resolved to a TextStyle; when the lookup returns null the
                    // div gets no style attribute, while the raw copy still carries the attribute.
                    _currentTextStyle = AVEDocumentParser.getAVEDocument().getTextStyles(attValue);

                    // The font-face declaration is appended once per styled span, so a style used
                    // by several spans appears several times in the header.
                    if (_currentTextStyle != null) {
                        // Add the application font link in the CSS header here
                        _htmlHeader.append(_currentTextStyle.getFontFaceCSSDeclaration());

                        _tempFormatedHTMLContent.append(" ");
                        _tempFormatedHTMLContent.append(_currentTextStyle.toHtmlStyleAttibute(""));
                    }
                } else {
                    // Other attributes are copied with HTML-encoded values, so class="a&b" becomes
                    // class="a&amp;b".
                    _tempFormatedHTMLContent.append(" ");
                    _tempFormatedHTMLContent.append(attName);
                    _tempFormatedHTMLContent.append("=\"");
                    _tempFormatedHTMLContent.append(TextUtils.htmlEncode(attValue));
                    _tempFormatedHTMLContent.append("\"");
                }
            }

            _tempBrutContent.append(">");
            _tempFormatedHTMLContent.append(">");

            _brutContent.append(_tempBrutContent.toString());
            _htmlBodycontent.append(_tempFormatedHTMLContent.toString());

            // Entering span state enables characters() and br handling until the matching end tag.
            _currentAction = ACTION_PARSE_RICHTEXT_SPAN;
            return;
        } else if (localName.contentEquals("br") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            // A br is recorded only inside a span; between spans it is dropped.
            _brutContent.append("<br/>");
            _htmlBodycontent.append("<br/>");
        } else if (localName.contentEquals("alternateImage")) {
            _parsingAlternateImage = true;
        } else if (localName.contentEquals("image") && _parsingAlternateImage) {
            // The child image parser is created once and given this parser as its parent before it
            // receives the image start tag.
            if (_imageParser == null) {
                _imageParser = new LEImageParser();
                _imageParser.setParentParser(this);
                _imageParser.startElement(uri, localName, qName, atts);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Closing a span returns to richText state, so text up to the next span is not captured.
        if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            _brutContent.append("</span>");
            _currentTextStyle = null;
            _htmlBodycontent.append("</div>");
            _currentAction = ACTION_PARSE_RICHTEXT;
        } else if (localName.contentEquals("richText")) {
            // The header is closed and the body is given a transparent background.
            _htmlHeader.append("</style></head><body style='background-color:transparent;'>");
            _formatedHTMLContent.append(_htmlHeader.toString());
            _formatedHTMLContent.append(_htmlBodycontent.toString());
            _formatedHTMLContent.append("</body></html>");

            // Both results are written to the description only when richText closes.
            _layoutElementDescription.setBrutContent(_brutContent.toString());
            _layoutElementDescription.setHTMLContentWithStyle(_formatedHTMLContent.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {

        if (_currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {

            // The raw copy receives the characters unchanged; the HTML copy first swaps U+202F for
            // a plain space and then HTML-encodes, so "a<b" becomes "a&lt;b".
            String brutText = String.valueOf(ch, start, length);

            // Replace narrow no-break spaces with regular spaces in the HTML output
            brutText = brutText.replace("\u202f", " ");

            _brutContent.append(ch, start, length);
            _htmlBodycontent.append(TextUtils.htmlEncode(brutText));
        }
    }
}
