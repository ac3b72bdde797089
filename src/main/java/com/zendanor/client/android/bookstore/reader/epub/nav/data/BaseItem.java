package com.zendanor.client.android.bookstore.reader.epub.nav.data;

/**
 * A navigation entry for a spine item that has no table-of-contents entry: its id and a name to
 * show for it.
 */
public class BaseItem {

	private final String value;
	private final String name;

	public BaseItem(String value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
