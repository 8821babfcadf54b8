/*
 * Turns the contents of one image or tile element into an image description, used on its own or as
 * the child of a collection parser. Start tags are routed by two mode flags. Inside kenBurns only
 * startFrame and endFrame are read, and inside audioFiles every start tag is skipped. Otherwise
 * the image attributes, pan-zoom settings, sources, content rectangle and caption settings are
 * stored. Text is buffered in _captionBuilder and copied out when simpleCaption ends. While the
 * inherited _actionParser is non-null, none of this handling runs.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.graphics.RectF;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser of the LayoutElement image.
 */
public class LEImageParser extends LEParser<LEImageDescription> {

    /**
     * Collects every text chunk received while no action parser is set. It is cleared at each
     * simpleCaption start, so the caption holds only the text after that start, whitespace
     * included.
     */
    private StringBuilder _captionBuilder = new StringBuilder();
    /**
     * showCaptionFullScreen from the current simpleCaption tag, default true; applied at the
     * matching end tag.
     */
    private boolean _captionForFullScreen = false;
    /**
     * showCaption from the current simpleCaption tag, default false; applied at the matching end
     * tag.
     */
    private boolean _captionForPictureInLayout = false;
    /**
     * Guards the simpleCaption end handling, so an end tag without a matching start does not apply
     * stale flags or text.
     */
    private boolean _isCaptionParsing = false;
    /**
     * True between the audioFiles start and end tags; every start tag in between is ignored.
     */
    private boolean _parsingAudioFiles = false;
    /**
     * True between the kenBurns start and end tags; start-tag handling is then limited to
     * startFrame and endFrame.
     */
    private boolean _parsingKenBurnsEffet;

