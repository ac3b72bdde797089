/*
 * Describes the bookshelf table for the content provider: its name, content URI and column names,
 * on top of the shared columns inherited from EbookBaseColumns. It builds per-item URIs by
 * appending an id. Some constants redeclare inherited names, and so hide them when they are read
 * through this class.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public class Bookshelfs implements EbookBaseColumns {

	public static final String TABLE_NAME = "bookshelf";
	public static final String VERSION = "version";
	public static final String _USER_ID = "user_id";
	public static final String _DOWNLOAD_DATE = "download_date";

	/**
	 * Its path repeats TABLE_NAME as literal text rather than referencing the constant.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.lexisnexis.lexread.android.bsa/bookshelf");

	public static final String _AUTHOR = "author";

	public static final String _READ_STATUS = "read_status";

	public static final String _Large_IMAGE_URL = "largeImageUrl";
	
	public static final String _SERVER_URL = "serverUrl";
	
	public static final String _SITE_ID = "siteId";
	
	public static final String _READ_COUNT = "read_count";
	
	public static final String _USER_RATING = "user_rating";
	
	public static final String _ENCRYPTION_KEY = "encKey";
	
	public static final String _LAST_READ_DATE= "last_read_date";
	public static final String _LAST_READ_PAGE= "last_read_page";

	/**
	 * This, isNew, _ITEM_TYPE and _PRODUCT_TYPE redeclare inherited names with the same strings,
	 * so either class yields the same column.
	 */
	public static final String _SUBSCRIBED = "subscribed";
	public static final String _SUBCRIBED_STATUS = "Subcribed";
	public static final String _ITEM_TYPE = "itemtype";
	public static final String _PRODUCT_TYPE = "producttype";
	public static final String _FREE = "free";
	public static final String isNew="is_new";
	public static final String _PRODUCTCODE = "productCode";
	public static final String _PRODUCTFORM = "productform";
	/**
	 * Hides EbookBaseColumns._PRODUCT_URL, which is "product_url"; Bookshelfs._PRODUCT_URL
	 * resolves to "producturl" while Catalogs._PRODUCT_URL stays "product_url".
	 */
	public static final String _PRODUCT_URL = "producturl";
    public static final String _INSTITUTION_ID = "institutionID";
    public static final String _FILE_SIZE = "fileSize";
    public static final String _BOOK_TYPE = "bookType";
    public static final String _LAST_READ_PERCENT = "lastReadPercent";
	
    public static final String _UNIQUE_KEY = "uniqueKey";
    
    public static final String _ACCOUNT_ID="account_Id";
    
    public static final String _SUBSCRIPTION_START_DATE = "subscription_start_date";
    public static final String _SUBSCRIPTION_END_DATE = "subscription_end_date";
    public static final String _ENTITLEMENT_URL = "entitlementUrl";

	public static Uri getUri(String id) {
		return Uri.parse(CONTENT_URI + "/" + id);
	}

	/**
	 * Returns exactly the URI getUri returns for the same id; the two differ only by name.
	 */
	public static Uri getLimitUri(String id) {
		return Uri.parse(CONTENT_URI + "/" + id);
	}
}
