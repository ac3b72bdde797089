package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The OPF manifest. Hrefs are relative to the OPF's folder; the NCX is the item of media type
 * application/x-dtbncx+xml, the enhanced ("advance") TOC the item with id "advancetoc".
 */
public class Manifest {

	private final List<Item> items = new ArrayList<Item>();
	private String ncxFilename;
	private String advanceTocNCXFileName;

	public List<Item> getItems() {
		return items;
	}

	public String getNCXFilename() {
		return ncxFilename;
	}

	public void setNCXFilename(String ncxFilename) {
		this.ncxFilename = ncxFilename;
	}

	public String getAdvanceTocNCXFileName() {
		return advanceTocNCXFileName;
	}

	public void setAdvanceTocNCXFileName(String advanceTocNCXFileName) {
		this.advanceTocNCXFileName = advanceTocNCXFileName;
	}
}
