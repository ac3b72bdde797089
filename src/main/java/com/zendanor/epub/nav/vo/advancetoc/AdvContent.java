package com.zendanor.epub.nav.vo.advancetoc;

/** The content source a navigation point points at. */
public class AdvContent {

	private String src;

	public void setSrc(String src) {
		this.src = src;
	}
}
