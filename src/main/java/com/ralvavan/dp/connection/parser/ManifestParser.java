/*
 * Reads an unzipped issue manifest XML file into a DPManifest. parse loads the file with a DOM
 * parser, walks only the direct children of the top node and picks out the hash, publisher, issue
 * name, author, version and date texts plus the name and pluginVersion attributes of the
 * application element. Any of these that are absent stay null, and a null result means no manifest
 * could be produced.
 */
package com.ralvavan.dp.connection.parser;

import android.util.Log;

import com.ralvavan.dp.utils.DPManifest;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Manifest parser.
 */
public final class ManifestParser {

	/**
	 * node value : Hash.
	 */
	private static final String HASH_TAG = "hash";
	/**
	 * Attribute name : Name.
	 */
	private static final String NAME_ATTR = "name";
	/**
	 * Attribute name : Plugin version.
	 */
	private static final String PLUGIN_VERSION_ATTR = "pluginVersion";
	/**
	 * node value : Application.
	 */
	private static final String APPLICATION_TAG = "application";
	/**
	 * node value : Publisher.
	 */
	private static final String PUBLISHER_TAG = "publisher";
	/**
	 * node value : Name of the issue.
	 */
	private static final String ISSUE_NAME_TAG = "issueName";
	/**
	 * node value : Author .
	 */
	private static final String AUTHOR_TAG = "author";
	/**
	 * node value : Ave version.
	 */
	private static final String AVE_VERSION_TAG = "aveVersion";
	/**
	 * node value : Date.
	 */
	private static final String DATE_TAG = "date";
	
	/**
	 * Main function called by outside.
	 * Return the manifest of the issue, according to the given path
	 * @param pathToUnzipManifest String : path to Manifest
	 * @return DPManifest>Manifest of the issue.
	 */
	public static DPManifest parse(String pathToUnzipManifest) {
		// Stays null when the path is null or empty, the file does not exist, or parsing throws
		// one of the caught exceptions, so callers must check for null.
		DPManifest manifest = null;
		String hash = null;
		String application = null;
		String pluginVersion = null;
		String publisher = null;
		String issueName = null;
		String author = null;
		String aveVersion = null;
		String date = null;
		NodeList nList;
		Element elt;
		Attr nameAttr;
		Attr pluginVersionAttr;
		// Verify there is a path and go further.
		if (pathToUnzipManifest != null && !pathToUnzipManifest.equals("")) {
			try {
				File fXmlFile = new File(pathToUnzipManifest);
				// Go further again if the file exists
				if (fXmlFile.exists()) {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					Document doc = dBuilder.parse(fXmlFile);
					// Normalizing merges adjacent text nodes, so reading just the first child of
					// each element below returns its whole text rather than a fragment.
					doc.getDocumentElement().normalize();
					// Scans the children of the document's first node, which is expected to be the
					// root element; elements nested more than one level below it are ignored.
					nList = doc.getFirstChild().getChildNodes();
					int length = nList.getLength();
					
					for (int temp = 0; temp < length; temp++) {
						
						Node nNode = nList.item(temp);
						
						// Whitespace text, comments and other non-element nodes between tags are
						// skipped.
						if (nNode.getNodeType() == Node.ELEMENT_NODE) {

							elt = (Element)nNode;
							
							// A tag that appears more than once overwrites the earlier value, so
							// the last occurrence wins; unrecognised tags are ignored.
							if (elt.getTagName().equals(HASH_TAG)) {
								// An empty hash element has no children and leaves the value null
								// instead of failing on getFirstChild.
								if (elt.hasChildNodes()) {
									hash = elt.getFirstChild().getNodeValue();
								}
							} else if (elt.getTagName().equals(APPLICATION_TAG)) {
								// Application data lives in attributes rather than text; a missing
								// attribute yields a null node and leaves the value null.
								nameAttr = elt.getAttributeNode(NAME_ATTR);
								if (nameAttr != null) {
									application = nameAttr.getValue();
								}
								pluginVersionAttr = elt.getAttributeNode(PLUGIN_VERSION_ATTR);
								if (pluginVersionAttr != null) {
									pluginVersion = pluginVersionAttr.getValue();
								}
							} else if (elt.getTagName().equals(PUBLISHER_TAG)) {
								if (elt.hasChildNodes()) {
									publisher = elt.getFirstChild().getNodeValue();
								}
							} else if (elt.getTagName().equals(ISSUE_NAME_TAG)) {
								if (elt.hasChildNodes()) {
									issueName = elt.getFirstChild().getNodeValue();
								}
							} else if (elt.getTagName().equals(AUTHOR_TAG)) {
								if (elt.hasChildNodes()) {
									author = elt.getFirstChild().getNodeValue();
								}
							} else if (elt.getTagName().equals(AVE_VERSION_TAG)) {
								if (elt.hasChildNodes()) {
									aveVersion = elt.getFirstChild().getNodeValue();
								}
							} else if (elt.getTagName().equals(DATE_TAG)) {
								if (elt.hasChildNodes()) {
									date = elt.getFirstChild().getNodeValue();
								}
							}

						}
					}
					
					// Built whenever the file parses, even if every field is still null; the path
					// given by the caller is handed to DPManifest together with the extracted
					// values in this order.
					manifest = new DPManifest(pathToUnzipManifest, hash, application, pluginVersion, publisher, issueName, author, aveVersion, date);
					
				}
			} catch (ParserConfigurationException e) {
				// Errors are only logged and control falls through to return null; unchecked
				// exceptions are not caught here.
				Log.e("ManifestParser", "Can not parse manifest: " + e.getMessage());
			} catch (SAXException e) {
				Log.e("ManifestParser", "Can not parse manifest: " + e.getMessage());
			} catch (IOException e) {
				Log.e("ManifestParser", "Can not parse manifest: " + e.getMessage());
			}
		}		
		return manifest;
	}
}
