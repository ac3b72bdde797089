package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * Names the ebooks table and its content URI, taking all its columns from EbookBaseColumns; getUri
 * and getLimitUri both append the id as one path segment and return equal URIs.
 */
public class Catalogs implements EbookBaseColumns
{

    public static final String TABLE_NAME = "ebooks";

    public static final Uri CONTENT_URI = Uri.parse( "content://com.lexisnexis.lexread.android.bsa/"
        + TABLE_NAME );

    public static Uri getUri( String id )
    {
        return Uri.parse( CONTENT_URI + "/" + id );
    }
    public static Uri getLimitUri( String id )
    {
        return Uri.parse( CONTENT_URI + "/" + id );
    }
}
