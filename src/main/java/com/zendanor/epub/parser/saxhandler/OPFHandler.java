/*
 * Fills one OPFDocument while the package XML streams through. The package element gives the
 * version. Each item goes into the manifest and may also name the NCX or advanced TOC file. Each
 * itemref is appended to the spine with its position. Metadata children become metas or Dublin
 * Core entries. The meta fields carry a meta's attributes from its start to its end, where the
 * text becomes available.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Manifest;
import com.zendanor.epub.vo.Meta;
import com.zendanor.epub.vo.OPFDocument;

import java.util.Map;

import org.xml.sax.Attributes;

/** Reads the OPF package document: version, metadata, manifest and spine. */
public class OPFHandler extends ElementHandler {

	private static final String NCX_MEDIA_TYPE = "application/x-dtbncx+xml";
	private final OPFDocument content = new OPFDocument();
	private boolean inMetadata;
	private String metaProperty;
	private String metaContent;

	public OPFDocument getContent() {
		return content;
	}

	@Override
	void start(String name, Attributes attributes) {
		Manifest manifest = content.getManifest();
		if ("package".equals(name)) {
			content.setVersion(attributes.getValue("version"));
		} else if ("metadata".equals(name)) {
			inMetadata = true;
		} else if ("meta".equals(name)) {
			metaProperty = attributes.getValue("property");
			metaContent = null;
			// Without a property attribute, the name attribute is used and the content attribute
			// becomes the value. A null metaContent tells end to take the element's text instead.
			if (metaProperty == null) {
				metaProperty = attributes.getValue("name");
				metaContent = attributes.getValue("content");
			}
		} else if ("item".equals(name)) {
			Item item = new Item(attributes.getValue("id"), attributes.getValue("href"),
					attributes.getValue("media-overlay"));
			manifest.getItems().add(item);
			if (NCX_MEDIA_TYPE.equals(attributes.getValue("media-type"))) {
				manifest.setNCXFilename(item.getHref());
			}
			if ("advancetoc".equalsIgnoreCase(item.getId())) {
				manifest.setAdvanceTocNCXFileName(item.getHref());
			}
		} else if ("itemref".equals(name)) {
			// The index is the spine's size before adding, so the third itemref gets index 2.
			content.getSpine().add(new Itemref(attributes.getValue("idref"),
					attributes.getValue("linear"), content.getSpine().size()));
		}
	}

	@Override
	void end(String name, String text) {
		if ("metadata".equals(name)) {
			inMetadata = false;
		} else if ("meta".equals(name)) {
			content.getMetadata().getMetas().add(new Meta(metaProperty, metaContent != null ? metaContent : text));
		} else if (inMetadata && text.length() > 0) {
			// Dublin Core elements, e.g. dc:title -> "Title"; the first of each name is kept.
			Map<String, String> info = content.getMetadata().getAdditionalInfo();
			String key = Character.toUpperCase(name.charAt(0)) + name.substring(1);
			if (!info.containsKey(key)) {
				info.put(key, text);
			}
		}
	}
}
