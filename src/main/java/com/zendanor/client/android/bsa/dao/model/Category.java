/*
 * Plain holder of one category row: its id, its name, a numeric level and the id of its parent,
 * each set and read through a getter and setter pair.
 */
package com.zendanor.client.android.bsa.dao.model;

/**
 * One row of the categories table. Top-level categories have the parent id "0".
 */
public class Category {

	private String id;
	private String name;
	private int level;
	/**
	 * Kept as a string, so a check for a top-level category compares it with "0" as text.
	 */
	private String parentCategoryId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getParentCategoryId() {
		return parentCategoryId;
	}

	public void setParentCategoryId(String parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}
}
