package com.zendanor.client.android.bookstore;

/**
 * The annotation sync's wire names that the client shares with JSONParser, and the server time of
 * the last bookmark and highlight (or note) answer, which the next sync sends as lastSyncTime.
 */
public class EpubSelectionMapping {

	/** The highlight colour of an EPUB highlight record. */
	public static final String COLOR_CODE = "colorCode";

	private static String onlineBookmarksTimestamp;
	private static String onlineHighlightTimestamp;

	public static String getOnlineBookmarksTimestamp() {
		return onlineBookmarksTimestamp;
	}

	public static void setOnlineBookmarksTimestamp(String timestamp) {
		onlineBookmarksTimestamp = timestamp;
	}

	public static String getOnlineHighlightTimestamp() {
		return onlineHighlightTimestamp;
	}

	public static void setOnlineHighlightTimestamp(String timestamp) {
		onlineHighlightTimestamp = timestamp;
	}
}
