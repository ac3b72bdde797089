/*
 * Works as both loader and SAX handler. The constructor clears the book's rows from the six
 * tables, then parses the file with itself as handler. The callbacks insert rows when an element
 * closes or the next one begins. Since the parser streams, state is kept between callbacks:
 * navPoint, mediaPoint and mediaPath hold the rows being built, navIds is a stack of open navPoint
 * ids, inDocTitle marks docTitle text, and text collects character data.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.util.ArrayDeque;

import javax.xml.parsers.SAXParserFactory;

/**
 * Loads the enhanced ("advance TOC") NCX of the book ReaderActivity opens into the advance tables,
 * replacing what they held for the book: the ncx root, its head metas, the docTitle, and each
 * navPoint (nested navPoints give level and parentNavId) with the media of its mediaMap, a
 * mediaPoint of type IMG, VID, AUD, TAB, GEN or SLID with its title, description and mediaPath
 * (src, thumbSrc, caption):
 * <pre>
 * &lt;navPoint id playOrder coverPath&gt;&lt;navLabel&gt;&lt;text/&gt;&lt;/navLabel&gt;&lt;content src/&gt;
 *   &lt;mediaMap&gt;&lt;mediaPoint id type mediaType mediaSize order href&gt;&lt;title/&gt;&lt;description/&gt;
 *     &lt;mediaPath src thumbSrc&gt;&lt;caption/&gt;&lt;/mediaPath&gt;&lt;/mediaPoint&gt;&lt;/mediaMap&gt;
 *   &lt;navPoint .../&gt;
 * &lt;/navPoint&gt;
 * </pre>
 */
public class AdvanceNcxDbHandler extends DefaultHandler {

	private static final String[] TABLES = {"navPoint", "mediaPoint", "mediaPath", "docTitle", "meta", "ncx"};

	/**
	 * Field initializers run before the constructor body, so ReaderActivity.mContextEnhanced and
	 * bookId must be set before construction.
	 */
	private final Context context = ReaderActivity.mContextEnhanced;
	private final SQLLiteHelper helper;
	private final StringBuilder text = new StringBuilder();
	private final ArrayDeque<String> navIds = new ArrayDeque<String>();
	private ContentValues navPoint;
	private ContentValues mediaPoint;
	private ContentValues mediaPath;
	private boolean inDocTitle;

	public AdvanceNcxDbHandler(String advanceNcxPath) throws Exception {
		helper = new SQLLiteHelper(context, ReaderActivity.bookId);
		helper.createAdvanceEPubTable();
		SQLiteDatabase db = helper.getWritableDatabase();
		for (String table : TABLES) {
			// Rows are deleted before parsing, so a rerun replaces them. A failing parse keeps
			// only the rows inserted before the failure.
			db.delete(table, "bookId = ?", new String[] {ReaderActivity.bookId});
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new File(advanceNcxPath), this);
		} finally {
			// Runs even when parsing throws, and the exception still reaches the caller.
			helper.close();
		}
	}

	private static String name(String qName) {
		// Drops any namespace prefix: "ncx:navPoint" gives "navPoint". A name without a colon has
		// indexOf -1, so substring(0) keeps it whole.
		return qName.substring(qName.indexOf(':') + 1);
	}

	private void insert(String table, ContentValues values) {
		helper.insert(context, table, values);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = name(qName);
		// text is cleared at each start and end tag, so in endElement it holds only the characters
		// just before the closing tag, such as the label inside <text>.
		text.setLength(0);
		if (name.equals("ncx")) {
			ContentValues ncx = new ContentValues();
			ncx.put("version", attributes.getValue("version"));
			ncx.put("lang", attributes.getValue("xml:lang"));
			ncx.put("xmlns", attributes.getValue("xmlns"));
			insert("ncx", ncx);
		} else if (name.equals("meta")) {
			ContentValues meta = new ContentValues();
			meta.put("name", attributes.getValue("name"));
			meta.put("content", attributes.getValue("content"));
			insert("meta", meta);
		} else if (name.equals("docTitle")) {
			inDocTitle = true;
		} else if (name.equals("navPoint")) {
			flushNavPoint();
			navPoint = new ContentValues();
			navPoint.put("navId", attributes.getValue("id"));
			navPoint.put("playOrder", attributes.getValue("playOrder"));
			navPoint.put("coverPath", attributes.getValue("coverPath"));
			navPoint.put("parentNavId", navIds.peek());
			// Level is the depth before this push: a top-level navPoint gets level 0 and a null
			// parentNavId, and its child gets level 1 with the parent's id.
			navPoint.put("level", navIds.size());
			navIds.push(attributes.getValue("id"));
		} else if (name.equals("content") && navPoint != null) {
			navPoint.put("content", attributes.getValue("src"));
		} else if (name.equals("mediaPoint")) {
			// After this flush navPoint is null, so a navLabel or content that follows a mediaMap
			// is not stored for that navPoint.
			flushNavPoint();
			mediaPoint = new ContentValues();
			mediaPoint.put("mediaId", attributes.getValue("id"));
			mediaPoint.put("type", attributes.getValue("type"));
			mediaPoint.put("mediaType", attributes.getValue("mediaType"));
			mediaPoint.put("mediaSize", attributes.getValue("mediaSize"));
			mediaPoint.put("mediaOrder", attributes.getValue("order"));
			mediaPoint.put("href", attributes.getValue("href"));
			// The media belongs to the innermost open navPoint, and outside any navPoint navId is
			// null.
			mediaPoint.put("navId", navIds.peek());
		} else if (name.equals("mediaPath") && mediaPoint != null) {
			mediaPath = new ContentValues();
			mediaPath.put("mediaId", mediaPoint.getAsString("mediaId"));
			mediaPath.put("src", attributes.getValue("src"));
			mediaPath.put("thumbSrc", attributes.getValue("thumbSrc"));
		}
	}

	/** A navPoint's row is written before its media and nested navPoints, so rows keep the book's order. */
	private void flushNavPoint() {
		if (navPoint != null) {
			insert("navPoint", navPoint);
			navPoint = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = name(qName);
		String value = text.toString().trim();
		// The docTitle check comes first, so docTitle text never becomes a navLabel.
		if (name.equals("text") && inDocTitle) {
			ContentValues title = new ContentValues();
			title.put("title", value);
			insert("docTitle", title);
		} else if (name.equals("text") && navPoint != null) {
			navPoint.put("navLabel", value);
		} else if (name.equals("docTitle")) {
			inDocTitle = false;
		} else if (name.equals("navPoint")) {
			flushNavPoint();
			// Matches the push in startElement, keeping the size of navIds equal to the depth of
			// open navPoints.
			navIds.pop();
		} else if (name.equals("caption") && mediaPath != null) {
			mediaPath.put("caption", value);
		} else if (name.equals("mediaPath") && mediaPath != null) {
			insert("mediaPath", mediaPath);
			mediaPath = null;
		} else if (name.equals("title") && mediaPoint != null) {
			mediaPoint.put("title", value);
		} else if (name.equals("description") && mediaPoint != null) {
			mediaPoint.put("desc", value);
		} else if (name.equals("mediaPoint") && mediaPoint != null) {
			// Written after its title, description and mediaPath elements, so its mediaPath rows
			// are inserted before it.
			insert("mediaPoint", mediaPoint);
			mediaPoint = null;
		}
		text.setLength(0);
	}
}
