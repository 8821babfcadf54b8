package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Creates the document parser for a type of document.
 */
public class AVEDocumentParserFactory {

	private static AVEDocumentParserFactory _factory;

	/**
	 * Returns the factory, created on first use.
	 */
	public static synchronized AVEDocumentParserFactory getFactory() {
		if (_factory == null) {
			_factory = new AVEDocumentParserFactory();
		}
		return _factory;
	}

	/**
	 * Returns a parser for the reader XML file at documentPath. Only PDF documents have a parser
	 * here; any other type throws, and the document controller reports the failed parse.
	 */
	public AVEDocumentParser getDocumentParser(Constants.AVEDocumentType documentType, String documentPath) {
		if (documentType == Constants.AVEDocumentType.AVEDocumentTypePdf) {
			return new AVEPDFDocumentParser(documentPath);
		}
		throw new UnsupportedOperationException("No document parser for the type " + documentType);
	}
}
