package com.zendanor.epub.parser.saxhandler;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the book's SAX handlers. The default SAX factory is not namespace-aware, so elements
 * are told apart by name with any prefix ("dc:", "opf:") dropped. Each element's own text is
 * collected, and DTDs named by a DOCTYPE are not fetched.
 */
abstract class ElementHandler extends DefaultHandler {

	private final StringBuilder text = new StringBuilder();

	/** Called with the element's name, prefix dropped. */
	abstract void start(String name, Attributes attributes);

	/** Called with the element's name and its trimmed text since the last tag. */
	void end(String name, String text) {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		start(name(localName, qName), attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		end(name(localName, qName), text.toString().trim());
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	private static String name(String localName, String qName) {
		String name = qName != null && qName.length() > 0 ? qName : localName;
		return name.substring(name.indexOf(':') + 1);
	}
}
