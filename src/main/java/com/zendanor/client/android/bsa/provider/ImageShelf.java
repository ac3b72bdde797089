/*
 * Names the image table, with book, chapter, image and download-status columns, and builds
 * variants of its content URI. It declares _ID itself instead of implementing BaseColumns. Three
 * of its helpers join a label directly onto the value that follows, inside one path segment.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public  class ImageShelf
{

	public final static String _TABLE_NAME = "imageshelf";

	public final static String _ID = "_id";

	public final static String _BOOK_ID = "book_id";

	public final static String _CHAPTER_ID = "chap_id";

	public final static String _IMAGE_URI = "image_uri";

	public final static String _IMAGE_ID = "image_id";

	public final static String _DESCRIPTION = "desecription";

	public final static String _TITLE = "title";

	public final static String _THUMP_IMAGE_PATH = "thump_image_upath";

	public final static String _MEDIA_TYPE = "media_type";

	public final static String _DOWNLOAD_STATUS = "download_status";
	public final static String _LAST_UPDATED_DATE = "last_updated";

	public final static Uri CONTENT_URI = Uri
			.parse("content://com.lexisnexis.lexread.android.bsa/" +_TABLE_NAME);


	public static Uri getLimitUri( String id )
	{
		return Uri.parse( CONTENT_URI  + "/" +id);
	}

	/**
	 * No slash follows "image", and only imageId is encoded; e.g. imageId "fig 1.png" with bookId
	 * "42" gives CONTENT_URI + "/imagefig%201.png/42".
	 */
	public static Uri getImageUri(String bookId, String imageId){
		return Uri.parse(CONTENT_URI +"/image"+ Uri.encode(imageId)+"/"+bookId);
	}
	
	/**
	 * Neither value is encoded, so a '/' in imageSrc splits it across extra path segments.
	 */
	public static Uri getImageDescriptionUri(String chapterId, String imageSrc){
		return Uri.parse(CONTENT_URI +"/description"+chapterId+"/"+imageSrc);
	}

	/**
	 * The id joins the "book" label in one segment, e.g. "42" gives CONTENT_URI + "/book42".
	 */
	public static Uri getBookUri(String bookId){
		return Uri.parse(CONTENT_URI +"/book"+bookId);
	}

}
