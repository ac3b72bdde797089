/*
 * Builds one insert per image element while the shelf XML streams through. The chapter id comes
 * from the last chapter element opened. The fixed columns are set when the image element opens,
 * and the text columns are set as its child elements close. The finished insert is added to the
 * list when the image element closes. The caller reads the list through getImageShelfOperations
 * after parsing.
 */
package com.zendanor.epub.parser.saxhandler;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.zendanor.client.android.bsa.provider.ImageShelf;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads a book's image-shelf configuration, {@code <imageshelf><chapter id><image id mediaType>
 * <title/><description/><uri/><thumbnail/></image>...</chapter>...</imageshelf>}, into one insert
 * per image for the imageshelf table. Each row keeps the server's Last-Modified stamp (ms, as
 * text) in last_updated and starts with download status 0.
 */
public class ImageShelfHandler extends ElementHandler {

	private final String bookId;
	private final long serverStamp;
	private final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	private String chapterId;
	private ContentProviderOperation.Builder image;

	public ImageShelfHandler(Context context, String bookId, long serverStamp) {
		this.bookId = bookId;
		this.serverStamp = serverStamp;
	}

	public ArrayList<ContentProviderOperation> getImageShelfOperations() {
		return operations;
	}

	@Override
	void start(String name, Attributes attributes) {
		if ("chapter".equals(name)) {
			chapterId = attributes.getValue("id");
		} else if ("image".equals(name)) {
			// An image without a mediaType attribute is stored as type 1; a value that is not
			// numeric makes Integer.parseInt throw out of the parse.
			String mediaType = attributes.getValue("mediaType");
			image = ContentProviderOperation.newInsert(ImageShelf.CONTENT_URI)
					.withValue(ImageShelf._BOOK_ID, bookId)
					.withValue(ImageShelf._CHAPTER_ID, chapterId)
					.withValue(ImageShelf._IMAGE_ID, attributes.getValue("id"))
					.withValue(ImageShelf._MEDIA_TYPE, mediaType == null ? 1 : Integer.parseInt(mediaType.trim()))
					.withValue(ImageShelf._LAST_UPDATED_DATE, String.valueOf(serverStamp))
					.withValue(ImageShelf._DOWNLOAD_STATUS, 0);
		}
	}

	@Override
	void end(String name, String text) {
		// A title, description, uri or thumbnail outside an image is ignored, because image is
		// null before the first image and after each one closes.
		if (image == null) {
			return;
		}
		if ("title".equals(name)) {
			image.withValue(ImageShelf._TITLE, text);
		} else if ("description".equals(name)) {
			image.withValue(ImageShelf._DESCRIPTION, text);
		} else if ("uri".equals(name)) {
			image.withValue(ImageShelf._IMAGE_URI, text);
		} else if ("thumbnail".equals(name)) {
			image.withValue(ImageShelf._THUMP_IMAGE_PATH, text);
		} else if ("image".equals(name)) {
			// Reset so that a later element cannot add columns to an insert that is already built.
			operations.add(image.build());
			image = null;
		}
	}
}
