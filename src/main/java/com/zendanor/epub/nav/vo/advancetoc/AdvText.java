package com.zendanor.epub.nav.vo.advancetoc;

/** The text of a navigation label. */
public class AdvText {

	private String tilte;

	public void setTilte(String tilte) {
		this.tilte = tilte;
	}
}
