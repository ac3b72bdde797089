package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The OPF metadata: every meta element, and the first text of each Dublin Core element under
 * its capitalised name ("Title", "Creator", "Language", ...).
 */
public class Metadata {

	private final List<Meta> metas = new ArrayList<Meta>();
	private final Map<String, String> additionalInfo = new HashMap<String, String>();

	public List<Meta> getMetas() {
		return metas;
	}

	public Map<String, String> getAdditionalInfo() {
		return additionalInfo;
	}
}
