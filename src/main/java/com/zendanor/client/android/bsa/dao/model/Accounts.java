/*
 * Names the accounts table and its columns, and builds the content URIs that address all accounts,
 * or one account by id or by name, under the authority in BooksInterface.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class Accounts {
    public static final String TABLE_NAME = "accounts";

    public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/accounts");

    /**
     * Spelled accountId here, while BooksInterface.ACCOUNT_ID is account_Id, so the two constants
     * must not be swapped.
     */
    public static final String ACCOUNT_ID = "accountId";

    public static final String USER_ID = "userId";

    public static final String LOGO_URL = "logoUrl";

    public static final String PORTAL_URL = "portalUrl";

    public static final String ACCOUNT_NAME = "accountName";

    public static final String DESCRIPTION = "description";

    public static final String PASSCODE = "passCode";

    public static final String LAST_UPDATED = "lastUpdated";

    public static final String ENABLE_ACCOUNT = "enable";

    public static final String USER_NAME = "userName";

    public static final String ENCRYPTION_KEY = "encKey";

    public static final String IS_LOGGED_IN = "isLoggedIn";

    public static Uri getAccountsIdUri(String accountId) {
        return Uri.parse("content://" + BooksInterface.AUTHORITY + "/accounts/accountId/" + accountId);
    }

    /**
     * Only the name goes through Uri.encode, so "A B" becomes "A%20B" and stays a single path
     * segment.
     */
    public static Uri getAccountsNameUri(String accountName) {
        return Uri.parse("content://" + BooksInterface.AUTHORITY + "/accounts/accountName/" + Uri.encode(accountName));
    }
}
