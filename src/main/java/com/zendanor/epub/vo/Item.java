package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A manifest item. For a content document with a media overlay, the SMIL parser adds one
 * SmilPar per par of the overlay, in playing order.
 */
public class Item {

	private final String id;
	private final String href;
	private final String mediaOverlay;
	private final List<SmilPar> smilPars = new ArrayList<SmilPar>();

	public Item(String id, String href, String mediaOverlay) {
		this.id = id;
		this.href = href;
		this.mediaOverlay = mediaOverlay;
	}

	public String getId() {
		return id;
	}

	public String getHref() {
		return href;
	}

	/** The id of the SMIL item of this content document, or null. */
	public String getMediaOverlay() {
		return mediaOverlay;
	}

	public List<SmilPar> getSmilPars() {
		return smilPars;
	}
}
