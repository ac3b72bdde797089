package com.zendanor.epub.nav.vo.advancetoc;

/** The description of a media point. */
public class Description {

	private String desc;

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
