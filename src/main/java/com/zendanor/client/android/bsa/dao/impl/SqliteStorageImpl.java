/*
 * Keeps the app's shelf books, catalogue, categories, image shelf, pre-entitlement links, settings
 * and reader selections on the device, mostly through ContentResolver calls on provider URIs, with
 * the journal link tables read by raw queries on the SQLLiteHelper database. Rows become model
 * objects through fill, shelfItem, category and selection, each fed one cursor row at a time by
 * rows, which closes the cursor after reading. Writes build ContentValues with catalogValues,
 * shelfValues and selectionValues. A list page joins a LIMIT URI, a selection built by where from
 * the string filter, keyword and filter map, and an ORDER BY picked by order. Adding a book or
 * catalogue entry tries an insert first and falls back to an update that leaves the download and
 * reading state as stored.
 */
package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.BooksInterface;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.Categories;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.IpefToBook;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.bsa.provider.Settings;
import com.zendanor.epub.vo.ImageShelfVO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Storage over AppnameProvider's content URIs; the journal tables, which have no URI, are read
 * through SQLLiteHelper. The list queries take their arguments in the order the screens pass them:
 * offset, (issue count,) page size, sort code, (filter map,) keyword, filter. The filter is one of
 * "one" (not downloaded), "two" (downloaded), "three" (institution books), "four" (downloaded,
 * for the recent-download sort), "five" (e-books), "six" (journals), "seven" (video books),
 * "eight" (articles), or a category id. The categories column holds comma-separated category ids.
 */
public class SqliteStorageImpl implements Storage {

	/**
	 * Checked directly on bookshelf rows; for the catalogue's "three" filter the same test is made
	 * on the bookshelf rows that share the catalogue row's id. getcpbooksItemsCount counts with it
	 * too.
	 */
	private static final String INSTITUTION_BOOK = "bookType IN (11, 13, 16)";
	/**
	 * Narrows issues() to the two issue product types; issues() then sorts current issues ahead of
	 * back issues.
	 */
	private static final String ISSUE = "producttype IN ('CURRENT ISSUE', 'BACK ISSUE')";
	/**
	 * Spaces are removed and commas added on both ends, so an id matches whole: categories " 3,
	 * 12,40" becomes ",3,12,40,", which the bound "%,12,%" matches but "%,1,%" does not.
	 */
	private static final String CATEGORY_MATCH = "(',' || REPLACE(categories, ' ', '') || ',') LIKE ?";
	/**
	 * Highlights, notes and super bookmarks from the type list below; plain bookmarks (3) are left
	 * out and read through their own queries.
	 */
	private static final String NOTES_AND_HIGHLIGHTS = "selectionType IN (1, 2, 4)";

	/**
	 * Only used to build the SQLLiteHelper on first need.
	 */
	private final Context context;
	/**
	 * Every provider query, insert, update, delete and batch goes through this; the two-argument
	 * constructor lets the caller supply it instead of the context's own.
	 */
	private final ContentResolver resolver;
	/**
	 * Null until helper() first runs.
	 */
	private SQLLiteHelper helper;

	public SqliteStorageImpl(Context context) {
		this(context, context.getContentResolver());
	}

	public SqliteStorageImpl(Context context, ContentResolver resolver) {
		this.context = context;
		this.resolver = resolver;
	}

	/**
	 * Builds the helper on first call, so storage work that only touches provider URIs never
	 * creates one.
	 */
	private SQLLiteHelper helper() {
		if (helper == null)
			helper = new SQLLiteHelper(context);
		return helper;
	}

	// ---- cursor and values helpers

	private static String str(Cursor c, String column) {
		// A column absent from the cursor reads as null instead of throwing, so the same reader
		// serves catalogue and bookshelf cursors whose column sets differ.
		int index = c.getColumnIndex(column);
		return index < 0 ? null : c.getString(index);
	}

	/**
	 * Null for both an absent column and an SQL NULL, keeping them apart from a stored 0 for the
	 * Integer setters.
	 */
	private static Integer integer(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 || c.isNull(index) ? null : c.getInt(index);
	}

	/**
	 * For int setters: an absent or NULL column reads as 0.
	 */
	private static int num(Cursor c, String column) {
		Integer value = integer(c, column);
		return value == null ? 0 : value;
	}

	/**
	 * Skipping a null leaves the column out of the values, so an update keeps what is stored
	 * there; this is what lets upsert's fallback update keep fields the incoming item does not
	 * carry.
	 */
	private static void put(ContentValues values, String column, String value) {
		if (value != null)
			values.put(column, value);
	}

	/**
	 * Turns a null into "" so it can be bound as a selection argument; a stored NULL then matches
	 * only where the query wraps the column in IFNULL, as isBookmarkExist does.
	 */
	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Varargs shortcut for building a selectionArgs array inline.
	 */
	private static String[] args(String... args) {
		return args;
	}

	/**
	 * The first condition goes in bare and later ones get " AND ": appending "a" then "b" to an
	 * empty builder gives "a AND b".
	 */
	private static void and(StringBuilder where, String condition) {
		where.append(where.length() == 0 ? "" : " AND ").append(condition);
	}

	/** Columns shared by ebooks and bookshelf; null fields are left out so they keep their value. */
	private static ContentValues catalogValues(CatalogItem item, boolean withState) {
		// is_new, format, rating and itemtype are primitives and are put unconditionally, so even
		// the fallback update of upsert rewrites them, while null text fields are left out.
		ContentValues v = new ContentValues();
		put(v, "_id", item.getId());
		put(v, "name", item.getName());
		v.put("is_new", item.isNew() ? 1 : 0);
		put(v, "description", item.getDescription());
		put(v, "short_title", item.getShortTitle());
		v.put("format", item.getFormat());
		v.put("rating", item.getRating());
		put(v, "published_date", item.getPublishedDate());
		put(v, "added_date", item.getAddedDate());
		put(v, "categories", item.getCategories());
		put(v, "thumb_image_url", item.getThumbImageDownloadURL());
		put(v, "medium_image_url", item.getMediumImageDownloadURL());
		put(v, "thumb_image_uri", item.getThumbImageURI());
		put(v, "medium_image_uri", item.getMediumImageURI());
		put(v, "android_market_id", item.getAndroidMarketId());
		put(v, "producttype", item.getProductType());
		v.put("itemtype", item.getItemType());
		put(v, "subscribed", item.getSubscribed());
		// Extras are stored as one JSON object's text and only when the map has entries, so an
		// item with no extras keeps the stored ones; fill parses the text back.
		if (!item.getExtraInfos().isEmpty())
			v.put("extras", new JSONObject(item.getExtraInfos()).toString());
		// Download fields go in only with state; upsert's fallback update passes false so a
		// re-synced book keeps its download.
		if (withState) {
			v.put("download_status", item.getDownloadStatus());
			v.put("download_percentage", item.getDownloadPercentage());
			put(v, "downloaded_file_location", item.getDownloadedFileLocation());
		}
		return v;
	}

	/**
	 * Catalogue rows add product_url on top of the shared columns; shelf rows do not write it.
	 */
	private static ContentValues ebookValues(CatalogItem item, boolean withState) {
		ContentValues v = catalogValues(item, withState);
		put(v, "product_url", item.getProductURL());
		return v;
	}

