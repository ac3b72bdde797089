package com.zendanor.epub.vo;

import com.zendanor.epub.nav.vo.Nav;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed book: the root files of META-INF/container.xml, the OPF package document, the
 * navigation (NCX) and the iBooks display options.
 */
public class EPub {

	private final List<RootFile> rootFiles = new ArrayList<RootFile>();
	private OPFDocument content;
	private Nav navigator;
	private FixedLayout fixedLayout;

	public List<RootFile> getRootFiles() {
		return rootFiles;
	}

	public OPFDocument getContent() {
		return content;
	}

	public void setContent(OPFDocument content) {
		this.content = content;
	}

	public Nav getNavigator() {
		return navigator;
	}

	public void setNavigator(Nav navigator) {
		this.navigator = navigator;
	}

	/** Null when the book has no iBooks display options or they name no fixed-layout option. */
	public FixedLayout getFixedLayout() {
		return fixedLayout;
	}

	public void setFixedLayout(FixedLayout fixedLayout) {
		this.fixedLayout = fixedLayout;
	}
}
