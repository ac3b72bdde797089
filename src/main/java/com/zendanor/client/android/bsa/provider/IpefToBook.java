/*
 * Names a table linking a book id to a pre-entitlement file URL and a site code, with its content
 * URI; unlike most of its neighbours it has no helper for per-row URIs.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public class IpefToBook 
{
	public final static String _TABLE_NAME = "IpefToBook";
	
	public final static String _ID = "_id";

	public final static String _BOOK_ID = "book_id";
	
	public final static String _PREENTITLEMENT_URL = "preentitlementfileURL";
	
	public final static String _SITE_CODE = "siteCode";
	
	public static final Uri CONTENT_URI = Uri
	.parse("content://com.lexisnexis.lexread.android.bsa/" + _TABLE_NAME);
}
