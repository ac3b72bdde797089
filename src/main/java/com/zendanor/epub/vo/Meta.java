package com.zendanor.epub.vo;

/**
 * An OPF meta: EPUB 3 property and text (rendition:layout = pre-paginated), or EPUB 2 name and
 * content (cover = img).
 */
public class Meta {

	private final String property;
	private final String value;

	public Meta(String property, String value) {
		this.property = property;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public String getValue() {
		return value;
	}
}
