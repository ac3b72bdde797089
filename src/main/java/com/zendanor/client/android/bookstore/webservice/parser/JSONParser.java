/*
 * Turns the store's JSON answers into model objects, and for some answers writes straight to
 * storage. Account answers go through auth, and catalogue and shelf lists go through item and
 * shelfItem; journal shelves also insert link and article-info rows through SQLLiteHelper. A
 * download-URL answer may keep a protected file's key in shared preferences, and parseDownloadURL
 * keeps its refusal code in a field for the caller to read afterwards. Annotation answers go
 * through apply, which sorts records into insert, update and delete batches for the ServiceClient
 * and returns the timestamp that EpubSelectionMapping stores.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.EpubSelectionMapping;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.bookstore.dao.model.AuthSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the store's answers (the wire format is the header of stubs/server/.../StoreServer.java).
 * A refused request answers {"error": code, "message": text}. Sync lists hold "syncAnchor",
 * "totalRecords", "books" and "deleted"; annotation answers hold "timestamp" and their records.
 */
public class JSONParser {

	/**
	 * Name of the private shared-preferences file that keepKey writes to.
	 */
	private static final String PENDING_DOWNLOAD_URL = "pending_download_url";

	private final Context context;
	/**
	 * Starts empty and is reset only by parseDownloadURL, so it describes that method's most
	 * recent call.
	 */
	private String downloadUrlError = "";

	public JSONParser(Context context) {
		this.context = context;
	}

	// ---- accounts

	/** The user id of a sign-in or registration; a refusal's text is the exception's message. */
	private static AuthSettings auth(String body) throws JSONException, BookstoreException {
		JSONObject json = new JSONObject(body);
		// An "error" field refuses the answer even when uId is present. The message falls back
		// from "message" to "error" to "e", so {"error":"E1"} gives the message E1.
		if (json.has("error") || !json.has("uId"))
			throw new BookstoreException(json.optString("message", json.optString("error", json.optString("e"))));
		AuthSettings auth = new AuthSettings();
		auth.setuId(json.getString("uId"));
		// A missing or null site or tenant id becomes null, not the text "null".
		auth.setInsightsSiteId(text(json, "insightsSiteId"));
		auth.setInsightsTenantId(text(json, "insightsTenantId"));
		return auth;
	}

	/**
	 * All three account parsers share auth, so they accept and refuse the same shapes.
	 */
	public AuthSettings parserLoginResponse(String body) throws JSONException, BookstoreException {
		return auth(body);
	}

	/** The answer of the sign-in user lookup. */
	public AuthSettings parserLoginResponse1(String body) throws JSONException, BookstoreException {
		return auth(body);
	}

	public AuthSettings parserCreateAccountResponse(String body) throws JSONException, BookstoreException {
		return auth(body);
	}

	public boolean parseDeregisterResponse(String body) throws JSONException {
		// optBoolean gives false when the field is missing, so such an answer counts as not
		// deregistered.
		return new JSONObject(body).optBoolean("deregistered");
	}

	// ---- catalogue, shelf, journals, categories

