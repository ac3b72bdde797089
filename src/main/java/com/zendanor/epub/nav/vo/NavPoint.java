package com.zendanor.epub.nav.vo;

/**
 * A table-of-contents entry: id, depth (0 = top), label, and the target src (href with any
 * #fragment, relative to the navigation file's folder).
 */
public class NavPoint {

	private final String id;
	private final int level;
	private String label;
	private String src;

	public NavPoint(String id, int level) {
		this.id = id;
		this.level = level;
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
