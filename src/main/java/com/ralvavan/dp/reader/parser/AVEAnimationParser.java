package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the animation element of a layout element. The layout element parser forwards
 * the animation element and its children here, then reads the result with getAnimation().
 * <p>
 * {@code <animation delay="ms" duration="ms" loop="0|1" reversed="0|1" autoPlay="0|1"
 * easing="0 linear|1 in|2 out|3 in-out" scaleX scaleY offsetX offsetY fade="0 none|1 in|2 out">}
 * <br>
 * {@code <path><point x y/>...</path>}: the move of the element, in page units, from its place;
 * the first point starts the path and each next one draws a line to it.
 * <br>
 * {@code </animation>}
 * <p>
 * A missing attribute keeps the description's default.
 */
public class AVEAnimationParser extends DefaultHandler {

	private AnimationDescription _animation = new AnimationDescription();

	/** true until the first point of the path is read. */
	private boolean _firstPoint = true;

	/** Returns the animation parsed. */
	public AnimationDescription getAnimation() {
		return _animation;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.contentEquals("animation")) {
			if (attributes.getValue("delay") != null) {
				_animation.setDelay(Constants.parseInt(attributes.getValue("delay")));
			}
			if (attributes.getValue("duration") != null) {
				_animation.setDuration(Constants.parseInt(attributes.getValue("duration")));
			}
			if (attributes.getValue("loop") != null) {
				_animation.setLoop(Constants.parseBoolean(attributes.getValue("loop")));
			}
			if (attributes.getValue("reversed") != null) {
				_animation.setReversed(Constants.parseBoolean(attributes.getValue("reversed")));
			}
			if (attributes.getValue("autoPlay") != null) {
				_animation.setAutoPlay(Constants.parseBoolean(attributes.getValue("autoPlay")));
			}
			if (attributes.getValue("easing") != null) {
				_animation.setEasin(Constants.parseInt(attributes.getValue("easing")));
			}
			if (attributes.getValue("scaleX") != null) {
				_animation.setScaleX(Constants.parseFloat(attributes.getValue("scaleX")));
			}
			if (attributes.getValue("scaleY") != null) {
				_animation.setScaleY(Constants.parseFloat(attributes.getValue("scaleY")));
			}
			if (attributes.getValue("offsetX") != null) {
				_animation.setOffsetX(Constants.parseFloat(attributes.getValue("offsetX")));
			}
			if (attributes.getValue("offsetY") != null) {
				_animation.setOffsetY(Constants.parseFloat(attributes.getValue("offsetY")));
			}
			if (attributes.getValue("fade") != null) {
				_animation.setAlphaAnimType(Constants.parseInt(attributes.getValue("fade")));
			}
		}
		else if (localName.contentEquals("point")) {
			float x = Constants.parseFloat(attributes.getValue("x"));
			float y = Constants.parseFloat(attributes.getValue("y"));
			if (_firstPoint) {
				_animation.getPath().moveTo(x, y);
				_firstPoint = false;
			}
			else {
				_animation.getPath().lineTo(x, y);
			}
		}
	}
}
