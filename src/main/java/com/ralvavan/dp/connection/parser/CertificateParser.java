/*
 * SAX handler that turns the certificate into a map from element name to trimmed text, with one
 * entry for each element directly under the root. Its callbacks share a depth counter and a text
 * buffer to decide what is stored, and any parse failure leaves the map empty.
 */
package com.ralvavan.dp.connection.parser;

import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Application certificate (certificat.aveapp) parser.
 * The certificate is an XML document whose root holds one element per field:
 * <pre>
 * &lt;certificate&gt;
 *     &lt;bundleId&gt;...&lt;/bundleId&gt;
 *     &lt;serverKey&gt;...&lt;/serverKey&gt;
 *     ...
 * &lt;/certificate&gt;
 * </pre>
 * Each field is read as the text of its element (whitespace around it removed), under the
 * element name.
 */
public final class CertificateParser extends DefaultHandler {

	private static final String LOG_TAG = "CertificateParser";

	/**
	 * Name of the element holding the fields, null for the root of the document.
	 */
	private final String _rootElement;
	private final Map<String, String> _data;
	private final StringBuilder _text;
	private int _depth;
	/**
	 * True when the root is named _rootElement, or for any root when that is null; while it is
	 * false, nothing is stored.
	 */
	private boolean _inRoot;

	/**
	 * @param rootElement name of the element holding the fields, null for the root of the document
	 */
	public CertificateParser(String rootElement) {
		_rootElement = rootElement;
		_data = new HashMap<String, String>();
		_text = new StringBuilder();
	}

	/**
	 * Parse the certificate. A null stream or an unreadable document leaves the data empty.
	 * 
	 * @param input the certificate
	 */
	public void parseDocument(InputStream input) {
		// Cleared first so a reused parser never keeps the fields of an earlier document.
		_data.clear();
		if (input == null)
			return;

		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(input, this);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Can't parse the certificate : " + e);
			_data.clear();
		} finally {
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the fields of the certificate, by name
	 */
	public Map<String, String> getData() {
		return _data;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		_depth++;
		if (_depth == 1) {
			_inRoot = _rootElement == null || _rootElement.equals(qName);
		}
		// Reset on every start tag, so a field's value is only the text read since its own tag
		// opened, not the whitespace between siblings.
		_text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text run over several calls, so the pieces are appended.
		_text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Example: for <certificate><bundleId> x </bundleId></certificate>, bundleId ends at depth
		// 2 and is stored as "x", while certificate ends at depth 1 and is not stored.
		if (_depth == 2 && _inRoot) {
			_data.put(qName, _text.toString().trim());
		}
		_text.setLength(0);
		_depth--;
	}
}
