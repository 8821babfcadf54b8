package com.ralvavan.dp.utils;

import android.content.Context;

import com.ralvavan.utils.crypto.MD5;

/**
 * Class describing a manifest of a book.
 */
public class DPManifest {

	private String _manifestPath;
	private String _hash;
	private String _application;
	private String _pluginVersion;
	private String _publisher;
	private String _issueName;
	private String _author;
	private String _aveVersion;
	private String _date;

	/**
	 * Stores the values as given; none is checked for null.
	 */
	public DPManifest(String manifestPath, String hash, String application, String pluginVersion, String publisher, String issueName, String author, String aveVersion, String date) {
		_manifestPath = manifestPath;
		_hash = hash;
		_application = application;
		_pluginVersion = pluginVersion;
		_publisher = publisher;
		_issueName = issueName;
		_author = author;
		_aveVersion = aveVersion;
		_date = date;
	}

	/**
	 * Get the path to manifest file.
	 * 
	 * @return The manifest path
	 */
	public String getManifestPath() {
		return _manifestPath;
	}

	/**
	 * Get the hash of this manifest.
	 * 
	 * @return The hash
	 */
	public String getHash() {
		return _hash;
	}

	/**
	 * Get the application name.
	 * 
	 * @return The name of the application
	 */
	public String getApplication() {
		return _application;
	}

	/**
	 * Get the plugin version.
	 * 
	 * @return The plugin version
	 */
	public String getPluginVersion() {
		return _pluginVersion;
	}

	/**
	 * Get the publisher name.
	 * 
	 * @return The publisher name
	 */
	public String getPublisher() {
		return _publisher;
	}

	/**
	 * Get the issue name.
	 * 
	 * @return The issue name
	 */
	public String getIssueName() {
		return _issueName;
	}

	/**
	 * Get the author of the issue.
	 * 
	 * @return The author
	 */
	public String getAuthor() {
		return _author;
	}

	/**
	 * Get the ave version of the issue.
	 * 
	 * @return The ave version
	 */
	public String getAveVersion() {
		return _aveVersion;
	}

	/**
	 * Get the date of the issue.
	 * 
	 * @return The date
	 */
	public String getDate() {
		return _date;
	}

	/**
	 * MD5 hash of the concatenation of application package name + issue id + hash.
	 * 
	 * @param c				The Android Context.
	 * @param issueId		The issue id.
	 * @param hash			The hash saved in the manifest.
	 * 
	 * @return The hash calculated
	 */
	public static String androidHash(Context c, String issueId, String hash) {
		// Concatenates package name, issue id and hash with no separator before hashing, so for
		// example "ab"+"c" and "a"+"bc" give the same input.
		return MD5.getHashString(c.getPackageName() + issueId + hash);
	}

}
