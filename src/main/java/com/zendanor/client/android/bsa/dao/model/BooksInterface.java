/*
 * Holds the provider authority and the column names for the book tables. Books implements it to
 * use these names unqualified, while Accounts and EpubSelections refer to AUTHORITY through the
 * interface name.
 */
package com.zendanor.client.android.bsa.dao.model;

public interface BooksInterface {

    /**
     * Every content URI built in these model classes starts with this authority, so changing it
     * changes all of them at once.
     */
    public static final String AUTHORITY = "com.lexisnexis.lexread.android.bsa";
    
    /**
     * Same string as Accounts.ENCRYPTION_KEY.
     */
    public static final String ENCRYPTION_KEY = "encKey";


    public static final String USER_ID = "userId";

    public static final String USER_RATING = "userRating";

    public static final String BOOK_RATING = "bookRating";

    public static final String READ_COUNT = "readCount";

    public static final String LAST_VIEWED_DATE = "lastViewedDate";

    public static final String LAST_READ_PAGE = "lastReadPage";

    public static final String LAST_READ_PERCENT = "lastReadPercent";

    public static final String BOOK_ID ="bookId";

    public static final String BOOK_TITLE ="bookTitle";

    public static final String AUTHOR ="author";

    public static final String DESCRIPTION ="description";

    public static final String COVER_ART_URL ="coverArtUrl";

    public static final String DOWNLOAD_STATUS ="downloadStatus";

    public static final String THUMBNAIL_URI ="thumbnailUri";

    public static final String BOOK_STORAGE_URI ="bookStorageUri";

    public static final String BOOK_FORMAT ="bookFormat";

    public static final String SERVER_URL = "serverUrl";

    /**
     * The value is account_Id, not the accountId used in Accounts, so each constant only fits its
     * own table.
     */
    public static final String ACCOUNT_ID = "account_Id";

    public static final String ENTITLEMENT_URL = "entitlementUrl";

    public static final String UNIQUE_KEY = "uniqueKey";

    public static final String FILE_SIZE = "fileSize";

    public static final String SITE_ID = "siteId";
    
    public static final String INSTITUTION_ID = "institutionID";
    
    public static final String INSTITUTION_NAME = "institutionName";

    public static final String LOGIN_LEVEL = "loginlevel";
    
    public static final String SUB_START_DATE = "subStartDate";

    public static final String SUB_END_DATE = "subEndDate";

	
}
