/*
 * Reads a web view element: source rectangles and display flags come from the webView attributes.
 * Its content comes from a fileSource, a url or an inline richText block, and it can also have an
 * alternate image. startElement, endElement and characters share _currentAction and a single
 * _stringBuilder. A url or a richText block is therefore collected between its start and end tags,
 * and only one can be in progress at a time. An alternate image is handed to a nested
 * LEImageParser until it reports isDone.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for web view layout elements
 */
public class LEWebViewParser extends LEParser<LEWebViewDescription>
{

  private static final String ACTION_PARSE_URL = "urlAction";
  private static final String ACTION_PARSE_RICHTEXT = "richTextAction";
  private static final String ACTION_PARSE_RICHTEXT_SPAN = "richTextActionInSpan";
  /**
   * Set after a url closes, so later characters are no longer collected.
   */
  private static final String ACTION_DEFAULT = "defaultAction";

  /**
   * Starts empty, which matches none of the actions, so characters are ignored until a url or
   * richText starts.
   */
  private String _currentAction = "";
  private boolean _parsingAlternateImage = false;
  private LEImageParser _imageParser = null;
  /**
   * Shared buffer for url text and richText markup; cleared when either one starts.
   */
  private StringBuilder _stringBuilder = new StringBuilder();

  @Override
  public LEWebViewDescription getLayoutElementDescription()
  {
    if (_layoutElementDescription == null)
    {
      _layoutElementDescription = new LEWebViewDescription();
    }

    return _layoutElementDescription;
  }

  @Override
  public boolean isParsingChildLayoutElement()
  {
    // No child layout elements
    return false;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts)
      throws SAXException
  {
    super.startElement(uri, localName, qName, atts);

    if (_imageParser != null)
    {
      _imageParser.startElement(uri, localName, qName, atts);
    }

    else if (localName.contentEquals("webView"))
    {
      // Each coordinate goes through Constants.parseFloat; the relative and absolute rectangles
      // are stored separately as x, y, width and height.
      float relativex = Constants.parseFloat(atts.getValue("relativeX"));
      float relativey = Constants.parseFloat(atts.getValue("relativeY"));
      float relativew = Constants.parseFloat(atts.getValue("relativeWidth"));
      float relativeh = Constants.parseFloat(atts.getValue("relativeHeight"));
      _layoutElementDescription.setSrcRectRelative(new Constants.Rect(relativex, relativey, relativew, relativeh));

      float x = Constants.parseFloat(atts.getValue("x"));
      float y = Constants.parseFloat(atts.getValue("y"));
      float w = Constants.parseFloat(atts.getValue("width"));
      float h = Constants.parseFloat(atts.getValue("height"));
      _layoutElementDescription.setSrcRect(new Constants.Rect(x, y, w, h));

      _layoutElementDescription.setContentOnline(Constants.parseBoolean(atts.getValue("online")));

      // canScroll and canScale fall back to true when the attribute is absent, while online and
      // backgroundTransparent use the single-argument parseBoolean.
      _layoutElementDescription.setCanScroll(Constants.parseBoolean(atts.getValue("canScroll"), true));

      _layoutElementDescription.setCanScale(Constants.parseBoolean(atts.getValue("canScale"), true));

      _layoutElementDescription.setBackgroundTransparent(Constants.parseBoolean(atts.getValue("backgroundTransparent")));
    }

    else if (localName.contentEquals("fileSource"))
    {
      // TODO Test if it's the correct way
      if (_layoutElementDescription.getFileSource() == null)
      {
        // Only the first fileSource is kept; a later one, or one that comes after a url has
        // already created the file source, is ignored.
        _layoutElementDescription.setFileSource(parserFileSource(atts));
      }
    }

    else if (localName.contentEquals("url"))
    {
      // TODO Test if it's the correct way to handle it
      FileSource urlFileSource = _layoutElementDescription.getFileSource();

      // A url reuses the existing file source or creates a new one; a Flux source is left
      // untouched and its url text is not collected.
      if (urlFileSource == null)
      {
        urlFileSource = new FileSource();

      }
      if (urlFileSource.getType() != Constants.FileSourceType.Flux)
      {
        _layoutElementDescription.setFileSource(urlFileSource);
        // Catch the url through the characters
        _currentAction = ACTION_PARSE_URL;
        _stringBuilder.setLength(0);
      }
    }

    else if (localName.contentEquals("richText"))
    {
      // Store html-like markup text
      _currentAction = ACTION_PARSE_RICHTEXT;
      _stringBuilder.setLength(0);
    }

    else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT))
    {
      // Span tags are rebuilt with raw attribute values and extra spaces, e.g. textStyle="t1"
      // gives <span textStyle="t1"  >.
      _stringBuilder.append("<span");

      for (int i = 0; i < atts.getLength(); i++)
      {
        _stringBuilder.append(" " + atts.getLocalName(i) + "=" + "\"" + atts.getValue(i) + "\" ");
      }

      _stringBuilder.append(" >");

      _currentAction = ACTION_PARSE_RICHTEXT_SPAN;
    }

    else if (localName.contentEquals("br") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT))
    {
      // A br is kept only between spans; inside a span the state is ACTION_PARSE_RICHTEXT_SPAN, so
      // it is dropped.
      _stringBuilder.append("<br/>");
    }

    else if (localName.contentEquals("alternateImage"))
    {
      _parsingAlternateImage = true;
    }

    else if (localName.contentEquals("image") && _parsingAlternateImage)
    {
      if (_imageParser == null)
      {
        _imageParser = new LEImageParser();
        // We must force the parent parser in case of this parser is a an alternate image of a webview parser
        _imageParser.setParentParser(_parentParser);
        _imageParser.startElement(uri, localName, qName, atts);
      }
    }

  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    super.endElement(uri, localName, qName);

    if (localName.contentEquals("url") && _currentAction.contentEquals(ACTION_PARSE_URL))
    {
      FileSource fileSource = _layoutElementDescription.getFileSource();

      // The online flag from the webView tag decides whether the collected text is a URL or a file
      // name, so webView must be read before the url closes.
      if (_layoutElementDescription.isContentOnline())
      {
        fileSource.setType(Constants.FileSourceType.URL);
      } else
      {
        fileSource.setType(Constants.FileSourceType.File);
      }

      fileSource.setFileName(_stringBuilder.toString());

      _currentAction = ACTION_DEFAULT;
    }

    else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN))
    {
      _stringBuilder.append("</span>");

      _currentAction = ACTION_PARSE_RICHTEXT;
    }

    else if (localName.contentEquals("richText"))
    {
      // The richText markup is stored as it is, without a page wrapper; text outside spans was
      // never collected.
      _layoutElementDescription.setHtmlContent(_stringBuilder.toString());
    }

    else if (_imageParser != null)
    {
      // End tags not matched above are passed to the nested image parser while it is active.
      _imageParser.endElement(uri, localName, qName);

      if (_imageParser.isDone() == true)
      {
        _layoutElementDescription.setAlternateImageDescription(_imageParser.getLayoutElementDescription());
        _imageParser = null;
      }
    }
  }

  @Override
  public void characters(char[] ch, int start, int length)
  {

    // Only url text and text inside spans are collected; text placed directly in richText between
    // spans is skipped.
    if (_currentAction.contentEquals(ACTION_PARSE_URL) || _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN))
    {
      _stringBuilder.append(ch, start, length);
    }

  }

}