	/** withState adds what the device keeps about a shelf book: download and reading state. */
	private static ContentValues shelfValues(ShelfItem item, boolean withState) {
		// Builds on catalogValues, so the same null-skipping rule holds for every shelf column.
		ContentValues v = catalogValues(item, withState);
		put(v, "account_Id", item.getAccountId());
		put(v, "fileSize", item.getFileSize());
		put(v, "author", item.getAuthor());
		put(v, "siteId", item.getSiteId());
		put(v, "institutionID", item.getInstitutionID());
		put(v, "uniqueKey", item.getUniqueKey());
		put(v, "entitlementUrl", item.getEntitlementUrl());
		put(v, "serverUrl", item.getServerUrl());
		put(v, "encKey", item.getEncKey());
		// A null bookType is left out rather than written, keeping the stored type on update.
		if (item.getBookType() != null)
			v.put("bookType", item.getBookType());
		put(v, "user_id", item.getUserId());
		put(v, "subscription_start_date", item.getSubscriptionStartDate());
		put(v, "subscription_end_date", item.getSubscriptionEndDate());
		// Reading state is written only together with the download state; version is 0 for an item
		// marked synched and 1 for one that is not.
		if (withState) {
			put(v, "download_date", item.getDownloadDate());
			v.put("read_count", item.getReadCount());
			v.put("read_status", item.getReadStatus());
			v.put("last_read_page", item.getLastReadpage());
			put(v, "last_read_date", item.getLastReadDate());
			// A null percent is left out so the stored value stays.
			if (item.getLastReadPercent() != null)
				v.put("lastReadPercent", item.getLastReadPercent());
			v.put("user_rating", item.getUserRating());
			v.put("version", item.isSynched() ? 0 : 1);
		}
		return v;
	}

