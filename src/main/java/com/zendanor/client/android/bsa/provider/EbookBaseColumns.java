package com.zendanor.client.android.bsa.provider;

import android.provider.BaseColumns;

/**
 * Shares the column names common to catalog-style tables, adding them to BaseColumns' _ID and
 * _COUNT for each implementing class, such as Catalogs and Bookshelfs. A class that redeclares a
 * name from here hides it, so the value seen depends on which class the constant is read through.
 */
public interface EbookBaseColumns extends BaseColumns {

    public static final String _NAME = "name";
    public static final String _DESCRIPTION = "description";
    public static final String _MEDIUM_IMAGE_URL = "medium_image_url";
    public static final String _MEDIUM_IMAGE_URI = "medium_image_uri";
    public static final String _THUMB_IMAGE_URL = "thumb_image_url";
    public static final String _THUMB_IMAGE_URI = "thumb_image_uri";
    public static final String _RATING = "rating";
    public static final String _AUTHORS = "authors";
    public static final String _CATEGORIES = "categories";
    public static final String _FORMAT = "format";
    public static final String _EXTRAS = "extras";
    public static final String _ISBN = "isbn";
    public static final String _PUBLISHED_DATE = "published_date";
    public static final String isNew = "is_new";
    public static final String _DOWNLOAD_STATUS = "download_status";
    public static final String _DOWNLOAD_PERCENTAGE = "download_percentage";
    public static final String _ADDED_DATE = "added_date";
    public static final String _ANDROID_MARKET_ID = "android_market_id";
    /**
     * Redeclared as "producturl" in Bookshelfs, so reading it through that class gives a different
     * string.
     */
    public static final String _PRODUCT_URL = "product_url";
    public static final String _DOWNLOADED_FILE_LOCATION = "downloaded_file_location";

    public static final String _PRODUCT_TYPE = "producttype";
    public static final String _ITEM_TYPE = "itemtype";

    /**
     * Interface fields are implicitly public, static and final, so AUTHORITY and _SUBSCRIBED are
     * public despite lacking the modifier; the CONTENT_URI literals repeat this authority as text
     * instead of referencing it.
     */
    static final String AUTHORITY = "com.lexisnexis.lexread.android.bsa";
    static final String _SUBSCRIBED = "subscribed";

    public static final String _SHORT_TITLE = "short_title";

}