    @Override
    public LEImageDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEImageDescription();
        }

        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, name, qName, atts);

        // With an action parser set, no branch below runs.
        if (_actionParser == null)
        {
            if (_parsingKenBurnsEffet)
            {
                if (name.contentEquals("startFrame"))
                {
                    // Three coordinate forms are tried in order: absolute x, y, width and height;
                    // then relativeX and its companions; then contentX and its companions. Right
                    // and bottom are origin plus size, so x=10, y=20, width=100, height=50 gives
                    // left 10, top 20, right 110, bottom 70.
                    if (atts.getValue("x") != null)
                    {
                        RectF absoluteStartFrame = new RectF();
                        absoluteStartFrame.left = Constants.parseFloat(atts.getValue("x"));
                        absoluteStartFrame.top = Constants.parseFloat(atts.getValue("y"));
                        absoluteStartFrame.right = absoluteStartFrame.left + Constants.parseFloat(atts.getValue("width"));
                        absoluteStartFrame.bottom = absoluteStartFrame.top + Constants.parseFloat(atts.getValue("height"));
                        // The Ken Burns description exists here because the kenBurns start tag
                        // that set _parsingKenBurnsEffet also created it.
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsStartFrame(absoluteStartFrame);
                    }
                    else
                    {
                        if (atts.getValue("relativeX") != null)
                        {
                            // Relative offsets are negated before the size is added. relativeX
                            // 0.1, relativeY 0.2, relativeWidth 0.5 and relativeHeight 0.5 give
                            // left -0.1, top -0.2, right 0.4, bottom 0.3, stored as the relative
                            // start frame.
                            RectF relativeStartFrame = new RectF();
                            relativeStartFrame.left = -1 * Constants.parseFloat(atts.getValue("relativeX"));
                            relativeStartFrame.top = -1 * Constants.parseFloat(atts.getValue("relativeY"));
                            relativeStartFrame.right = relativeStartFrame.left + Constants.parseFloat(atts.getValue("relativeWidth"));
                            relativeStartFrame.bottom = relativeStartFrame.top + Constants.parseFloat(atts.getValue("relativeHeight"));
                            _layoutElementDescription.getKenBurnsDescription().setKenBurnsRelStartFrame(relativeStartFrame);
                        }
                        else if (atts.getValue("contentX") != null)
                        {
                            // Content coordinates are negated like the relative ones but go
                            // through the absolute setter, replacing any absolute start frame.
                            RectF absoluteStartFrame = new RectF();
                            absoluteStartFrame.left = -1 * Constants.parseFloat(atts.getValue("contentX"));
                            absoluteStartFrame.top = -1 * Constants.parseFloat(atts.getValue("contentY"));
                            absoluteStartFrame.right = absoluteStartFrame.left + Constants.parseFloat(atts.getValue("contentWidth"));
                            absoluteStartFrame.bottom = absoluteStartFrame.top + Constants.parseFloat(atts.getValue("contentHeight"));
                            _layoutElementDescription.getKenBurnsDescription().setKenBurnsStartFrame(absoluteStartFrame);
                        }
                    }
                }
                else if (name.contentEquals("endFrame"))
                {

                    // endFrame follows the same three forms and arithmetic as startFrame but
                    // writes to the end-frame setters.
                    if (atts.getValue("x") != null)
                    {
                        RectF absoluteStartFrame = new RectF();
                        absoluteStartFrame.left = Constants.parseFloat(atts.getValue("x"));
                        absoluteStartFrame.top = Constants.parseFloat(atts.getValue("y"));
                        absoluteStartFrame.right = absoluteStartFrame.left + Constants.parseFloat(atts.getValue("width"));
                        absoluteStartFrame.bottom = absoluteStartFrame.top + Constants.parseFloat(atts.getValue("height"));
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsEndFrame(absoluteStartFrame);
                    }
                    else
                    {
                        if (atts.getValue("relativeX") != null)
                        {
                            RectF relativeStartFrame = new RectF();
                            relativeStartFrame.left = -1 * Constants.parseFloat(atts.getValue("relativeX"));
                            relativeStartFrame.top = -1 * Constants.parseFloat(atts.getValue("relativeY"));
                            relativeStartFrame.right = relativeStartFrame.left + Constants.parseFloat(atts.getValue("relativeWidth"));
                            relativeStartFrame.bottom = relativeStartFrame.top + Constants.parseFloat(atts.getValue("relativeHeight"));
                            _layoutElementDescription.getKenBurnsDescription().setKenBurnsRelEndFrame(relativeStartFrame);
                        }
                        else if (atts.getValue("contentX") != null)
                        {
                            RectF absoluteStartFrame = new RectF();
                            absoluteStartFrame.left = -1 * Constants.parseFloat(atts.getValue("contentX"));
                            absoluteStartFrame.top = -1 * Constants.parseFloat(atts.getValue("contentY"));
                            absoluteStartFrame.right = absoluteStartFrame.left + Constants.parseFloat(atts.getValue("contentWidth"));
                            absoluteStartFrame.bottom = absoluteStartFrame.top + Constants.parseFloat(atts.getValue("contentHeight"));
                            _layoutElementDescription.getKenBurnsDescription().setKenBurnsEndFrame(absoluteStartFrame);
                        }
                    }
                }
            } else {

                if (!_parsingAudioFiles)
                {
                    // image and tile share attribute handling. Each attribute is applied only when
                    // present, so a later tag overrides only what it names.
                    if (name.contentEquals("image") || name.contentEquals("tile")) {
                        if (atts.getValue("isButton") != null) {
                            _layoutElementDescription.setIsButton(Constants.parseBoolean(atts.getValue("isButton")));
                        }

                        if (atts.getValue("fullScreen") != null) {
                            _layoutElementDescription.setFullScreen(Constants.parseBoolean(atts.getValue("fullScreen")));
                        }

                        if (atts.getValue("transparentInLayout") != null) {
                            _layoutElementDescription.setTransparentInLayout(Constants.parseBoolean(atts.getValue("transparentInLayout")));
                        }

                        if (atts.getValue("fileName") != null) {
                            _layoutElementDescription.setFileName(atts.getValue("fileName"));
                        }

                        if (atts.getValue("prefix") != null) {
                            // prefix overrides fileName with the prefix, a dot and the real image
                            // format stored when this line runs. A realImageFormat on the same tag
                            // is applied only further down.
                            _layoutElementDescription.setFileName(atts.getValue("prefix") + "." + _layoutElementDescription.getPZReelImageFormat());
                        }

                        String color = atts.getValue("cellBackgroundColor");
                        if (color != null) {
                            // A colour that fails to parse is logged and the previous cell
                            // background is kept, so the parse continues.
                            try {
                                _layoutElementDescription.setCellBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(color)));
                            } catch (Exception e) {
                                Log.e("", "color was : " + color);
                                Log.e("", "" + e.toString());
                            }
                        } else {
                            // Only image tags get this default, a grey with alpha 150 out of 255.
                            // A tile without the attribute keeps its current colour.
                            if (name.contentEquals("image")) {
                                _layoutElementDescription.setCellBackgroundColor(Color.argb(150, 50, 50, 50));
                            }
                        }

                        // Panzoom
                        if (atts.getValue("panZoom") != null) {
                            boolean isActivatedPanZoom = Constants.parseBoolean(atts.getValue("panZoom"));
                            _layoutElementDescription.setPanZoom(isActivatedPanZoom);
                        }

                        // The check reads the stored flag, so the pan-zoom attributes are also
                        // read when panZoom was enabled by an earlier tag. While it is off, they
                        // are skipped.
                        if (_layoutElementDescription.isPanZoom()) {
                            if (atts.getValue("maxWidth") != null) {
                                _layoutElementDescription.setPZMaxWidth(Constants.parseInt(atts.getValue("maxWidth")));
                            }

                            if (atts.getValue("tileWidth") != null) {
                                _layoutElementDescription.setPZTileWidth(Constants.parseInt(atts.getValue("tileWidth")));
                            }

                            if (atts.getValue("imageFormat") != null) {
                                _layoutElementDescription.setPZImageFormat(atts.getValue("imageFormat"));
                            }

                            if (atts.getValue("realImageFormat") != null) {
                                _layoutElementDescription.setPZReelImageFormat(atts.getValue("realImageFormat"));
                            }

                            if (atts.getValue("realWidth") != null) {
                                _layoutElementDescription.setPZRealWidth(Constants.parseInt(atts.getValue("realWidth")));
                            }

                            if (atts.getValue("realHeight") != null) {
                                _layoutElementDescription.setPZRealHeight(Constants.parseInt(atts.getValue("realHeight")));
                            }

                        }

                    } else if (name.contentEquals("audioFiles")) {
                        _parsingAudioFiles = true;
                    } else if (name.contentEquals("kenBurns")) {
                        _parsingKenBurnsEffet = true;
                        // A new Ken Burns description replaces any earlier one on this image, so
                        // settings from a previous kenBurns element are discarded.
                        _layoutElementDescription.setKenBurnsDescription(_layoutElementDescription.new KenBurnsDescription());
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsDelay(Constants.parseFloat(atts.getValue("delay")));
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsDuration(Constants.parseFloat(atts.getValue("duration")));
                        // An IllegalArgumentException from the curve setter is logged, and this
                        // tag leaves the curve unset, so a bad curve value does not stop the
                        // parse.
                        try {
                            _layoutElementDescription.getKenBurnsDescription().setKenBurnsCurve(atts.getValue("curve"));
                        } catch (IllegalArgumentException e) {
                            Log.i("ImageLEParse", "KenBurns setCurve() param was : " + atts.getValue("curve"));
                            Log.w("ImageLEParse", "KenBurns setCurve() : " + e.toString());
                        }
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsMode(atts.getValue("kenBurnsMode"));
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsAmplitude(Constants.parseFloat(atts.getValue("amplitude")));
                    } else if (name.contentEquals("fileSource")) {
                        _layoutElementDescription.setImageSource(parserFileSource(atts));
                    } else if (name.contentEquals("thumbSource")) {
                        _layoutElementDescription.setThumbSource(parserFileSource(atts));
                    } else if (name.contentEquals("content")) {
                        String widtString = atts.getValue("relativeWidth");
                        String heightString = atts.getValue("relativeHeight");

                        // relativeX and relativeY are negated. When either size is zero or
                        // negative, the whole rectangle falls back to 0, 0, 1, 1; for example
                        // relativeX 0.25 with relativeWidth 0 yields 0, 0, 1, 1 whatever the
                        // offsets.
                        float x = -1 * Constants.parseFloat(atts.getValue("relativeX"));
                        float y = -1 * Constants.parseFloat(atts.getValue("relativeY"));
                        float w = Constants.parseFloat(widtString);
                        float h = Constants.parseFloat(heightString);

                        if ((w <= 0) || (h <= 0)) {
                            x = 0;
                            y = 0;
                            w = 1;
                            h = 1;
                        }

                        _layoutElementDescription.setRelativeTransformRect(new Constants.Rect(x, y, w, h));
                    } else if (name.contentEquals("simpleCaption")) {
                        _captionForPictureInLayout = Constants.parseBoolean(atts.getValue("showCaption"), false);
                        _captionForFullScreen = Constants.parseBoolean(atts.getValue("showCaptionFullScreen"), true);

                        // Clearing here discards text gathered since the last reset, such as
                        // whitespace between earlier tags.
                        _captionBuilder.setLength(0);

                        _isCaptionParsing = true;
                    }
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) throws SAXException {
        super.endElement(uri, name, qName);

        if (_actionParser == null) {
            // kenBurns and audioFiles end tags clear the mode flags set by their start tags.
            // Repeated nesting of the same tag is not counted, so the first end tag clears the
            // flag.
            if (name.contentEquals("kenBurns")) {
                _parsingKenBurnsEffet = false;
            } else if (name.contentEquals("audioFiles")) {
                _parsingAudioFiles = false;
            } else if (name.equals("simpleCaption") && _isCaptionParsing) {
                _layoutElementDescription.setShowedCaption(_captionForPictureInLayout);
                _layoutElementDescription.setShowedCaptionFullScreen(_captionForFullScreen);

                if (_captionForPictureInLayout) {
                    _layoutElementDescription.setCaption(_captionBuilder.toString());
                }

                if (_captionForFullScreen) {
                    _layoutElementDescription.setFullScreenCaption(_captionBuilder.toString());
                }

                _isCaptionParsing = false;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (_actionParser == null) {
            // All text is appended, not only text inside simpleCaption; the reset at the
            // simpleCaption start limits what the caption receives.
            _captionBuilder.append(ch, start, length);
        }
    }

}
