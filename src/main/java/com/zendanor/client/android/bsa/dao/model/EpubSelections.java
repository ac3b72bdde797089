/*
 * Describes the epubSelections table, whose columns mirror the fields of EpubSelectionItem. It
 * also builds the content URIs that select rows by selection id, by book, by book plus opf id, or
 * by book plus selection type. Each builder concatenates its arguments into fixed path segments
 * under BooksInterface.AUTHORITY.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class EpubSelections {
	
	public static final String TABLE_NAME = "epubSelections";

    public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/epubSelections");
   
    public static final String SELECTION_ID = "selectionId";
    
    /**
     * The book column here is book_Id, unlike BooksInterface.BOOK_ID (bookId), though the URI
     * builders below still use a bookId path segment.
     */
    public static final String BOOK_ID = "book_Id";
    
    public static final String SPINE_INDEX = "spineIndex";
    
    public static final String PAGE = "page";
    
    public static final String SELECTION_RANGE = "selectionRange";
    
    public static final String SELECTION_DISPLAY_TEXT = "selectionDisplayText";
    
    public static final String SELECTION_COLOR = "selectionColor";
    
    public static final String SELECTION_NOTES = "selectionNotes";
    
    public static final String SELECTION_MEDIA_PATH = "selectionMediaPath";
    
    public static final String SELECTION_DISPLAY_TITLE = "selectionDisplayTitle";
    
    public static final String SELECTION_CREATION_DATE = "selectionCreationDate";
    
    public static final String SELECTION_TYPE = "selectionType";
    
    public static final String SELECTION_TAG_ID = "selectionTagId";
    
    public static final String OPF_ID = "opfId";
    
    public static final String SERVER_ID = "serverId";
    
    public static final String STATUS = "status";
    
    public static final String UPDATED = "updated";
    
    public static final String PDF_SELECTION_ID = "pdfSelectionId";
    
    public static final String PAGE_DISPLAY_NO = "pageDisplayNo";
    
    public static final String PAGE_TAG = "pageTag";

    public static Uri getEpubSelectionsIdUri(String selectionId) {
        return Uri.parse("content://" + BooksInterface.AUTHORITY + "/epubSelections/selectionId/" + selectionId);
    }

    public static Uri getEpubBookIdUri(String bookId) {
        return Uri.parse("content://" + BooksInterface.AUTHORITY + "/epubSelections/bookId/" + bookId);
    }
    
    /**
     * The book id comes before the opf id; for book "b1" and opf "o2" the path ends with
     * /bookId/b1/opfId/o2.
     */
    public static Uri getEpubBookIdOpfIdUri(String bookId, String opfId) {
        return Uri.parse("content://" + BooksInterface.AUTHORITY + "/epubSelections/bookId/" + bookId +  "/opfId/" + opfId);
    }
    
    /**
     * The type is written as a decimal int, so passing EpubSelectionItem.SELECTION_TYPE_BOOKMARK
     * (3) for book "b1" gives /bookId/b1/selectionType/3.
     */
    public static Uri getEpubBookIdSelectionTypeUri(String bookId, int selectionType) {
        return Uri.parse("content://" + BooksInterface.AUTHORITY + "/epubSelections/bookId/" + bookId +  "/selectionType/" + selectionType);
    }

}
