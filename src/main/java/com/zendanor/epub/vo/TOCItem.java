package com.zendanor.epub.vo;

/**
 * A table-of-contents row: its id, title (may hold HTML), depth (0 = top) and the href with any
 * #fragment.
 */
public class TOCItem {

	private final String id;
	private final String title;
	private final int level;
	private final String completeHref;

	public TOCItem(String id, String title, int level, String completeHref) {
		this.id = id;
		this.title = title;
		this.level = level;
		this.completeHref = completeHref;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getLevel() {
		return level;
	}

	public String getCompleteHref() {
		return completeHref;
	}
}
