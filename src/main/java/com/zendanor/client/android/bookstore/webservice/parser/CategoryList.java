/*
 * Wraps the categories built by JSONParser.parseCategories; the list is kept and returned as
 * given.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.Category;

import java.util.List;

/**
 * The store's categories.
 */
public class CategoryList {

	private final List<Category> categories;

	public CategoryList(List<Category> categories) {
		this.categories = categories;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