	private static String text(JSONObject json, String key) {
		// A missing key and an explicit JSON null both give null; otherwise optString turns
		// numbers into text, so 5 becomes "5".
		return json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * Fills the fields that catalogue and shelf items share and returns the same object with its
	 * own type, so shelfItem can keep filling it. Only id is required: a record without one throws
	 * and fails the whole list. Missing numbers read as 0.
	 */
	private static <T extends CatalogItem> T item(JSONObject json, T item) throws JSONException {
		item.setId(json.getString("id"));
		item.setName(text(json, "name"));
		item.setDescription(text(json, "description"));
		item.setShortTitle(text(json, "shortTitle"));
		item.setFormat(json.optInt("format"));
		item.setRating(json.optInt("rating"));
		item.setPublishedDate(text(json, "publishedDate"));
		item.setAddedDate(text(json, "addedDate"));
		item.setCategories(text(json, "categories"));
		item.setThumbImageDownloadURL(text(json, "thumbImageURL"));
		item.setMediumImageDownloadURL(text(json, "mediumImageURL"));
		item.setProductURL(text(json, "productURL"));
		item.setAndroidMarketId(text(json, "androidMarketId"));
		item.setProductType(text(json, "productType"));
		item.setItemType(json.optInt("itemType"));
		item.setSubscribed(text(json, "subscribed"));
		item.setNew(json.optInt("isNew"));
		JSONObject extras = json.optJSONObject("extraInfos");
		Map<String, String> infos = new LinkedHashMap<String, String>();
		// A missing or non-object extraInfos gives an empty map rather than null; the map keeps
		// the order that keys() yields.
		for (Iterator<String> keys = extras == null ? new ArrayList<String>().iterator() : extras.keys(); keys.hasNext();) {
			String key = keys.next();
			infos.put(key, extras.getString(key));
		}
		item.setExtraInfos(infos);
		return item;
	}

	private static ShelfItem shelfItem(JSONObject json) throws JSONException {
		ShelfItem item = item(json, new ShelfItem());
		item.setAuthor(text(json, "author"));
		item.setFileSize(text(json, "fileSize"));
		// bookType is set only when present, so a missing one keeps ShelfItem's default, and a
		// non-numeric one throws.
		if (json.has("bookType"))
			item.setBookType(json.getInt("bookType"));
		item.setSubscriptionStartDate(text(json, "subscriptionStartDate"));
		item.setSubscriptionEndDate(text(json, "subscriptionEndDate"));
		item.setEntitlementUrl(text(json, "entitlementUrl"));
		item.setServerUrl(text(json, "serverUrl"));
		item.setSiteId(text(json, "siteId"));
		item.setInstitutionID(text(json, "institutionID"));
		item.setUniqueKey(text(json, "uniqueKey"));
		item.setUserId(text(json, "userId"));
		item.setEncKey(text(json, "encKey"));
		item.setVersion(json.optInt("version"));
		// a book the user is subscribed to and has not downloaded (7), else not subscribed (0)
		item.setDownloadStatus("1".equals(item.getSubscribed()) ? 7 : 0);
		return item;
	}

	public SyncCatlog parserSyncCatalogue(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		// books and syncAnchor are required here, and parserSyncCatalogue also needs totalRecords;
		// a missing one throws and no partial result is returned.
		JSONArray books = json.getJSONArray("books");
		List<CatalogItem> items = new ArrayList<CatalogItem>();
		for (int i = 0; i < books.length(); i++)
			items.add(item(books.getJSONObject(i), new CatalogItem()));
		return new SyncCatlog(json.getString("syncAnchor"), json.getInt("totalRecords"), items);
	}

	/**
	 * A shelf-like list. Issues and articles (journal type given) are also linked to their journal
	 * or issue in BookshelfToJournal, where the journal lists look them up, and an article's meta
	 * information (extraMetaInfos, e.g. its abstract) is kept in articleinfo.
	 */
	private Mybookshelf shelf(String body, String journalType) throws JSONException {
		JSONObject json = new JSONObject(body);
		JSONArray books = json.getJSONArray("books");
		Mybookshelf shelf = new Mybookshelf();
		shelf.setSyncAnchor(json.getString("syncAnchor"));
		// The helper is opened only for journal shelves and closed in finally even if a record
		// fails to parse; rows inserted before that failure stay.
		SQLLiteHelper journals = journalType == null ? null : new SQLLiteHelper(context);
		try {
			for (int i = 0; i < books.length(); i++) {
				JSONObject book = books.getJSONObject(i);
				ShelfItem item = shelfItem(book);
				shelf.getBooklist().add(item);
				// Only records with a productParentId get a link row and article info; the rest
				// are only listed.
				String parent = text(book, "productParentId");
				if (journals != null && parent != null) {
					ContentValues link = new ContentValues();
					link.put("_id", item.getId());
					link.put("productType", journalType);
					link.put("productParentId", parent);
					journals.getWritableDatabase().insert("BookshelfToJournal", null, link);
					JSONObject meta = book.optJSONObject("extraMetaInfos");
					// order_list numbers the meta keys 0, 1, 2 in the order keys() yields them.
					// CONFLICT_REPLACE overwrites any row that a unique constraint would reject,
					// so a re-sync replaces rather than fails.
					int order = 0;
					for (Iterator<String> keys = meta == null ? new ArrayList<String>().iterator() : meta.keys(); keys.hasNext();) {
						String key = keys.next();
						ContentValues info = new ContentValues();
						info.put("_id", item.getId());
						info.put("order_list", order++);
						info.put("key", key);
						info.put("value", meta.getString(key));
						journals.getWritableDatabase().insertWithOnConflict("articleinfo", null, info, SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
			}
		} finally {
			if (journals != null)
				journals.close();
		}
		return shelf;
	}

	/**
	 * With no journal type nothing is written to the database; institution shelves parse exactly
	 * like personal ones.
	 */
	public Mybookshelf parserMyBookshelf(String body) throws JSONException {
		return shelf(body, null);
	}

	public Mybookshelf parseMyInstitutionBooks(String body) throws JSONException {
		return shelf(body, null);
	}

	/**
	 * The item type is stored as productType on each link row.
	 */
	public Mybookshelf parserMyIssues(String body) throws JSONException {
		return shelf(body, ShelfItem.ITEM_TYPE_ISSUE);
	}

	public Mybookshelf parserMyArticle(String body) throws JSONException {
		return shelf(body, ShelfItem.ITEM_TYPE_ARTICLE);
	}

	/** The ids dropped from the list since the anchor sent. */
	public Set<String> parsemybookfordelete(String body) throws JSONException {
		// A missing deleted array gives an empty set, and duplicates collapse, so ["a","a"] gives
		// {a}.
		JSONArray deleted = new JSONObject(body).optJSONArray("deleted");
		Set<String> ids = new HashSet<String>();
		for (int i = 0; deleted != null && i < deleted.length(); i++)
			ids.add(deleted.getString(i));
		return ids;
	}

	/**
	 * Articles use the same deleted-list shape as books.
	 */
	public Set<String> parsearticlefordelete(String body) throws JSONException {
		return parsemybookfordelete(body);
	}

	public CategoryList parseCategories(String body) throws JSONException {
		// The categories array is required. In each entry only id is required; level defaults to
		// 0, and a null parentId stays null.
		JSONArray list = new JSONObject(body).getJSONArray("categories");
		List<Category> categories = new ArrayList<Category>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject json = list.getJSONObject(i);
			Category category = new Category();
			category.setId(json.getString("id"));
			category.setName(text(json, "name"));
			category.setLevel(json.optInt("level"));
			category.setParentCategoryId(text(json, "parentId"));
			categories.add(category);
		}
		return new CategoryList(categories);
	}

	// ---- downloads

	/** A protected file's key and IV, kept as "url@key@iv" under "<id>_<format>" until it is opened. */
	private void keepKey(ShelfItem item, String url, JSONObject json) {
		// Only an answer with both key and iv is kept. The value joins url, key and iv with "@",
		// and book b1 in format 2 is stored under "b1_2". A later answer for the same book and
		// format overwrites it, and apply writes in the background.
		if (json.has("key") && json.has("iv"))
			context.getSharedPreferences(PENDING_DOWNLOAD_URL, Context.MODE_PRIVATE).edit()
					.putString(item.getId() + "_" + item.getFormat(), url + "@" + json.optString("key") + "@" + json.optString("iv"))
					.apply();
	}

	/** The book file's URL, or null with the refusal's code in getDownloadUrlError(). */
	public String parseDownloadURL(String body, Storage storage, ShelfItem item) {
		// Cleared first so that a success leaves no stale code from an earlier call.
		downloadUrlError = "";
		try {
			JSONObject json = new JSONObject(body);
			// Without downloadUrl the answer is a refusal; the code is empty when there is no
			// error field, so the null return is what marks the refusal.
			if (!json.has("downloadUrl")) {
				downloadUrlError = json.optString("error");
				return null;
			}
			String url = json.getString("downloadUrl");
			keepKey(item, url, json);
			return url;
		} catch (JSONException e) {
			// An unparseable body records the parser's message as the error.
			downloadUrlError = e.getMessage();
			return null;
		}
	}

	/**
	 * The entitlement server's answer for an institution book: the URL of the book's
	 * pre-entitlement file, or the server's error code (e.g. "ES_1006"), or null when unreadable.
	 */
	public String parseCPDownloadURL(String body, ShelfItem item, Context context) {
		try {
			JSONObject json = new JSONObject(body.trim());
			String code = json.optString("errorCode");
			// An errorCode of "0", empty or missing means success. Any other code, such as
			// "ES_1006", is returned in place of the URL; InstitutionalPreEntitlement tells the
			// two apart by the "http" prefix.
			if (code.length() > 0 && !code.equals("0"))
				return code;
			// A missing or null url returns null, and no key is stored.
			String url = text(json, "url");
			if (url != null)
				keepKey(item, url, json);
			return url;
		} catch (JSONException e) {
			return null;
		}
	}

	/** What the last download URL request was refused with; never null. */
	public String getDownloadUrlError() {
		return downloadUrlError;
	}

	// ---- annotation sync: EPUB bookmarks, EPUB highlights and notes, PDF bookmarks, PDF notes

	private enum Kind {
		/**
		 * Both bookmark kinds read the "bookmarks" container; the kind, not the container, decides
		 * which client call is made and which fields fill sets.
		 */
		EPUB_BOOKMARK("bookmarks"), EPUB_HIGHLIGHT("highlights"), PDF_BOOKMARK("bookmarks"), PDF_NOTE("notes");

		final String container;

		Kind(String container) {
			this.container = container;
		}
	}

	public void parseEpubBookmarkJsonResponse(String body, boolean isOffline, ServiceClient client, boolean isCpBook) throws JSONException {
		// A missing timestamp passes null to the setter. The bookmark setter serves EPUB and PDF
		// bookmarks alike.
		EpubSelectionMapping.setOnlineBookmarksTimestamp(apply(body, isOffline, client, Kind.EPUB_BOOKMARK));
	}

	public void parseEpubHighlightsJsonResponse(String body, boolean isOffline, ServiceClient client, boolean isCpBook) throws JSONException {
		EpubSelectionMapping.setOnlineHighlightTimestamp(apply(body, isOffline, client, Kind.EPUB_HIGHLIGHT));
	}

	public void parsePdfBookmarkJsonResponse(String body, boolean isOffline, ServiceClient client, boolean isCpBook) throws JSONException {
		EpubSelectionMapping.setOnlineBookmarksTimestamp(apply(body, isOffline, client, Kind.PDF_BOOKMARK));
	}

	public void parsePdfNotesJsonResponse(String body, boolean isOffline, ServiceClient client, boolean isCpBook) throws JSONException {
		// PDF notes share the highlight timestamp with EPUB highlights.
		EpubSelectionMapping.setOnlineHighlightTimestamp(apply(body, isOffline, client, Kind.PDF_NOTE));
	}

	/**
	 * Applies an annotation answer to the local selections; returns the server time to sync from
	 * next. An upload's answer gives each inserted record (by its offlineId) its serverId and
	 * marks the updated ones synced, and removes the deleted ones. A download's records replace
	 * the local copies with their serverId, are added when new, and removed when deleted (status
	 * "0") on the server.
	 */
	private String apply(String body, boolean isOffline, ServiceClient client, Kind kind) throws JSONException {
		JSONObject json = new JSONObject(body);
		List<EpubSelectionItem> inserts = new ArrayList<EpubSelectionItem>();
		List<EpubSelectionItem> updates = new ArrayList<EpubSelectionItem>();
		List<EpubSelectionItem> deletes = new ArrayList<EpubSelectionItem>();
		// isOffline marks the answer to an upload: records sit in optional insertRecord,
		// updateRecord and deleteRecord arrays inside the container object.
		if (isOffline) {
			JSONObject done = json.getJSONObject(kind.container);
			JSONArray inserted = done.optJSONArray("insertRecord");
			for (int i = 0; inserted != null && i < inserted.length(); i++) {
				// Inserted records are matched by the device's own id, and unmatched ones are
				// skipped.
				EpubSelectionItem local = byOfflineId(client, kind, inserted.getJSONObject(i).optString("offlineId"));
				if (local != null) {
					// serverId is required. A record without it throws, and nothing from the
					// answer is applied, because the batches are written only at the end.
					local.setServerId(inserted.getJSONObject(i).getInt("serverId"));
					local.setUpdated(true);
					updates.add(local);
				}
			}
			JSONArray updated = done.optJSONArray("updateRecord");
			for (int i = 0; updated != null && i < updated.length(); i++) {
				EpubSelectionItem local = byServerId(client, updated.getJSONObject(i));
				if (local != null) {
					local.setUpdated(true);
					updates.add(local);
				}
			}
			JSONArray deleted = done.optJSONArray("deleteRecord");
			for (int i = 0; deleted != null && i < deleted.length(); i++) {
				EpubSelectionItem local = byServerId(client, deleted.getJSONObject(i));
				if (local != null)
					deletes.add(local);
			}
		} else {
			// A download answer holds a plain array under the container, and that array is
			// required.
			JSONArray records = json.getJSONArray(kind.container);
			for (int i = 0; i < records.length(); i++) {
				JSONObject record = records.getJSONObject(i);
				EpubSelectionItem local = byServerId(client, record);
				// Status "0" means deleted on the server; a record that has no local copy is
				// ignored.
				if ("0".equals(record.optString("status"))) {
					if (local != null)
						deletes.add(local);
				} else {
					// An existing local row is refilled in place and updated; otherwise a new item
					// is inserted.
					EpubSelectionItem item = fill(local != null ? local : new EpubSelectionItem(), record, kind);
					(local != null ? updates : inserts).add(item);
				}
			}
		}
		// The order matters: inserts go first so that new highlights get row ids, then updates,
		// which by then include those highlights, then deletes.
		if (!inserts.isEmpty()) {
			if (kind == Kind.PDF_BOOKMARK)
				client.addPdfBookMarkViaSync(inserts);
			else if (kind == Kind.PDF_NOTE)
				client.addPdfNotesViaSync(inserts);
			else {
				// Pairs added[i] with inserts.get(i), relying on the results coming back in insert
				// order, so row id 42 gives the tag "dt42". Only highlights and notes get a tag;
				// bookmarks do not.
				ContentProviderResult[] added = client.addEpubSelectionsViaSync(inserts);
				// a highlight or note gets the tag the reader gives its own: "dt" and its row id
				for (int i = 0; kind == Kind.EPUB_HIGHLIGHT && i < added.length; i++) {
					inserts.get(i).setPageTag("dt" + ContentUris.parseId(added[i].uri));
					updates.add(inserts.get(i));
				}
			}
		}
		if (!updates.isEmpty())
			client.updateEpubSelectionViaSync(updates);
		if (!deletes.isEmpty())
			client.deleteEpubSelectionViaSync(deletes);
		// A null default makes a missing timestamp return null rather than empty text.
		return json.optString("timestamp", null);
	}

	/** The local selection an upload named: a PDF one by its PDF selection id, else by its own id. */
	private static EpubSelectionItem byOfflineId(ServiceClient client, Kind kind, String offlineId) {
		EpubSelectionItem local = null;
		// PDF kinds try the PDF selection id first and then fall back; EPUB kinds go straight to
		// the numeric row id.
		if (kind == Kind.PDF_BOOKMARK || kind == Kind.PDF_NOTE)
			local = client.getItemPdfSelectionIdfromTable(offlineId);
		// The digits check keeps Integer.valueOf from throwing on a non-numeric id, so "p12" is
		// looked up only as a PDF id.
		if (local == null && offlineId.matches("\\d+"))
			local = client.getEpubSelectionItemfromTable(Integer.valueOf(offlineId));
		return local;
	}

	private static EpubSelectionItem byServerId(ServiceClient client, JSONObject record) throws JSONException {
		EpubSelectionItem probe = new EpubSelectionItem();
		// serverId is required, while damsId defaults to empty text.
		probe.setServerId(record.getInt("serverId"));
		probe.setBookId(record.optString("damsId"));
		return client.getEpubItemFromTableForSync(probe, 1);
	}

	/** A server record's fields on a selection, which is then synced. */
	private static EpubSelectionItem fill(EpubSelectionItem item, JSONObject record, Kind kind) throws JSONException {
		// damsId and serverId are required for each downloaded record; a null created date stays
		// null.
		item.setBookId(record.getString("damsId"));
		item.setServerId(record.getInt("serverId"));
		// Overwrites any local status and update flag with 1 and true.
		item.setStatus(1);
		item.setUpdated(true);
		item.setSelectionCreationDate(text(record, "createdDate"));
		switch (kind) {
			case EPUB_BOOKMARK:
				item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
				item.setOpfId(text(record, "opfId"));
				item.setSelectionRange(text(record, "actBookmark"));
				item.setPageTag(text(record, "pageNo"));
				item.setSelectionDisplayTitle(text(record, "selectionTitle"));
				break;
			case EPUB_HIGHLIGHT:
				String type = record.optString("type");
				// "N" means a note and "SB" a super bookmark; anything else, including a missing
				// type, is a highlight.
				item.setSelectionType(type.equals("N") ? EpubSelectionItem.SELECTION_TYPE_NOTE
						: type.equals("SB") ? EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK : EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
				item.setOpfId(text(record, "opfId"));
				item.setSelectionRange(text(record, "highlightValue"));
				item.setSelectionDisplayText(text(record, "highlightText"));
				item.setSelectionColor(text(record, EpubSelectionMapping.COLOR_CODE));
				item.setSelectionNotes(text(record, "noteText"));
				item.setSelectionDisplayTitle(text(record, "selectionTitle"));
				break;
			case PDF_BOOKMARK:
				item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
				item.setPageTag(text(record, "bookmarkPageNumber"));
				// The display number copies the page tag, so page "12" shows as "12".
				item.setPageDisplayNo(item.getPageTag());
				break;
			case PDF_NOTE:
				// the note's rectangle, kept as "(x1, y1, x2, y2)" as the device writes it
				item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
				// The rectangle parts are read as text, and a comma in notePageWidth gets a space
				// after it. So x 10, y 20 and width "300,400" give "(10, 20, 300, 400)". Missing
				// parts become empty text, not null.
				item.setSelectionRange("(" + record.optString("noteXcoordinate") + ", " + record.optString("noteYcoordinate") + ", "
						+ record.optString("notePageWidth").replace(",", ", ") + ")");
				item.setPageTag(text(record, "notePageNumber"));
				item.setPageDisplayNo(item.getPageTag());
				item.setSelectionDisplayText(text(record, "noteDescription"));
				break;
		}
		return item;
	}
}
