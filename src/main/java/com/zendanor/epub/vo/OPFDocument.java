package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The OPF package document: its version ("2.0", "3.0"), metadata, manifest and spine (the
 * reading order, indexed from 0).
 */
public class OPFDocument {

	private String version;
	private final Metadata metadata = new Metadata();
	private final Manifest manifest = new Manifest();
	private final List<Itemref> spine = new ArrayList<Itemref>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public Manifest getManifest() {
		return manifest;
	}

	public List<Itemref> getSpine() {
		return spine;
	}
}
