package com.zendanor.epub.nav.vo.advancetoc;

/** The label of a navigation point. */
public class AdvNavLabel {

	private AdvText text;

	public void setText(AdvText text) {
		this.text = text;
	}
}
