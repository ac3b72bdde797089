package com.zendanor.epub.vo;

/**
 * A rootfile of META-INF/container.xml: the OPF path relative to the book folder, e.g.
 * "OEBPS/content.opf", whose folder is "OEBPS" ("" for an OPF at the top).
 */
public class RootFile {

	private final String fullPath;

	public RootFile(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getFullPath() {
		return fullPath;
	}

	public String getRootFolderPath() {
		return fullPath.substring(0, Math.max(fullPath.lastIndexOf('/'), 0));
	}
}
