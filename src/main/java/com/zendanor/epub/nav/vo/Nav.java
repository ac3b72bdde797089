package com.zendanor.epub.nav.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's table of contents (the EPUB 3 nav document's toc): every entry in document order,
 * each with its depth, so nested entries follow their parent.
 */
public class Nav {

	private final List<NavPoint> navPoints = new ArrayList<NavPoint>();

	public List<NavPoint> getNavPoints() {
		return navPoints;
	}
}
