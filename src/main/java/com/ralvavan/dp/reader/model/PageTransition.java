package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.AVEDocumentType;

/**
 * This class depicts the transition between pages. Duration in seconds.
 * 
 */
public class PageTransition {

	public enum TransitionType {

		NONE("none"), PUSH("push"), SCROLL("scroll");

		private String _value;

		/**
		 * Constructor
		 * 
		 * @param identifier : string for the TransitionType.
		 */
		TransitionType(String identifier) {
			_value = identifier;
		}

		/**
		 * Return the string value of the TransitionType
		 * 
		 * @return string for the TransitionType
		 */
		public String getValue() {
			return _value;
		}

		/**
		 * Give the TransitionType value associated to the string given if any can be found
		 * 
		 * @param id : The string to look for
		 * @return the TransitionType associated
		 */
		public static TransitionType getTransitionType(final String id) {
			TransitionType result = null;
			for (TransitionType itemType : values()) {
				// Matches when the type's name contains the given text, so a partial string such
				// as "sc" returns SCROLL, an empty string returns NONE, and a null id throws.
				if (itemType.getValue().toLowerCase().contains(id)) {
					result = itemType;
					break;
				}
			}
			// Returns null when nothing matches.
			return result;
		}
	}


	public enum ParallaxType {
		NONE(0), SIMPLE(1), DOUBLE(2), MULTIPLE(3);

		private int _value;

		/**
		 * Constructor
		 * 
		 * @param identifier : the identifier of the ParallaxType.
		 */
		ParallaxType(int identifier) {
			_value = identifier;
		}

		/**
		 * Return the int value of the ParallaxType
		 * 
		 * @return : the identifier of the ParallaxType.
		 */
		public int getValue() {
			return _value;
		}

		/**
		 * Give the ParallaxType value associated to the int given if any can be found
		 * 
		 * @param id : the identifier to look for
		 * @return the ParallaxType associated
		 */
		public static ParallaxType getParallaxType(final int id) {
			ParallaxType result = null;
			for (ParallaxType itemType : values()) {
				if (itemType.getValue() == id) {
					result = itemType;
					break;
				}
			}
			// Returns null for an unknown number.
			return result;
		}
	}

	/** Transition duration in seconds */
	private float _duration = 0.7f;

	/** Position of the transition area */
	private int _x = 0;
	private int _y = 0;
	private int _width = 0;
	private int _height = 0;
	private boolean _hidden = false;

	/** Transition technical id **/
	private String _id;

	/** Transition type : none, push, scroll **/
	private TransitionType _transitionType;

	/** Defines if the transition uses fade effect **/
	private boolean _useFade;

	/** Type of parallax for background view **/
	private ParallaxType _parallaxType;

	/** Amplitude of parallax effect **/
	private float _parallaxAmplitude;


	/** Creates a page transition with the PDF document defaults **/
	public PageTransition() {
		// This constructor overrides the field initialisers, so a new transition has a zero
		// duration and SCROLL type.
		initWithDocumentType(AVEDocumentType.AVEDocumentTypePdf);
	}

	public static PageTransition getDefault(AVEDocumentType type) {
		// The constructor already applies the PDF values; the second call replaces them with those
		// for the given type.
		PageTransition defautPageTransition = new PageTransition();
		defautPageTransition.initWithDocumentType(type);

		return defautPageTransition;
	}

	/** initialize the default transition with the documentType values. **/
	private void initWithDocumentType(AVEDocumentType type) {
		// A type other than PDF or Mag leaves the fields as they were, and a null type throws.
		switch (type) {
			case AVEDocumentTypePdf:
				_id = "";
				_duration = 0f;
				_x = 0;
				_y = 0;
				_width = 0;
				_height = 0;
				_hidden = false;
				_transitionType = TransitionType.SCROLL;
				_useFade = false;
				_parallaxType = ParallaxType.NONE;
				_parallaxAmplitude = 0;

				break;
			case AVEDocumentTypeMag:
				_id = "";
				_duration = 0.7f;
				_x = 0;
				_y = 0;
				_width = 0;
				_height = 0;
				_hidden = false;
				_transitionType = TransitionType.PUSH;
				_useFade = false;
				_parallaxType = ParallaxType.DOUBLE;
				// Mag pages default to a 0.7 second push transition with double parallax of
				// amplitude 2.
				_parallaxAmplitude = 2;
				break;
			default:
				break;
		}
	}

	/** Returns the transition technical id **/
	public String getId() {
		return _id;
	}

	/** Sets the transition technical id **/
	public void setId(String id) {
		this._id = id;
	}

	/** Gets the transition duration in seconds **/
	public float getDuration() {
		return _duration;
	}

	/** Sets the transition duration in seconds. **/
	public void setDuration(float duration) {
		this._duration = duration;
	}

	/** Gets the transition position on X axis **/
	public int getX() {
		return _x;
	}

	/** Sets the transition position on X axis **/
	public void setX(int x) {
		this._x = x;
	}

	/** Gets the transition position on Y axis **/
	public int getY() {
		return _y;
	}

	/** Sets the transition position on Y axis **/
	public void setY(int y) {
		this._y = y;
	}

	/** Gets the width of the transition area **/
	public int getWidth() {
		return _width;
	}

	/** Sets the width of the transition area **/
	public void setWidth(int width) {
		this._width = width;
	}

	/** Gets the height of the transition area **/
	public int getHeight() {
		return _height;
	}

	/** Sets the height of the transition area **/
	public void setHeight(int height) {
		this._height = height;
	}

	/** Returns true if the transition area is hidden **/
	public boolean isHidden() {
		return _hidden;
	}

	/** Shows or hides the transition area **/
	public void setHidden(boolean hidden) {
		this._hidden = hidden;
	}

	/** Gets the type of transition. It can be none, push or scroll **/
	public TransitionType getType() {
		return _transitionType;
	}

	/** Sets the type of transition. It can be none, push or scroll **/
	public void setType(TransitionType type) {
		this._transitionType = type;
	}

	/** Indicates if a fade effect is applied during transition. **/
	public boolean isUseFade() {
		return _useFade;
	}

	/** Indicates if a fade effect is applied during transition. **/
	public void setUseFade(boolean useFade) {
		this._useFade = useFade;
	}

	/** Gets the type of parallax for background view when transition occurs. **/
	public ParallaxType getParallaxType() {
		return _parallaxType;
	}

	/** Sets the type of parallax for background view when transition occurs. **/
	public void setParallaxType(ParallaxType parallaxType) {
		this._parallaxType = parallaxType;
	}

	/**
	 * Gets the amplitude of parallax effect
	 **/
	public float getParallaxAmplitude() {
		return _parallaxAmplitude;
	}

	/**
	 * Sets the amplitude of parallax effect
	 **/
	public void setParallaxAmplitude(float parallaxAmplitude) {
		this._parallaxAmplitude = parallaxAmplitude;
	}
}
