package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.nav.vo.NavPoint;
import com.zendanor.epub.nav.vo.Ncx;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Reads an NCX file's navMap: each navPoint, with its label and content src, at the depth of
 * its nesting. Page lists, nav lists and the document title are left out.
 */
public class NCXHandler extends ElementHandler {

	private final Ncx ncx = new Ncx();
	private final List<NavPoint> open = new ArrayList<NavPoint>();

	public Ncx getNcx() {
		return ncx;
	}

	@Override
	void start(String name, Attributes attributes) {
		if ("navPoint".equals(name)) {
			NavPoint point = new NavPoint(attributes.getValue("id"), open.size());
			ncx.getNavPoints().add(point);
			open.add(point);
		} else if ("content".equals(name) && !open.isEmpty() && current().getSrc() == null) {
			current().setSrc(attributes.getValue("src"));
		}
	}

	@Override
	void end(String name, String text) {
		if ("navPoint".equals(name)) {
			open.remove(open.size() - 1);
		} else if ("text".equals(name) && !open.isEmpty() && current().getLabel() == null) {
			current().setLabel(text);
		}
	}

	private NavPoint current() {
		return open.get(open.size() - 1);
	}
}
