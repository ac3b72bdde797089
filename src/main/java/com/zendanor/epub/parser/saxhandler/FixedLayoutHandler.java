/*
 * Remembers the name attribute of each option element and, at the end of that element, records
 * whether a fixed-layout option reads true; once true, a later option cannot turn it back to
 * false.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.FixedLayout;

import org.xml.sax.Attributes;

/**
 * Reads META-INF/com.apple.ibooks.display-options.xml: the book is fixed-layout when a platform
 * sets the option fixed-layout to true.
 */
public class FixedLayoutHandler extends ElementHandler {

	private final EPub epub;
	private String option;

	public FixedLayoutHandler(EPub epub) {
		this.epub = epub;
	}

	@Override
	void start(String name, Attributes attributes) {
		option = "option".equals(name) ? attributes.getValue("name") : null;
	}

	@Override
	void end(String name, String text) {
		// A later fixed-layout option only replaces an absent or false setting, so a true value
		// anywhere in the file wins.
		if ("fixed-layout".equals(option) && (epub.getFixedLayout() == null || !epub.getFixedLayout().isFixedLayout())) {
			epub.setFixedLayout(new FixedLayout("true".equalsIgnoreCase(text)));
		}
		option = null;
	}
}
