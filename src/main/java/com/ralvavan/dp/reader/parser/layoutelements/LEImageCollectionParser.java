/*
 * Builds an image collection description from SAX events and hands each nested image element to a
 * fresh LEImageParser. While _parseLayoutElementImage is set, start tags, end tags and text are
 * forwarded to that child, and isParsingChildLayoutElement reports the same flag to callers. When
 * the child finishes an image, its description is appended to the collection and the child is
 * dropped. At the end of imageCollection, collection-wide Ken Burns and slideshow timings are
 * copied into every image that has no value of its own.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser of the LayoutElement imageCollection.
 */
public class LEImageCollectionParser extends LEParser<LEImageCollectionDescription>
{
	/**
	 * True from an image start tag until the end tag at which the child parser reports done. It
	 * decides whether events are forwarded in all three SAX callbacks.
	 */
	private boolean _parseLayoutElementImage = false;

	/**
	 * Child parser for the image currently being read; null when no image is open.
	 */
	private LEImageParser _layoutElementImageParser = null;

	@Override
	public LEImageCollectionDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEImageCollectionDescription();
		}

		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement()
	{
		return _parseLayoutElementImage;
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException
	{
		super.startElement(uri, name, qName, atts);

		if (_parseLayoutElementImage)
		{
			// Once inside an image, every start tag goes to the child, including tags whose names
			// match the collection branches below, such as a kenBurns nested in the image.
			_layoutElementImageParser.startElement(uri, name, qName, atts);
		}
		else if (name.contentEquals("imageCollection"))
		{
			_layoutElementDescription.setFullScreen(Constants.parseBoolean(atts.getValue("fullScreen")));
			_layoutElementDescription.setShowPageControl(Constants.parseBoolean(atts.getValue("showPageControl")));
			_layoutElementDescription.setShowPageControlFullScreen(Constants.parseBoolean(atts.getValue("showPageControlFullScreen")));
			// Only showCaption, canScroll and canScrollFullScreen pass an explicit default of
			// true; the other flags use the one-argument parseBoolean.
			_layoutElementDescription.setShowCaption(Constants.parseBoolean(atts.getValue("showCaption"), true));
			_layoutElementDescription.setShowCaptionFullScreen(Constants.parseBoolean(atts.getValue("showCaptionFullScreen")));
			_layoutElementDescription.setCanScroll(Constants.parseBoolean(atts.getValue("canScroll"), true));
			_layoutElementDescription.setCanScrollFullScreen(Constants.parseBoolean(atts.getValue("canScrollFullScreen"), true));
			_layoutElementDescription.setStartIndex(Constants.parseInt(atts.getValue("startIndex")));
			String color = atts.getValue("cellBackgroundColor");
			// Both background colours fall back to Color.TRANSPARENT when absent, so each
			// imageCollection tag sets them either way.
			if (color != null)
			{
				_layoutElementDescription.setCellBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(color)));
			}
			else
			{
				_layoutElementDescription.setCellBackgroundColor(Color.TRANSPARENT);
			}

			color = atts.getValue("backgroundColor");
			if (color != null)
			{
				_layoutElementDescription.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(color)));
			}
			else
			{
				_layoutElementDescription.setBackgroundColor(Color.TRANSPARENT);
			}

			_layoutElementDescription.setHidden(Constants.parseBoolean(atts.getValue("hidden")));
		}
		else if (name.contentEquals("kenBurns"))
		{
			_layoutElementDescription.setKenBurnsDelay(Constants.parseFloat(atts.getValue("delay")));
			_layoutElementDescription.setKenBurnsDuration(Constants.parseFloat(atts.getValue("duration")));
			_layoutElementDescription.setKenBurnsMode(atts.getValue("kenBurnsMode"));
			_layoutElementDescription.setKenBurnsAmplitude(Constants.parseFloat(atts.getValue("amplitude")));
		}
		else if (name.contentEquals("slideshow"))
		{
			_layoutElementDescription.setSlideshowTransitionDuration(Constants.parseFloat(atts.getValue("transitionDuration")));
			_layoutElementDescription.setSlideshowImageDuration(Constants.parseFloat(atts.getValue("imageDuration")));
			_layoutElementDescription.setSlideshowEffect(atts.getValue("effect"));
		}
		else if (name.contentEquals("image") && !_parseLayoutElementImage)
		{
			_parseLayoutElementImage = true;

			// A new child is created for each image, so no state from the previous image carries
			// over into the next one.
			_layoutElementImageParser = new LEImageParser();
			_layoutElementImageParser.setParentParser(this);
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) throws SAXException
	{
		super.endElement(uri, name, qName);

		// The end tag is forwarded first, so the child has processed its closing tag before isDone
		// is asked below.
		if (_parseLayoutElementImage)
		{
			_layoutElementImageParser.endElement(uri, name, qName);
		}

		// The image is collected only when isDone returns true; otherwise forwarding stays active
		// for the rest of the image.
		if (name.contentEquals("image") && _layoutElementImageParser != null && _layoutElementImageParser.isDone())
		{
			_layoutElementDescription.addLayoutElementImageDescription(_layoutElementImageParser.getLayoutElementDescription());

			_layoutElementImageParser = null;
			_parseLayoutElementImage = false;
		}
		else if (name.contentEquals("imageCollection"))
		{
			// Runs at the close of the collection, after all images have been added, because it
			// walks the finished image list.
			for (LEImageDescription iDesc : _layoutElementDescription.getLayoutElementsImageDescription())
			{
				LEImageDescription.KenBurnsDescription kbd = iDesc.getKenBurnsDescription();
				if (null == kbd)
				{
					// An image without Ken Burns settings gets an empty description, so the
					// collection defaults below can still be applied to it.
					kbd = iDesc.new KenBurnsDescription();
					iDesc.setKenBurnsDescription(kbd);
				}

				// Zero on the image counts as unset. Only then, and only when the collection value
				// is non-zero, is the collection value copied.
				if (kbd.getKenBurnsDelay() == 0 && _layoutElementDescription.getKenBurnsDelay() != 0)
				{
					kbd.setKenBurnsDelay(_layoutElementDescription.getKenBurnsDelay());
				}
				if (kbd.getKenBurnsDuration() == 0 && _layoutElementDescription.getKenBurnsDuration() != 0)
				{
					kbd.setKenBurnsDuration(_layoutElementDescription.getKenBurnsDuration());
				}
				// The slideshow image duration caps the Ken Burns duration. With a collection
				// duration of 5, an image duration of 0 and an imageDuration of 3, the image first
				// takes 5 and is then cut to 3. A slideshow duration of 0 disables the cap.
				if (_layoutElementDescription.getSlideshowImageDuration() > 0 && kbd.getKenBurnsDuration() > _layoutElementDescription.getSlideshowImageDuration())
				{
					kbd.setKenBurnsDuration(_layoutElementDescription.getSlideshowImageDuration());
				}
				// The image mode is compared with 0, while the collection keeps its mode as a
				// string; the string is copied only when it is non-empty.
				if (kbd.getKenBurnsMode() == 0 && !StringUtils.isNullOrEmpty(_layoutElementDescription.getKenBurnsMode()))
				{
					kbd.setKenBurnsMode(_layoutElementDescription.getKenBurnsMode());
				}
				if (kbd.getKenBurnsAmplitude() == 0 && _layoutElementDescription.getKenBurnsAmplitude() != 0)
				{
					kbd.setKenBurnsAmplitude(_layoutElementDescription.getKenBurnsAmplitude());
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);

		if (_parseLayoutElementImage)
		{
			_layoutElementImageParser.characters(ch, start, length);
		}
	}
}
