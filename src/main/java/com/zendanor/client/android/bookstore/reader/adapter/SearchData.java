/*
 * Plain holder for one search hit group, filled through setters and read by SearchAdapter for its
 * name and count. Unset fields stay null, and count stays 0.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import com.zendanor.epub.vo.Itemref;

/** One chapter found by the book search, with its number of hits. */
public class SearchData {

	private String chapterId;
	private String chapterName;
	private Itemref ref;
	/**
	 * Passed by SearchAdapter to a plural lookup, so it is also what picks the wording.
	 */
	private int count;

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public Itemref getRef() {
		return ref;
	}

	public void setRef(Itemref ref) {
		this.ref = ref;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
