package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.SmilPar;

import org.xml.sax.Attributes;

/**
 * Reads a SMIL media overlay into its content document's item: one SmilPar per par, with the
 * fragment id of its text src, its audio src resolved against the SMIL file's folder, and the
 * clip times in milliseconds.
 */
public class SmilHandler extends ElementHandler {

	private final Item item;
	private final String smilFolder;
	private String textId;
	private String audioPath;
	private long clipBegin;
	private long clipEnd;

	/** smilFolder: the SMIL file's folder, ending with "/". */
	public SmilHandler(Item item, String smilFolder) {
		this.item = item;
		this.smilFolder = smilFolder;
	}

	@Override
	void start(String name, Attributes attributes) {
		if ("par".equals(name)) {
			textId = null;
			audioPath = null;
			clipBegin = 0;
			clipEnd = -1;
		} else if ("text".equals(name)) {
			String src = attributes.getValue("src");
			textId = src != null && src.contains("#") ? src.substring(src.indexOf('#') + 1) : null;
		} else if ("audio".equals(name)) {
			audioPath = smilFolder + attributes.getValue("src");
			clipBegin = millis(attributes.getValue("clipBegin"), 0);
			clipEnd = millis(attributes.getValue("clipEnd"), -1);
		}
	}

	@Override
	void end(String name, String text) {
		if ("par".equals(name)) {
			item.getSmilPars().add(new SmilPar(textId, audioPath, clipBegin, clipEnd));
		}
	}

	/** A SMIL clock value ("0:01:02.5", "01:02.5", "62.5s", "62500ms", "1.5min", "1h") in ms. */
	static long millis(String clock, long absent) {
		if (clock == null) {
			return absent;
		}
		String value = clock.trim();
		if (value.contains(":")) {
			double seconds = 0;
			for (String part : value.split(":")) {
				seconds = seconds * 60 + Double.parseDouble(part);
			}
			return Math.round(seconds * 1000);
		}
		String[] units = { "ms", "min", "h", "s" };
		double[] factors = { 1, 60000, 3600000, 1000 };
		for (int i = 0; i < units.length; i++) {
			if (value.endsWith(units[i])) {
				String number = value.substring(0, value.length() - units[i].length());
				return Math.round(Double.parseDouble(number) * factors[i]);
			}
		}
		return Math.round(Double.parseDouble(value) * 1000);
	}
}
