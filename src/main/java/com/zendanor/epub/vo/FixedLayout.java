/*
 * Holds the single fixed-layout flag read from the display options; it cannot change once built.
 */
package com.zendanor.epub.vo;

/** The fixed-layout option of META-INF/com.apple.ibooks.display-options.xml. */
public class FixedLayout {

	private final boolean fixedLayout;

	public FixedLayout(boolean fixedLayout) {
		this.fixedLayout = fixedLayout;
	}

	public boolean isFixedLayout() {
		return fixedLayout;
	}
}
