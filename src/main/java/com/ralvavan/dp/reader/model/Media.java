package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.MediaType;
import com.ralvavan.dp.reader.model.Constants.Size;

import java.util.HashMap;
import java.util.Map;

/**
 * This class includes the description of a media file, an animation, an audio file, a
 * video...
 * 
 */
public class Media {

	private String _id;
	private MediaType _mediaType;
	private Size _size;
	private String _defaultLocale;
	/**
	 * <locale, filename>
	 */
	private Map<String, String> _locales;

	public Media() {
		super();
		_locales = new HashMap<String, String>();
	}

	/**
	 * Set the file associated to a locale.
	 * 
	 * @param file to put in Media folder
	 * @param locale reader locale
	 */
	public void setFileForLocal(String file, String locale) {
		// A second call with the same locale replaces the earlier file for that locale.
		_locales.put(locale, file);
	}

	/**
	 * Give the file to use for the specified locale, or null if none file is provided
	 * for this locale
	 * 
	 * @param locale reader locale
	 */
	public String getFileForLocal(String locale) {
		// An unknown locale gives null rather than falling back to the default locale.
		String mediaPath = null;
		if (_locales.containsKey(locale)) {
			mediaPath = _locales.get(locale);
		}
		return mediaPath;
	}

	/**
	 * Give the file path to the default locale associated to this media
	 * 
	 * @return file path to the default locale associated to this media
	 */
	public String getFileForDefaultLocal() {
		// Returns null while no default locale has been set, unless a file was stored under a null
		// key, which HashMap allows.
		return getFileForLocal(_defaultLocale);
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public MediaType getMediaType() {
		return _mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		_mediaType = mediaType;
	}

	public Size getSize() {
		return _size;
	}

	public void setSize(Size size) {
		_size = size;
	}

	/**
	 * @return the default locale used by the media
	 */
	public String getDefaultLocale() {
		return _defaultLocale;
	}

	public void setDefaultLocale(String defaultLocale) {
		_defaultLocale = defaultLocale;
	}

	@Override
	public String toString() {
		return "Media [id=" + _id + ", mediaType=" + _mediaType + ", size=" + _size + ", defaultLocale=" + _defaultLocale + ", locales="
				+ _locales + "]";
	}
}
