package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.nav.vo.NavPoint;

import org.xml.sax.Attributes;

/**
 * Reads an EPUB 3 navigation document: each link of the nav whose epub:type is "toc", at the
 * depth of its list, with the link's text as label.
 */
public class NavHandler extends ElementHandler {

	private final Nav nav = new Nav();
	private boolean inToc;
	private int depth;
	private NavPoint link;
	private final StringBuilder label = new StringBuilder();

	public Nav getNav() {
		return nav;
	}

	@Override
	void start(String name, Attributes attributes) {
		if ("nav".equals(name)) {
			inToc = String.valueOf(attributes.getValue("epub:type")).contains("toc");
		} else if (inToc && "ol".equals(name)) {
			depth++;
		} else if (inToc && "a".equals(name)) {
			link = new NavPoint(attributes.getValue("id"), depth - 1);
			link.setSrc(attributes.getValue("href"));
			label.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		label.append(ch, start, length);
	}

	@Override
	void end(String name, String text) {
		if ("nav".equals(name)) {
			inToc = false;
		} else if (inToc && "ol".equals(name)) {
			depth--;
		} else if (link != null && "a".equals(name)) {
			link.setLabel(label.toString().trim());
			nav.getNavPoints().add(link);
			link = null;
		}
	}
}
