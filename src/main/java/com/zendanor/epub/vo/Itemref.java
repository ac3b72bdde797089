package com.zendanor.epub.vo;

/**
 * A spine entry: the manifest id it names, its linear attribute ("yes", "no", or null when
 * absent) and its place in the spine from 0.
 */
public class Itemref {

	private final String idref;
	private final String linear;
	private final int index;

	public Itemref(String idref, String linear, int index) {
		this.idref = idref;
		this.linear = linear;
		this.index = index;
	}

	public String getIdref() {
		return idref;
	}

	public String getLinear() {
		return linear;
	}

	public int getIndex() {
		return index;
	}
}
