package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.WindowManager;

/**
 * The app's own settings kept in the SharedPreferences file "GoogleVersionPreferences": the
 * signed-in user ids, migration and sync flags, annotation sync time stamps and reader options.
 */
public class GoogleVersionPreferences {

	private static final String PREFERENCES_NAME = "GoogleVersionPreferences";

	private final Context context;
	private final SharedPreferences preferences;

	private GoogleVersionPreferences(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static GoogleVersionPreferences getGoogleAppVersion(Context context) {
		return new GoogleVersionPreferences(context);
	}

	private boolean get(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	private void put(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	private void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/** The version code of the installed app. */
	public int getCurrentAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The version code last seen in the store; 0 until one is recorded. */
	public int getGoogleAppVersion() {
		return preferences.getInt("googleAppVersion", 0);
	}

	/** The app id used before an upgrade; "" when there was none. */
	public String getOldAppId() {
		return preferences.getString("oldAppId", "");
	}

	public boolean getBookshelfsMigration() {
		return get("bookshelfsMigration", false);
	}

	public void setBookshelfsMigration(boolean migration) {
		put("bookshelfsMigration", migration);
	}

	public boolean getCatalogMigration() {
		return get("catalogsMigration", false);
	}

	public void setCatalogsMigration(boolean migration) {
		put("catalogsMigration", migration);
	}

	public boolean getonbookshelf() {
		return get("onbookshelf", false);
	}

	public void setonbookshelf(boolean onBookshelf) {
		put("onbookshelf", onBookshelf);
	}

	public void setCPStatus(boolean cpStatus) {
		put("cpStatus", cpStatus);
	}

	public boolean getStatsEnable() {
		return get("statsEnable", false);
	}

	public void setStatsEnable(boolean statsEnable) {
		put("statsEnable", statsEnable);
	}

	public String getuId() {
		return preferences.getString("uId", null);
	}

	/** A new user id moves the one it replaces to getPreviousUId. */
	public void setuId(String uId) {
		String current = getuId();
		SharedPreferences.Editor editor = preferences.edit();
		if (current != null)
			editor.putString("previousUId", current);
		editor.putString("uId", uId).commit();
	}

	public String getPreviousUId() {
		return preferences.getString("previousUId", null);
	}

	public String getcpUid() {
		return preferences.getString("cpUid", null);
	}

	public void setcpUid(String cpUid) {
		put("cpUid", cpUid);
	}

	public String getInsightsSiteId() {
		return preferences.getString("insightsSiteId", null);
	}

	public void setInsightsSiteId(String siteId) {
		put("insightsSiteId", siteId);
	}

	public String getInsightsTenantId() {
		return preferences.getString("insightsTenantId", null);
	}

	public void setInsightsTenantId(String tenantId) {
		put("insightsTenantId", tenantId);
	}

	public void setIsNewBook(String bookId, String isNew) {
		put("isNewBook@" + bookId, isNew);
	}

	/** The last server time of a bookmark sync, under a key such as "onlineBookmarkSyncTimeStamp@"; "0" before the first. */
	public String getOnlineBookmarkTimestamp(String key) {
		return preferences.getString(key, "0");
	}

	public void setOnlineBookmarkTimestamp(String key, String timeStamp) {
		put(key, timeStamp);
	}

	public String getOnlineHilitesTimestamp(String key) {
		return preferences.getString(key, "0");
	}

	public void setOnlineHilitesTimestamp(String key, String timeStamp) {
		put(key, timeStamp);
	}

	public boolean getCatalogUpdate() {
		return get("catalogUpdate", false);
	}

	public void setCatalogUpdate(boolean updated) {
		put("catalogUpdate", updated);
	}

	public boolean isAllBookShelfUpdated() {
		return get("allBookShelfUpdate", false);
	}

	public void setAllBookShelfUpdate(boolean updated) {
		put("allBookShelfUpdate", updated);
	}

	public void setIsListViewEnabled(boolean enabled) {
		put("isListViewEnabled", enabled);
	}

	public boolean getDAYMODE() {
		return get("dayMode", true);
	}

	public void setDAYMODE(boolean dayMode) {
		put("dayMode", dayMode);
	}

	public boolean getFACINGCOVER() {
		return get("facingCover", false);
	}

	public void setFACINGCOVER(boolean facingCover) {
		put("facingCover", facingCover);
	}

	public boolean getISSPREADVIEW() {
		return get("isSpreadView", false);
	}

	public void setISSPREADVIEW(boolean spreadView) {
		put("isSpreadView", spreadView);
	}

	public boolean getSwipeOrScroll() {
		return get("swipeOrScroll", true);
	}

	public void setSwipeOrScroll(boolean swipe) {
		put("swipeOrScroll", swipe);
	}

	/** The reader's screen brightness; the system's own until one is chosen. */
	public float getReaderBrightness() {
		return preferences.getFloat("readerBrightness", WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	public int getEpubNavigationSetting(String bookId) {
		return preferences.getInt("epubNavigation@" + bookId, 0);
	}

	/** The EPUB reader's mode for the book: 1 scrolled, 2 paged, 3 two columns. */
	public void setEpubNavigationSetting(String bookId, int mode) {
		preferences.edit().putInt("epubNavigation@" + bookId, mode).commit();
	}

	/** A book's content key, encrypted with the master key. */
	public String getUniqueBookIdentifier(String bookId) {
		return preferences.getString("uniqueBookIdentifier@" + bookId, null);
	}

	public void setUniqueBookIdentifier(String bookId, String encryptedKey) {
		put("uniqueBookIdentifier@" + bookId, encryptedKey);
	}
}