	/**
	 * Fills the columns every CatalogItem kind shares and returns the same object, so shelfItem
	 * can chain its own columns after it.
	 */
	private static <T extends CatalogItem> T fill(T item, Cursor c) {
		item.setId(str(c, "_id"));
		item.setName(str(c, "name"));
		// Stored as 0 or 1 by catalogValues and handed back as the int read here.
		item.setNew(num(c, "is_new"));
		item.setDescription(str(c, "description"));
		item.setShortTitle(str(c, "short_title"));
		item.setFormat(num(c, "format"));
		item.setRating(num(c, "rating"));
		item.setPublishedDate(str(c, "published_date"));
		item.setAddedDate(str(c, "added_date"));
		item.setCategories(str(c, "categories"));
		item.setThumbImageDownloadURL(str(c, "thumb_image_url"));
		item.setMediumImageDownloadURL(str(c, "medium_image_url"));
		item.setProductURL(str(c, "product_url"));
		item.setThumbImageURI(str(c, "thumb_image_uri"));
		item.setMediumImageURI(str(c, "medium_image_uri"));
		item.setAndroidMarketId(str(c, "android_market_id"));
		item.setDownloadStatus(num(c, "download_status"));
		item.setDownloadPercentage(num(c, "download_percentage"));
		item.setDownloadedFileLocation(str(c, "downloaded_file_location"));
		item.setProductType(str(c, "producttype"));
		item.setItemType(num(c, "itemtype"));
		item.setSubscribed(str(c, "subscribed"));
		// The text is read back into a LinkedHashMap so keys keep their stored order; text that is
		// not a JSON object leaves the item's extras as the new item had them.
		String extras = str(c, "extras");
		if (extras != null) {
			try {
				JSONObject json = new JSONObject(extras);
				Map<String, String> map = new LinkedHashMap<String, String>();
				for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
					String key = keys.next();
					map.put(key, json.getString(key));
				}
				item.setExtraInfos(map);
			} catch (JSONException e) {
				// not a stored map: no extras
			}
		}
		return item;
	}

	/**
	 * Reads the shared columns through fill, then the shelf-only columns, on a fresh ShelfItem.
	 */
	private static ShelfItem shelfItem(Cursor c) {
		ShelfItem item = fill(new ShelfItem(), c);
		item.setAccountId(str(c, "account_Id"));
		item.setFileSize(str(c, "fileSize"));
		item.setAuthor(str(c, "author"));
		item.setSiteId(str(c, "siteId"));
		item.setInstitutionID(str(c, "institutionID"));
		item.setUniqueKey(str(c, "uniqueKey"));
		item.setEntitlementUrl(str(c, "entitlementUrl"));
		item.setServerUrl(str(c, "serverUrl"));
		item.setEncKey(str(c, "encKey"));
		item.setBookType(integer(c, "bookType"));
		item.setUserId(str(c, "user_id"));
		item.setDownloadDate(str(c, "download_date"));
		item.setSubscriptionStartDate(str(c, "subscription_start_date"));
		item.setSubscriptionEndDate(str(c, "subscription_end_date"));
		item.setReadCount(num(c, "read_count"));
		item.setReadStatus(num(c, "read_status"));
		// The page is set twice: the int form gets 0 for a NULL column, the Integer form keeps
		// null so callers can tell a stored 0 from no page.
		item.setLastReadpage(num(c, "last_read_page"));
		item.setLastReadPage(integer(c, "last_read_page"));
		item.setLastReadDate(str(c, "last_read_date"));
		// The percent is read as a float only when the column exists and is not NULL; otherwise
		// the item's own default stays.
		int index = c.getColumnIndex("lastReadPercent");
		if (index >= 0 && !c.isNull(index))
			item.setLastReadPercent(c.getFloat(index));
		item.setUserRating(num(c, "user_rating"));
		item.setVersion(num(c, "version"));
		return item;
	}

	/** Reads one row of a cursor (java.util.function needs API 24; minSdk is 21). */
	private interface Row<T> {
		T read(Cursor c);
	}

	/**
	 * Runs the query and maps each row with row.read in cursor order; a null cursor gives an empty
	 * list, and the cursor is closed once every row is read.
	 */
	private <T> List<T> rows(Uri uri, String[] projection, String selection, String[] args, String order, Row<T> row) {
		List<T> items = new ArrayList<T>();
		Cursor c = resolver.query(uri, projection, selection, args, order);
		if (c != null) {
			while (c.moveToNext())
				items.add(row.read(c));
			c.close();
		}
		return items;
	}

	private List<ShelfItem> shelfItems(Uri uri, String selection, String[] args, String order) {
		// A null projection asks for all columns, which shelfItem needs.
		return rows(uri, null, selection, args, order, SqliteStorageImpl::shelfItem);
	}

	private List<CatalogItem> catalogItems(Uri uri, String selection, String[] args, String order) {
		// Catalogue rows are mapped through fill on a plain CatalogItem.
		return rows(uri, null, selection, args, order, c -> fill(new CatalogItem(), c));
	}

	private static <T> T first(List<T> items) {
		// Null on an empty list, which every single-item lookup here returns when no row matches.
		return items.isEmpty() ? null : items.get(0);
	}

	private int count(Uri uri, String selection, String[] args) {
		// The projection is the count expression, so the provider returns one row whose first
		// column is the total; no cursor or no row counts as 0.
		Cursor c = resolver.query(uri, new String[] { "count(*)" }, selection, args, null);
		if (c == null)
			return 0;
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	private List<String> column(Uri uri, String column, String selection, String[] args) {
		// The column may be an expression such as "DISTINCT format" or "MAX(last_updated)";
		// whatever it is, the first column of each row is read as text.
		return rows(uri, new String[] { column }, selection, args, null, c -> c.getString(0));
	}

	/**
	 * Applies every operation in one applyBatch on BooksInterface.AUTHORITY; any exception turns
	 * into an empty result array, so callers counting results see 0.
	 */
	private ContentProviderResult[] batch(ArrayList<ContentProviderOperation> operations) {
		try {
			return resolver.applyBatch(BooksInterface.AUTHORITY, operations);
		} catch (Exception e) {
			return new ContentProviderResult[0];
		}
	}

	// ---- list queries: sort codes and filters

	private static String order(int sortCode, boolean shelf) {
		// Author and download-date sorts exist only for shelf rows; for the catalogue they, like
		// any unknown code, give null, which leaves the row order to the provider. Name sorts
		// ignore case.
		switch (sortCode) {
			case SORTBY_TITLE_ASC:
			case SORTBY_NAME_ASC:
				return "name COLLATE NOCASE ASC";
			case SORTBY_TITLE_DESC:
			case SORTBY_NAME_DESC:
				return "name COLLATE NOCASE DESC";
			case SORTBY_AUTHOR_ASC:
				return shelf ? "author COLLATE NOCASE ASC" : null;
			case SORTBY_AUTHOR_DESC:
				return shelf ? "author COLLATE NOCASE DESC" : null;
			case SORTBY_PUBLISHED_DATE_ASC:
				return "published_date ASC";
			case SORTBY_PUBLISHED_DATE_DSC:
				return "published_date DESC";
			case SORTBY_RECENT_DOWNLOAD_BOOK:
				return shelf ? "download_date DESC" : null;
			case SORTBY_RECENT:
				return "added_date DESC";
			default:
				return null;
		}
	}

	/**
	 * For filter "12" and keyword "law" on the shelf the selection is the category match AND
	 * "(name LIKE ? OR short_title LIKE ? OR author LIKE ?)", with args "%,12,%", "%law%",
	 * "%law%", "%law%". Conditions and args are appended in step so the placeholders line up.
	 */
	private static void filter(StringBuilder where, List<String> args, String filter, String keyword, boolean shelf) {
		if (filter != null) {
			switch (filter) {
				case "one":
					// Anything not at download status 2 counts as not downloaded, queued and
					// running downloads included.
					and(where, "download_status != 2");
					break;
				case "two":
				case "four":
					and(where, "download_status = 2");
					break;
				case "three":
					// Catalogue rows are tested through a subquery on bookshelf ids, since the
					// type lives on the shelf row.
					and(where, shelf ? INSTITUTION_BOOK : "_id IN (SELECT _id FROM bookshelf WHERE " + INSTITUTION_BOOK + ")");
					break;
				case "five":
					and(where, "itemtype = 1");
					break;
				case "six":
					and(where, "format = 19");
					break;
				case "seven":
					and(where, "format = 3");
					break;
				case "eight":
					and(where, "itemtype = 20");
					break;
				// Any string not in the list above is taken as a category id.
				default:
					and(where, CATEGORY_MATCH);
					args.add("%," + filter + ",%");
			}
		}
		if (keyword != null) {
			// The shelf adds an author match, so it binds three copies of the keyword against the
			// catalogue's two; the loop below adds as many as there are placeholders here.
			and(where, shelf ? "(name LIKE ? OR short_title LIKE ? OR author LIKE ?)" : "(name LIKE ? OR short_title LIKE ?)");
			// Callers double the keyword's quotes as in an SQL literal; it is bound as a value, so they are undone.
			for (int i = shelf ? 3 : 2; i > 0; i--)
				args.add("%" + keyword.replace("''", "'") + "%");
		}
	}

	/**
	 * The shelf filter panel's map: "format", "itemtype" and "download_status" lists, and
	 * "categories" (ids). Format 0 means every format; download status 7 means not downloaded.
	 */
	private static void filter(StringBuilder where, List<String> args, HashMap<?, ?> map) {
		// No map means no extra conditions.
		if (map == null)
			return;
		// Fixed column order, so placeholders and args are appended in the same sequence.
		for (String column : new String[] { "format", "itemtype", "download_status", "categories" }) {
			List<?> values = (List<?>) map.get(column);
			// An absent or empty list adds nothing; a format list holding 0, as a number or as
			// "0", also adds nothing, so every format passes.
			if (values == null || values.isEmpty() || (column.equals("format") && (values.contains(0) || values.contains("0"))))
				continue;
			// Values of one column are ORed inside parentheses: format [1, 3] gives "(format = ?
			// OR format = ?)" with args "1", "3"; download_status [7, 2] gives "(download_status
			// != 2 OR download_status = ?)" with arg "2".
			StringBuilder any = new StringBuilder();
			for (Object value : values) {
				any.append(any.length() == 0 ? "(" : " OR ");
				if (column.equals("categories")) {
					any.append(CATEGORY_MATCH);
					args.add("%," + value + ",%");
				} else if (column.equals("download_status") && String.valueOf(value).equals("7")) {
					any.append("download_status != 2");
				} else {
					any.append(column).append(" = ?");
					args.add(String.valueOf(value));
				}
			}
			// Each column's group is ANDed with the conditions before it.
			and(where, any.append(")").toString());
		}
	}

	/** The selection of a list query; its arguments are added to args. */
	private static String where(List<String> args, String filter, String keyword, HashMap<?, ?> map, boolean shelf) {
		// The string filter and keyword go first, then the map, matching the order their args were
		// added; with no condition the result is null, so the provider gets no selection.
		StringBuilder where = new StringBuilder();
		filter(where, args, filter, keyword, shelf);
		filter(where, args, map);
		return where.length() == 0 ? null : where.toString();
	}

	/**
	 * Shared by both shelf page queries: the filter, keyword and map selection, the shelf sort,
	 * and a LIMIT window carried in the URI.
	 */
	private List<ShelfItem> shelfPage(int offset, int pageSize, int sortCode, HashMap<?, ?> map, String keyword, String filter) {
		List<String> args = new ArrayList<String>();
		String where = where(args, filter, keyword, map, true);
		// Offset 40 and page size 20 give the segment "limit40,20"; args are turned into an array
		// only after where has filled them.
		return shelfItems(Bookshelfs.getLimitUri("limit" + offset + "," + pageSize), where, args.toArray(new String[0]), order(sortCode, true));
	}

	/** Inserts a row; a row already there gets the values that leave the device's own state alone. */
	private int upsert(Uri table, ContentValues values, ContentValues withoutState, String id) {
		// A null Uri from insert is taken as the row being there already, and the row is then
		// updated by _id with the stateless values. Returns 1 for an insert, otherwise the number
		// of rows the update changed.
		if (resolver.insert(table, values) != null)
			return 1;
		return resolver.update(table, withoutState, "_id = ?", args(id));
	}

	// ---- bookshelf

	@Override
	public int addBookshelfBooks(List<ShelfItem> bookItems) {
		// A null list adds nothing and returns 0; otherwise the per-book results are summed.
		int count = 0;
		for (int i = 0; bookItems != null && i < bookItems.size(); i++)
			count += addBookshelfBook(bookItems.get(i));
		return count;
	}

	/** A book already on the shelf gets the new server data and keeps its download and reading state. */
	@Override
	public int addBookshelfBook(ShelfItem bookItem) {
		// A new row takes the item's download and reading state as given.
		return upsert(Bookshelfs.CONTENT_URI, shelfValues(bookItem, true), shelfValues(bookItem, false), bookItem.getId());
	}

	@Override
	public int updateBookshelfBook(ShelfItem bookItem) {
		// Writes the state columns too, so the item's download status, reading progress and
		// version replace the stored ones; null text fields still keep theirs.
		return resolver.update(Bookshelfs.CONTENT_URI, shelfValues(bookItem, true), "_id = ?", args(bookItem.getId()));
	}

	@Override
	public int updateCpBookshelfBook(ShelfItem bookItem, Context context) {
		// Goes through the same update as updateBookshelfBook.
		return updateBookshelfBook(bookItem);
	}

	@Override
	public int updateBookshelf(List<ShelfItem> items) {
		int count = 0;
		for (ShelfItem item : items)
			count += updateBookshelfBook(item);
		return count;
	}

	@Override
	public int deleteBookshelfBook(String bookId) {
		return resolver.delete(Bookshelfs.CONTENT_URI, "_id = ?", args(bookId));
	}

	@Override
	public List<ShelfItem> getBookselfItems(int offset, int issueCount, int pageSize, int sortCode, String keyword, String filter) {
		// The same page query as getBookselfItemsNew, with no filter map.
		return shelfPage(offset, pageSize, sortCode, null, keyword, filter);
	}

	@Override
	public List<ShelfItem> getBookselfItemsNew(int offset, int issueCount, int pageSize, int sortCode, HashMap filterMap,
			String keyword, String filter) {
		return shelfPage(offset, pageSize, sortCode, filterMap, keyword, filter);
	}

	@Override
	public int getShelfCategoryCount(int sortCode, String keyword, String filter) {
		List<String> args = new ArrayList<String>();
		// Counts with the same selection as a page query but no LIMIT or ORDER BY, so the sort
		// code does not change the result.
		return count(Bookshelfs.CONTENT_URI, where(args, filter, keyword, null, true), args.toArray(new String[0]));
	}

	@Override
	public List<ShelfItem> getBookshelfItems() {
		return shelfItems(Bookshelfs.CONTENT_URI, null, null, null);
	}

	@Override
	public int getcpbooksItemsCount() {
		// Counts the shelf rows whose bookType marks an institution book.
		return count(Bookshelfs.CONTENT_URI, INSTITUTION_BOOK, null);
	}

	@Override
	public int getCPBooksCount() {
		return getcpbooksItemsCount();
	}

	@Override
	public ShelfItem getBookshelfItem(String bookId) {
		// The id URI selects the single row with that _id; null when the shelf lacks it.
		return first(shelfItems(Bookshelfs.getUri(bookId), null, null, null));
	}

	@Override
	public ShelfItem getBookshelfItemFromBookshelfTable(String uniqueKey) {
		// First row with the key, in the provider's order.
		return first(shelfItems(Bookshelfs.CONTENT_URI, "uniqueKey = ?", args(uniqueKey), null));
	}

	@Override
	public int deleteBookFromBooksTable(String bookId) {
		return deleteBookshelfBook(bookId);
	}

	@Override
	public int deleteBookshelfItems() {
		// No selection, so every shelf row goes.
		return resolver.delete(Bookshelfs.CONTENT_URI, null, null);
	}

	/** Sets a book's new status and progress in both tables; status 2 also stamps the download date. */
	@Override
	public int updateDownloadStatus(String bookId, int status, int percentage, String bookContentUri) {
		// The catalogue update runs first; download_date joins the values only afterwards, so only
		// the shelf row gets the stamp, as current milliseconds in text. Returns the sum of both
		// updates, e.g. 2 for a book in both tables. A null content URI keeps the stored file
		// location.
		ContentValues v = new ContentValues();
		v.put("download_status", status);
		v.put("download_percentage", percentage);
		put(v, "downloaded_file_location", bookContentUri);
		int count = resolver.update(Catalogs.CONTENT_URI, v, "_id = ?", args(bookId));
		if (status == 2)
			v.put("download_date", String.valueOf(System.currentTimeMillis()));
		return count + resolver.update(Bookshelfs.CONTENT_URI, v, "_id = ?", args(bookId));
	}

	@Override
	public int updateBookshelfCPBookCategory(CatalogItem catalogItem) {
		// Matches the id itself and ids starting with id + "_"; the backslash makes "_" literal
		// rather than LIKE's one-character wildcard, so "100" hits "100" and "100_2" but not
		// "1002".
		ContentValues v = new ContentValues();
		v.put("categories", catalogItem.getCategories());
		return resolver.update(Bookshelfs.CONTENT_URI, v, "_id = ? OR _id LIKE ? ESCAPE '\\'",
				args(catalogItem.getId(), catalogItem.getId() + "\\_%"));
	}

	/** Forgets every download: status, progress and file. */
	@Override
	public int updateDownloadStatus() {
		// No selection: every catalogue and shelf row is reset, and the file location is set to
		// NULL rather than left out. The result is both tables' counts added.
		ContentValues v = new ContentValues();
		v.put("download_status", 0);
		v.put("download_percentage", 0);
		v.putNull("downloaded_file_location");
		return resolver.update(Catalogs.CONTENT_URI, v, null, null) + resolver.update(Bookshelfs.CONTENT_URI, v, null, null);
	}

	@Override
	public int getBookselfItemsCount() {
		return count(Bookshelfs.CONTENT_URI, null, null);
	}

	@Override
	public int deleteMyBookshelf(int accountId) {
		// The account id is compared as text.
		return resolver.delete(Bookshelfs.CONTENT_URI, "account_Id = ?", args(String.valueOf(accountId)));
	}

	@Override
	public int updateBooksTable(ShelfItem shelfItem) {
		return updateBookshelfBook(shelfItem);
	}

	@Override
	public int updateBooksTableEnc(ShelfItem bookItem) {
		return updateBookshelfBook(bookItem);
	}

	@Override
	public List<ShelfItem> getAllFromBooksTable() {
		return getBookshelfItems();
	}

	@Override
	public List<ShelfItem> getBookItemsByAccount(Account account) {
		return shelfItems(Bookshelfs.CONTENT_URI, "account_Id = ?", args(account.getAccountId()), null);
	}

	/** The books whose download is queued (5) or running (3). */
	@Override
	public List<ShelfItem> getBackup() {
		// Only shelf rows are checked, not catalogue rows.
		return shelfItems(Bookshelfs.CONTENT_URI, "download_status IN (3, 5)", null, null);
	}

	@Override
	public int updateBookThumbImage(String uniqueKey, String thumbnailUri, int isCP) {
		// A non-zero isCP updates shelf rows by uniqueKey; zero updates the catalogue row whose
		// _id equals the given key.
		ContentValues v = new ContentValues();
		v.put("thumb_image_uri", thumbnailUri);
		if (isCP != 0)
			return resolver.update(Bookshelfs.CONTENT_URI, v, "uniqueKey = ?", args(uniqueKey));
		return resolver.update(Catalogs.CONTENT_URI, v, "_id = ?", args(uniqueKey));
	}

	/**
	 * Writes both tables; a book missing from one of them just updates nothing there, and the
	 * counts are not returned.
	 */
	private void updateImage(String column, String bookId, String uri) {
		ContentValues v = new ContentValues();
		v.put(column, uri);
		resolver.update(Catalogs.CONTENT_URI, v, "_id = ?", args(bookId));
		resolver.update(Bookshelfs.CONTENT_URI, v, "_id = ?", args(bookId));
	}

	@Override
	public void updateThumbImage(String bookId, String thumbImageUri) {
		updateImage("thumb_image_uri", bookId, thumbImageUri);
	}

	@Override
	public void updateMediumImage(String bookId, String mediumImageUri) {
		updateImage("medium_image_uri", bookId, mediumImageUri);
	}

	@Override
	public boolean isHavingThumbImage(String bookId) {
		// Only the catalogue row is checked, not the shelf row.
		return count(Catalogs.CONTENT_URI, "_id = ? AND thumb_image_uri IS NOT NULL", args(bookId)) > 0;
	}

	@Override
	public boolean isHavingMediumImage(String bookId) {
		return count(Catalogs.CONTENT_URI, "_id = ? AND medium_image_uri IS NOT NULL", args(bookId)) > 0;
	}

	@Override
	public int addMappingToShelfToBookTable(ShelfToBookMapping mapping) {
		// the schema has no shelfToBook table, so there is nowhere to keep the link
		return 0;
	}

	@Override
	public String getServerUrlFromBookshelf(String bookId) {
		ShelfItem item = getBookshelfItem(bookId);
		return item == null ? null : item.getServerUrl();
	}

	@Override
	public ArrayList<String> getAllBooksformat() {
		// One entry per distinct stored format, read as text.
		return new ArrayList<String>(column(Bookshelfs.CONTENT_URI, "DISTINCT format", null, null));
	}

	/** Each shelf book's category list, e.g. "3,12,40". */
	@Override
	public ArrayList<String> getAllCategoriesFromBookshelf() {
		return new ArrayList<String>(column(Bookshelfs.CONTENT_URI, "DISTINCT categories", "categories IS NOT NULL", null));
	}

	// ---- catalogue

	@Override
	public List<CatalogItem> getCatalogBooks(int offset, int pageSize, int sortCode, String keyword, String filter) {
		List<String> args = new ArrayList<String>();
		String where = where(args, filter, keyword, null, false);
		// Catalogue pages use the catalogue forms of filter and sort: no author match in the
		// keyword and no author or download-date ordering.
		return catalogItems(Catalogs.getLimitUri("limit" + offset + "," + pageSize), where, args.toArray(new String[0]), order(sortCode, false));
	}

	@Override
	public int getCategoryCount(int sortCode, String keyword, String filter) {
		List<String> args = new ArrayList<String>();
		return count(Catalogs.CONTENT_URI, where(args, filter, keyword, null, false), args.toArray(new String[0]));
	}

	@Override
	public List<CatalogItem> getCatalogBooks() {
		return catalogItems(Catalogs.CONTENT_URI, null, null, null);
	}

	/** Inserts (INSERT_TABLE), deletes (DELETE_TABLE) or updates (UPDATE_TABLE) the catalogue book bookId. */
	@Override
	public void queryCatalogBookTable(int operation, int format, boolean flag, String bookId, CatalogItem catalogItem) {
		// Any other operation does nothing. The update case keeps the download state and targets
		// the bookId argument rather than the item's own id.
		switch (operation) {
			case INSERT_TABLE:
				addCatlogBook(catalogItem);
				break;
			case DELETE_TABLE:
				deleteCatlogBook(bookId);
				break;
			case UPDATE_TABLE:
				resolver.update(Catalogs.CONTENT_URI, ebookValues(catalogItem, false), "_id = ?", args(bookId));
				break;
		}
	}

	@Override
	public int getCatalogsCount() {
		return count(Catalogs.CONTENT_URI, null, null);
	}

	@Override
	public int updateCatlogBook(CatalogItem catalogItem) {
		// Writes the download fields as well, replacing the stored download state.
		return resolver.update(Catalogs.CONTENT_URI, ebookValues(catalogItem, true), "_id = ?", args(catalogItem.getId()));
	}

	@Override
	public int addCatlogBooks(List<CatalogItem> catalogItems) {
		int count = 0;
		for (int i = 0; catalogItems != null && i < catalogItems.size(); i++)
			count += addCatlogBook(catalogItems.get(i));
		return count;
	}

	/** A book already in the catalogue gets the new data and keeps its download state. */
	@Override
	public int addCatlogBook(CatalogItem catalogItem) {
		return upsert(Catalogs.CONTENT_URI, ebookValues(catalogItem, true), ebookValues(catalogItem, false), catalogItem.getId());
	}

	@Override
	public int deleteCatlogBook(String bookId) {
		return resolver.delete(Catalogs.CONTENT_URI, "_id = ?", args(bookId));
	}

	@Override
	public CatalogItem getCatalogBook(String bookId) {
		// Null when the catalogue has no row with that id.
		return first(catalogItems(Catalogs.getUri(bookId), null, null, null));
	}

	@Override
	public CatalogItem getCatalogitem(String bookId) {
		return getCatalogBook(bookId);
	}

	@Override
	public int getBooksCountByCategoryId(String catID) {
		// Same comma-bounded match as the category filter, so "1" does not count books of category
		// "12".
		return count(Catalogs.CONTENT_URI, CATEGORY_MATCH, args("%," + catID + ",%"));
	}

	// ---- categories

	private static Category category(Cursor c) {
		// A missing level reads as 0; parent_id is kept as text.
		Category category = new Category();
		category.setId(str(c, "_id"));
		category.setName(str(c, "catogery_name"));
		category.setLevel(num(c, "catogery_level"));
		category.setParentCategoryId(str(c, "parent_id"));
		return category;
	}

	private List<Category> categories(String selection, String[] args) {
		return rows(Categories.CONTENT_URI, null, selection, args, null, SqliteStorageImpl::category);
	}

	@Override
	public int addCategory(Category category) {
		ContentValues v = new ContentValues();
		put(v, "_id", category.getId());
		put(v, "catogery_name", category.getName());
		v.put("catogery_level", category.getLevel());
		put(v, "parent_id", category.getParentCategoryId());
		// Returns 1 when the provider hands back a URI for the new row and 0 when it returns null.
		return resolver.insert(Categories.CONTENT_URI, v) == null ? 0 : 1;
	}

	@Override
	public int addCategories(List<Category> categoryList) {
		int count = 0;
		for (int i = 0; categoryList != null && i < categoryList.size(); i++)
			count += addCategory(categoryList.get(i));
		return count;
	}

	@Override
	public List<Category> getCategories() {
		return categories(null, null);
	}

	@Override
	public List<Category> getSubCategories() {
		// Categories with a NULL or '0' parent are top level; every other parent marks a
		// subcategory.
		return categories("parent_id IS NOT NULL AND parent_id != '0'", null);
	}

	@Override
	public List<Category> getSubCategories(String categoryId) {
		return categories("parent_id = ?", args(categoryId));
	}

	/** "deletecategory" deletes every category. */
	@Override
	public int deleteCategory(String categoryId) {
		if ("deletecategory".equals(categoryId))
			return resolver.delete(Categories.CONTENT_URI, null, null);
		return resolver.delete(Categories.CONTENT_URI, "_id = ?", args(categoryId));
	}

	@Override
	public int updateCategory(String categoryId, String categoryName) {
		ContentValues v = new ContentValues();
		v.put("catogery_name", categoryName);
		return resolver.update(Categories.CONTENT_URI, v, "_id = ?", args(categoryId));
	}

	// ---- image shelf

	@Override
	public int addImageShelf(ArrayList<ContentProviderOperation> imgShelfEntries) {
		// One result per applied operation; a failed batch returns 0.
		return batch(imgShelfEntries).length;
	}

	@Override
	public int deleteImageShelf(String bookId) {
		return resolver.delete(ImageShelf.CONTENT_URI, "book_id = ?", args(bookId));
	}

	@Override
	public List<String> getChapterListForImageShelf(String bookId) {
		// Chapter ids of the book's image rows, from the book's image URI.
		return column(ImageShelf.getBookUri(bookId), "chap_id", null, null);
	}

	@Override
	public List<String> getChapterListForImageShelf(String bookId, boolean isOpfChange) {
		// Gives the same list as the one-argument form.
		return getChapterListForImageShelf(bookId);
	}

	@Override
	public Cursor getAllImagesOfChapter(String currentChapterUrl, String bookId) {
		// Hands back the open cursor; the caller reads it and must close it.
		return resolver.query(ImageShelf.getImageUri(bookId, currentChapterUrl), null, null, null, null);
	}

	@Override
	public String getImageDescription(String bookId, String imageId) {
		// Null when the image has no row.
		return first(column(ImageShelf.getImageDescriptionUri(bookId, imageId), "desecription", null, null));
	}

	@Override
	public List<String> getImageListOfChapterForImageShelf(String bookId, String chapterId) {
		return column(ImageShelf.CONTENT_URI, "image_uri", "book_id = ? AND chap_id = ?", args(bookId, chapterId));
	}

	@Override
	public List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterId) {
		// Read through the database helper instead of a provider URI.
		return helper().getAllImageList(bookId, chapterId);
	}

	/** The date is the server's Last-Modified time in milliseconds, as text. */
	@Override
	public int setUpdatedDate(String bookId, String formattedEndDate) {
		ContentValues v = new ContentValues();
		v.put("last_updated", formattedEndDate);
		// Every image row of the book gets the same last_updated value.
		return resolver.update(ImageShelf.CONTENT_URI, v, "book_id = ?", args(bookId));
	}

	@Override
	public long getLastUpdatedDate(String bookId) {
		// The largest stored value for the book; no row, or text that is not a number, gives 0.
		String date = first(column(ImageShelf.CONTENT_URI, "MAX(last_updated)", "book_id = ?", args(bookId)));
		try {
			return date == null ? 0 : Long.parseLong(date);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- pre-entitlement links

	@Override
	public HashMap<String, String> getIpeftoBook(String bookId) {
		// The link with the highest _id wins, i.e. the latest one added; null when the book has
		// none.
		HashMap<String, String> map = null;
		Cursor c = resolver.query(IpefToBook.CONTENT_URI, null, "book_id = ?", args(bookId), "_id DESC");
		if (c != null) {
			if (c.moveToFirst()) {
				map = new HashMap<String, String>();
				map.put("url", str(c, "preentitlementfileURL"));
				map.put("siteCode", str(c, "siteCode"));
			}
			c.close();
		}
		return map;
	}

	/** Links a book to its site code and pre-entitlement file URL, replacing an earlier link. */
	@Override
	public int addIpeftoBook(String searchedBookId, String siteCode, String preEntitlementUrl) {
		// The old link is deleted before the insert, so a book keeps at most one link from this
		// path.
		resolver.delete(IpefToBook.CONTENT_URI, "book_id = ?", args(searchedBookId));
		ContentValues v = new ContentValues();
		v.put("book_id", searchedBookId);
		v.put("siteCode", siteCode);
		v.put("preentitlementfileURL", preEntitlementUrl);
		return resolver.insert(IpefToBook.CONTENT_URI, v) == null ? 0 : 1;
	}

	// ---- settings

	/** A key holds one value: adding a key again replaces its value. */
	@Override
	public int addSetting(String key, String value) {
		// Returns 1 when the new row was stored and 0 when insert returned no URI.
		deleteSetting(key);
		ContentValues v = new ContentValues();
		v.put("key", key);
		v.put("value", value);
		return resolver.insert(Settings.CONTENT_URI, v) == null ? 0 : 1;
	}

	@Override
	public Map<String, String> getSettings(String key) {
		Map<String, String> settings = null;
		// Rows come in _id order and each replaces the map, so the result holds the last row's
		// value; null when the key has no row or no cursor comes back.
		Cursor c = resolver.query(Settings.getUri(key), null, null, null, "_id");
		if (c != null) {
			while (c.moveToNext()) {
				settings = new HashMap<String, String>();
				settings.put(key, str(c, "value"));
			}
			c.close();
		}
		return settings;
	}

	@Override
	public int updateSetting(String key, String value) {
		ContentValues v = new ContentValues();
		v.put("value", value);
		// Changes only an existing key; a key with no row gives 0 and is not added.
		return resolver.update(Settings.CONTENT_URI, v, "key = ?", args(key));
	}

	@Override
	public int deleteSetting(String key) {
		return resolver.delete(Settings.CONTENT_URI, "key = ?", args(key));
	}

	@Override
	public int addSettings(Map<String, String> settings) {
		// Each entry goes through addSetting, so every key ends with one row; the result counts
		// rows stored.
		int count = 0;
		for (Map.Entry<String, String> setting : settings.entrySet())
			count += addSetting(setting.getKey(), setting.getValue());
		return count;
	}

	/** Every setting, or null while there is none (the first run). */
	@Override
	public Map<String, String> getAllSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		Cursor c = resolver.query(Settings.CONTENT_URI, null, null, null, "_id");
		if (c != null) {
			while (c.moveToNext())
				settings.put(str(c, "key"), str(c, "value"));
			c.close();
		}
		return settings.isEmpty() ? null : settings;
	}

	@Override
	public String getServerCpUrlSettings(String key) {
		// Null when the key has no stored value row.
		Map<String, String> setting = getSettings(key);
		return setting == null ? null : setting.get(key);
	}

	// ---- selections: highlights (1), notes (2), bookmarks (3), super bookmarks (4), EPUB and PDF

	private static ContentValues selectionValues(EpubSelectionItem s) {
		// Every field is put, nulls included, so an update replaces all stored columns of the
		// matched rows; selectionId is not written, so the provider assigns it on insert.
		ContentValues v = new ContentValues();
		v.put("book_Id", s.getBookId());
		v.put("selectionRange", s.getSelectionRange());
		v.put("selectionDisplayText", s.getSelectionDisplayText());
		v.put("selectionColor", s.getSelectionColor());
		v.put("selectionNotes", s.getSelectionNotes());
		v.put("selectionMediaPath", s.getSelectionMediaPath());
		v.put("selectionDisplayTitle", s.getSelectionDisplayTitle());
		v.put("selectionCreationDate", s.getSelectionCreationDate());
		v.put("selectionType", s.getSelectionType());
		v.put("selectionTagId", s.getSelectionTagId());
		v.put("opfId", s.getOpfId());
		v.put("spineIndex", s.getSpineIndex());
		v.put("page", s.getPage());
		v.put("pageTag", s.getPageTag());
		v.put("status", s.getStatus());
		v.put("updated", s.getUpdated() ? 1 : 0);
		v.put("pageDisplayNo", s.getPageDisplayNo());
		v.put("serverId", s.getServerId());
		v.put("pdfSelectionId", s.getPdfSelectionId());
		return v;
	}

	/**
	 * Nullable number columns keep null through integer(); page is read as a float only when
	 * present.
	 */
	private static EpubSelectionItem selection(Cursor c) {
		EpubSelectionItem s = new EpubSelectionItem();
		s.setSelectionId(integer(c, "selectionId"));
		s.setBookId(str(c, "book_Id"));
		s.setSelectionRange(str(c, "selectionRange"));
		s.setSelectionDisplayText(str(c, "selectionDisplayText"));
		s.setSelectionColor(str(c, "selectionColor"));
		s.setSelectionNotes(str(c, "selectionNotes"));
		s.setSelectionMediaPath(str(c, "selectionMediaPath"));
		s.setSelectionDisplayTitle(str(c, "selectionDisplayTitle"));
		s.setSelectionCreationDate(str(c, "selectionCreationDate"));
		s.setSelectionType(integer(c, "selectionType"));
		s.setSelectionTagId(integer(c, "selectionTagId"));
		s.setOpfId(str(c, "opfId"));
		s.setSpineIndex(integer(c, "spineIndex"));
		int page = c.getColumnIndex("page");
		if (page >= 0 && !c.isNull(page))
			s.setPage(c.getFloat(page));
		s.setPageTag(str(c, "pageTag"));
		s.setStatus(integer(c, "status"));
		// Stored as 1 or 0 by selectionValues.
		s.setUpdated(num(c, "updated") != 0);
		s.setPageDisplayNo(str(c, "pageDisplayNo"));
		s.setServerId(integer(c, "serverId"));
		s.setPdfSelectionId(str(c, "pdfSelectionId"));
		return s;
	}

	private List<EpubSelectionItem> selections(Uri uri, String selection, String... args) {
		// An empty vararg becomes a null args array; results always come back ordered by
		// selectionId, oldest first.
		return rows(uri, null, selection, args.length == 0 ? null : args, "selectionId", SqliteStorageImpl::selection);
	}

	private List<EpubSelectionItem> selections(String selection, String... args) {
		return selections(EpubSelections.CONTENT_URI, selection, args);
	}

	/** New id of the stored selection, -1 if it was not stored. */
	private int insertSelection(EpubSelectionItem item) {
		// The new id is the last path segment of the returned URI, cast to int.
		Uri uri = resolver.insert(EpubSelections.CONTENT_URI, selectionValues(item));
		return uri == null ? -1 : (int) ContentUris.parseId(uri);
	}

	private int updateSelection(EpubSelectionItem item, String where, String... args) {
		return resolver.update(EpubSelections.CONTENT_URI, selectionValues(item), where, args);
	}

	private int deleteSelections(String where, String... args) {
		return resolver.delete(EpubSelections.CONTENT_URI, where, args);
	}

	/**
	 * A non-null bookId overrides each item's own book id; all inserts go in one batch, and a
	 * failure returns an empty array.
	 */
	private ContentProviderResult[] insertSelections(List<EpubSelectionItem> items, String bookId) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (EpubSelectionItem item : items) {
			ContentValues v = selectionValues(item);
			if (bookId != null)
				v.put("book_Id", bookId);
			operations.add(ContentProviderOperation.newInsert(EpubSelections.CONTENT_URI).withValues(v).build());
		}
		return batch(operations);
	}

	/** A synced selection is found by its local id, or else by its server id within its book. */
	private static String syncWhere(EpubSelectionItem item) {
		// syncWhere and syncArgs make the same choice: local id 7 gives "selectionId = ?" with
		// "7"; no local id, server id 55 and book "b1" give "serverId = ? AND book_Id = ?" with
		// "55", "b1".
		return item.getSelectionId() != null ? "selectionId = ?" : "serverId = ? AND book_Id = ?";
	}

	private static String[] syncArgs(EpubSelectionItem item) {
		return item.getSelectionId() != null ? args(String.valueOf(item.getSelectionId()))
				: args(String.valueOf(item.getServerId()), emptyIfNull(item.getBookId()));
	}

	@Override
	public int addEpubSelection(EpubSelectionItem item) {
		return insertSelection(item);
	}

	@Override
	public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> epubSelections) {
		return insertSelections(epubSelections, null);
	}

	@Override
	public int updateEpubSelection(EpubSelectionItem epubitem) {
		// Matches by local id only.
		return updateSelection(epubitem, "selectionId = ?", String.valueOf(epubitem.getSelectionId()));
	}

	@Override
	public int updateEpubSelections(List<EpubSelectionItem> epubSelections) {
		int count = 0;
		for (EpubSelectionItem item : epubSelections)
			count += updateEpubSelection(item);
		return count;
	}

	@Override
	public int updateEpubSelectionViaSync(List<EpubSelectionItem> epubSel) {
		int count = 0;
		for (EpubSelectionItem item : epubSel)
			count += updateSelection(item, syncWhere(item), syncArgs(item));
		return count;
	}

	@Override
	public int deleteEpubSelection(Integer selectionId) {
		return deleteSelections("selectionId = ?", String.valueOf(selectionId));
	}

	@Override
	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> epubSel) {
		int count = 0;
		// Same matching as the sync update; the result is the number of rows removed.
		for (EpubSelectionItem item : epubSel)
			count += deleteSelections(syncWhere(item), syncArgs(item));
		return count;
	}

	@Override
	public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId) {
		// The id URI picks the one row with that selectionId.
		return first(selections(EpubSelections.getEpubSelectionsIdUri(String.valueOf(selectionId)), null));
	}

	/** for_sync 0 finds the item by its local id, any other value by its server id. */
	@Override
	public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem epubItem, int for_sync) {
		if (for_sync == 0)
			return getEpubSelectionItemfromTable(epubItem.getSelectionId());
		// Matched on server id plus book id, so equal server ids in different books stay apart.
		return first(selections("serverId = ? AND book_Id = ?", String.valueOf(epubItem.getServerId()), emptyIfNull(epubItem.getBookId())));
	}

	@Override
	public EpubSelectionItem getEpubItemfromTableForSyncKalpana(EpubSelectionItem epubItem, int for_sync, String opf_Id) {
		EpubSelectionItem item = getEpubItemfromTableForSync(epubItem, for_sync);
		// The opf ids must match, with null and "" counted as equal; otherwise null is returned
		// even when the item exists.
		return item != null && emptyIfNull(opf_Id).equals(emptyIfNull(item.getOpfId())) ? item : null;
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId) {
		return selections(EpubSelections.getEpubBookIdUri(bookId), null);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId, int isSelectionType) {
		return selections(EpubSelections.getEpubBookIdSelectionTypeUri(bookId, isSelectionType), null);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId) {
		return getAllEpubSelectionsForBook(bookId, EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
		// Narrows the book's selections to notes and highlights by type.
		return selections(EpubSelections.getEpubBookIdUri(bookId), NOTES_AND_HIGHLIGHTS);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId, String opfId) {
		return selections(EpubSelections.getEpubBookIdOpfIdUri(bookId, opfId), NOTES_AND_HIGHLIGHTS);
	}

	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId, String opfId) {
		// Type 3 is the bookmark type in this class's list of selection types.
		return selections(EpubSelections.getEpubBookIdOpfIdUri(bookId, opfId), "selectionType = 3");
	}

	@Override
	public EpubSelectionItem isBookmarkExist(String bookId, String selectionRange, String bookOpfId, int selectionType) {
		// IFNULL lets a stored NULL range or opfId match a null or empty argument, since both
		// sides become "".
		return first(selections("book_Id = ? AND IFNULL(selectionRange, '') = ? AND IFNULL(opfId, '') = ? AND selectionType = ?",
				emptyIfNull(bookId), emptyIfNull(selectionRange), emptyIfNull(bookOpfId), String.valueOf(selectionType)));
	}

	/** Moves the book's bookmarks kept under tocOpfId to opfId. */
	@Override
	public int updateBookamrksBasedonTocOpfId(String bookId, String opfId, String tocOpfId) {
		ContentValues v = new ContentValues();
		v.put("opfId", opfId);
		// Only bookmarks (type 3) move; other selections under tocOpfId keep it.
		return resolver.update(EpubSelections.CONTENT_URI, v, "book_Id = ? AND opfId = ? AND selectionType = 3", args(emptyIfNull(bookId), emptyIfNull(tocOpfId)));
	}

	/** The book's last-read position, kept as a selection of type 0 (none). */
	@Override
	public EpubSelectionItem getLastReadSyncPage(String bookId) {
		return first(getAllEpubSelectionsForBook(bookId, EpubSelectionItem.SELECTION_TYPE_NONE));
	}

	@Override
	public int deletePdfSelection(Integer selectionId, String bookId) {
		// Both the id and the book must match.
		return deleteSelections("selectionId = ? AND book_Id = ?", String.valueOf(selectionId), emptyIfNull(bookId));
	}

	@Override
	public int updatePdfSelection(EpubSelectionItem pdfSelection) {
		return updateEpubSelection(pdfSelection);
	}

	@Override
	public int updatePdfSelections(List<EpubSelectionItem> pdfSelections) {
		return updateEpubSelections(pdfSelections);
	}

	@Override
	public EpubSelectionItem getPDFSelectionItemfromTable(long pdfSelectionId) {
		// The long id is turned into its decimal text to match the stored pdfSelectionId.
		return getItemPdfSelectionIdfromTable(String.valueOf(pdfSelectionId));
	}

	@Override
	public EpubSelectionItem getItemPdfSelectionIdfromTable(String pdfSelectionId) {
		// First match in selectionId order.
		return first(selections("pdfSelectionId = ?", pdfSelectionId));
	}

	@Override
	public ContentProviderResult[] addPdfSelectionsViaSync(List<EpubSelectionItem> pdfSelection, String bookId) {
		// The bookId argument replaces the book id of each item before insert.
		return insertSelections(pdfSelection, bookId);
	}

	@Override
	public ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> pdfNotes) {
		return insertSelections(pdfNotes, null);
	}

	@Override
	public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> pdfBookmarks) {
		return insertSelections(pdfBookmarks, null);
	}

	@Override
	public int addPdfNotesAnnotation(EpubSelectionItem pdfNotes) {
		return insertSelection(pdfNotes);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfNotesForBook(String bookID) {
		return getAllEpubSelectionsForBook(bookID, EpubSelectionItem.SELECTION_TYPE_NOTE);
	}

	/** The book's notes changed on the device since the last sync (updated 0). */
	@Override
	public List<EpubSelectionItem> getAllPdfNotesUpdate(String bookID) {
		return selections(EpubSelections.getEpubBookIdSelectionTypeUri(bookID, EpubSelectionItem.SELECTION_TYPE_NOTE), "updated = 0");
	}

	@Override
	public EpubSelectionItem getPdftronBookMark(String bookID, int selectionType) {
		// First of that type in selectionId order, i.e. the oldest one.
		return first(getAllEpubSelectionsForBook(bookID, selectionType));
	}

	@Override
	public EpubSelectionItem getPDFNotesSelectionIdFromTable(int notesId) {
		// The notes id is kept in selectionTagId.
		return first(selections("selectionTagId = ?", String.valueOf(notesId)));
	}

	@Override
	public int updatePDFNotesAnnotations(EpubSelectionItem pdfNotes, long notesId) {
		// Every row carrying that tag id takes all of pdfNotes' values.
		return updateSelection(pdfNotes, "selectionTagId = ?", String.valueOf(notesId));
	}

	@Override
	public int updatePDFNotesAndHighlights(EpubSelectionItem pdfSelection, long selectionId) {
		// Targets the given selectionId rather than the item's own.
		return updateSelection(pdfSelection, "selectionId = ?", String.valueOf(selectionId));
	}

	@Override
	public int addPdftronBookmark(EpubSelectionItem pdfBookmark) {
		return insertSelection(pdfBookmark);
	}

	@Override
	public int updatePdftronBookmark(EpubSelectionItem pdfSelection) {
		return updateEpubSelection(pdfSelection);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfBookmarks(String bookId) {
		return getAllEpubSelectionsForBook(bookId, EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
	}

	/** Bookmarks not deleted on the device (status 1). */
	@Override
	public List<EpubSelectionItem> getAllActivePdftronBookmarksForBook(String bookId) {
		return selections(EpubSelections.getEpubBookIdSelectionTypeUri(bookId, EpubSelectionItem.SELECTION_TYPE_BOOKMARK), "status = 1");
	}

	@Override
	public int deletePdftronBookmark(Integer pdfMark) {
		return deleteEpubSelection(pdfMark);
	}

	@Override
	public int deletePdftronAnnot(Integer selectionId) {
		return deleteEpubSelection(selectionId);
	}

	// ---- journals: BookshelfToJournal links an article to its issue, an issue to its volume or
	// journal, and a volume to its journal

	private String parentOf(String id) {
		// One link step: the item's productParentId, or null when it has no link row or a NULL
		// parent.
		Cursor c = helper().getReadableDatabase().rawQuery("SELECT productParentId FROM BookshelfToJournal WHERE _id = ?", args(id));
		String parent = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return parent;
	}

	/** The journal at the top of the item's links; null when the item has no parent. */
	private String journalOf(String id) {
		String parent = parentOf(id);
		if (parent == null)
			return null;
		for (int depth = 0; parent != null && depth < 8; depth++) {
			id = parent;
			parent = parentOf(id);
		}
		return id;
	}

	private List<ShelfItem> issues(String journalId, String condition, String... more) {
		// journalId is bound twice: once for issues linked straight to the journal, once for
		// issues linked under one of its volumes. Extra args follow, so a condition's placeholders
		// come after ISSUE's.
		String[] all = new String[2 + more.length];
		all[0] = journalId;
		all[1] = journalId;
		System.arraycopy(more, 0, all, 2, more.length);
		// Current issues come first, then back issues, each in rowid order.
		return shelfItems(Bookshelfs.CONTENT_URI, "_id IN (SELECT _id FROM BookshelfToJournal WHERE productParentId = ? OR productParentId IN "
				+ "(SELECT _id FROM BookshelfToJournal WHERE productParentId = ?)) AND " + ISSUE + condition, all,
				"CASE producttype WHEN 'CURRENT ISSUE' THEN 0 ELSE 1 END, rowid");
	}

	@Override
	public boolean isJournalBookSavedToBookshelfToJournal(String journalID) {
		// True when the id has a link row, whatever its parent.
		Cursor c = helper().getReadableDatabase().rawQuery("SELECT 1 FROM BookshelfToJournal WHERE _id = ?", args(journalID));
		boolean saved = c.moveToFirst();
		c.close();
		return saved;
	}

	@Override
	public boolean isJournalBookSaved(String journalID) {
		// True when the id has a shelf row.
		return getBookshelfItem(journalID) != null;
	}

	@Override
	public String getJournalIdFromArticleId(String articleId, Context context) {
		// Walks up the links from any linked id, not only articles.
		return journalOf(articleId);
	}

	@Override
	public ShelfItem getVolumeFromIssueId(String issueId) {
		// Only the direct parent: for an issue linked straight to its journal this gives the
		// journal.
		String parent = parentOf(issueId);
		return parent == null ? null : getBookshelfItem(parent);
	}

	@Override
	public CatalogItem getJournalFromIssueId(String issueId) {
		// The top of the issue's link chain, read as a shelf row; null when the issue has no
		// parent or the top has no shelf row.
		String journal = getJournalIdFromArticleId(issueId, context);
		return journal == null ? null : getBookshelfItem(journal);
	}

	@Override
	public List<ShelfItem> getIssuesBasedOnJournalId(String journalId, Context context) {
		return issues(journalId, "");
	}

	@Override
	public List<ShelfItem> getTypeOfIssuesBasedOnJournalId(String journalID, String typeName) {
		return issues(journalID, " AND producttype = ?", typeName);
	}

	/** The journal's issues of a product type ("BACK ISSUE") published in a year ("2019"). */
	public List<ShelfItem> getBackIssuesListWithYear(String journalId, String productType, String year) {
		// The year is the first four characters of the published date, so "2019-05-01" matches
		// "2019".
		return issues(journalId, " AND producttype = ? AND substr(published_date, 1, 4) = ?", productType, year);
	}

	/** Published dates of the journal's back issues, whose years group them. */
	public ArrayList<String> getBackIssueYear(String journalId) {
		// One date per back issue in issues() order, so a year repeats for each issue in it.
		ArrayList<String> dates = new ArrayList<String>();
		for (ShelfItem issue : getTypeOfIssuesBasedOnJournalId(journalId, "BACK ISSUE"))
			dates.add(issue.getPublishedDate());
		return dates;
	}

	/** An article's shelf row with its meta information (articleinfo). */
	public ShelfItem getArticleItem(String articleId) {
		// Meta keys keep the order_list order through the LinkedHashMap.
		ShelfItem article = getBookshelfItem(articleId);
		Cursor c = helper().getReadableDatabase().rawQuery("SELECT key, value FROM articleinfo WHERE _id = ? ORDER BY order_list", args(articleId));
		Map<String, String> meta = new LinkedHashMap<String, String>();
		while (c.moveToNext())
			meta.put(c.getString(0), c.getString(1));
		c.close();
		article.setExtraMetaInfos(meta);
		return article;
	}

	/** The journal, volume and issue an article is in, from the top; null unless all three are stored. */
	public ArrayList<ShelfItem> getJournalVolumeIssuename(String articleId) {
		ArrayList<ShelfItem> names = new ArrayList<ShelfItem>();
		// Each parent is put at the head of the list, so article → issue I → volume V → journal J
		// builds [J, V, I]; the walk stops at eight entries.
		for (String id = parentOf(articleId); id != null && names.size() < 8; id = parentOf(id))
			names.add(0, getBookshelfItem(id));
		// An issue linked straight to its journal yields two entries, so that case returns null,
		// as does any link with no shelf row.
		return names.size() < 3 || names.contains(null) ? null : names;
	}

	@Override
	public List<ShelfItem> getArticlesBasedOnIssueId(String issueId, Context context) {
		// Only items linked straight to the issue, in rowid order.
		return shelfItems(Bookshelfs.CONTENT_URI, "_id IN (SELECT _id FROM BookshelfToJournal WHERE productParentId = ?)", args(issueId), "rowid");
	}

	@Override
	public List<ShelfItem> getFavoriteArticle(String parentId) {
		// Shelf rows of the ids listed in articlefavourite under that parent, in provider order.
		return shelfItems(Bookshelfs.CONTENT_URI, "_id IN (SELECT _id FROM articlefavourite WHERE _parent_id = ?)", args(parentId), null);
	}
}
