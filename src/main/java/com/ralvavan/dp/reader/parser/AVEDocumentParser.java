package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Page;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler of a reader document. It creates the {@link AVEDocument} when the parse starts
 * and keeps it in a static field, so that layout element parsers (text styles for instance) can
 * read the document being parsed through {@link #getAVEDocument()}. Subclasses fill it for their
 * document type and tell where the parse currently is.
 */
public abstract class AVEDocumentParser extends DefaultHandler {

	/**
	 * The document being parsed (or last parsed). Static, so one parse at a time.
	 */
	protected static AVEDocument _aveDocument;

	/**
	 * Path of the reader XML file.
	 */
	protected String _documentPath;

	/**
	 * Constructor.
	 * 
	 * @param documentPath
	 *            Path of the reader XML file
	 */
	public AVEDocumentParser(String documentPath) {
		_documentPath = documentPath;
	}

	/**
	 * Returns the document being parsed, or the last one parsed.
	 */
	public static AVEDocument getAVEDocument() {
		return _aveDocument;
	}

	/**
	 * Parses the file given at construction, with a namespace-aware SAX parser (handlers test the
	 * local names), and returns the document built. Any read or XML error is thrown to the caller.
	 */
	public AVEDocument parseDocument() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(new File(_documentPath), this);

		return _aveDocument;
	}

	/**
	 * Creates the document; subclasses call it first, then set their defaults on it.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		_aveDocument = new AVEDocument();
	}

	/**
	 * Returns the page whose content is being parsed, the parent of the layout elements met now.
	 */
	public abstract Page getCurrentPage();

	/**
	 * Returns the index of the article being parsed.
	 */
	public abstract int getCurrentArticleIndex();

	/**
	 * Returns the index, in its article, of the page being parsed.
	 */
	public abstract int getCurrentPageInArticleIndex();

	/**
	 * Registers a named anchor in the document, on the given page, or on the page being parsed
	 * when currentPage is null. An anchor with the same name replaces the earlier one.
	 */
	public void registerAnchor(Anchor anchor, Page currentPage) {
		if (currentPage != null) {
			anchor.setArticleIndex(currentPage.getArticleIndex());
			anchor.setPageIndexInArticle(currentPage.getIndexInArticle());
		}
		else {
			anchor.setArticleIndex(getCurrentArticleIndex());
			anchor.setPageIndexInArticle(getCurrentPageInArticleIndex());
		}
		_aveDocument.getAnchors().put(anchor.getName(), anchor);
	}
}
