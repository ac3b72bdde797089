package com.zendanor.epub.nav.vo.advancetoc;

/**
 * One media item of a navigation point (a row of the mediaPoint table). The type is one of the
 * AdvNCXDocument type codes (IMG, VID, AUD, TAB...).
 */
public class MediaPoint {

	private String id;
	private String type;
	private String mediaType;
	private String mediaSize;
	private String order;
	private String href;
	private String parentNavId;
	private String title;
	private Description description;
	private MediaPath mediaPath;

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setMediaSize(String mediaSize) {
		this.mediaSize = mediaSize;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setParentNavId(String parentNavId) {
		this.parentNavId = parentNavId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public void setMediaPath(MediaPath mediaPath) {
		this.mediaPath = mediaPath;
	}
}
