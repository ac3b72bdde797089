package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names the categories table, its content URI and columns for a parent id, level and name;
 * implementing BaseColumns directly gives it _ID and _COUNT but none of the EbookBaseColumns
 * names.
 */
public class Categories implements BaseColumns
{

    public static final String TABLE_NAME = "categories";

    public static final Uri CONTENT_URI = Uri.parse( "content://com.lexisnexis.lexread.android.bsa/"
        + TABLE_NAME );

    public static final String _PARENTID = "parent_id";
    public static final String _LEVEL = "catogery_level";
    public static final String _NAME = "catogery_name";

}
