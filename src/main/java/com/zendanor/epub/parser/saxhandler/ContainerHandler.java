package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.RootFile;

import org.xml.sax.Attributes;

/** Reads META-INF/container.xml: each rootfile's full-path goes into the book's root files. */
public class ContainerHandler extends ElementHandler {

	private final EPub epub;

	public ContainerHandler(EPub epub) {
		this.epub = epub;
	}

	@Override
	void start(String name, Attributes attributes) {
		if ("rootfile".equals(name)) {
			epub.getRootFiles().add(new RootFile(attributes.getValue("full-path")));
		}
	}
}
