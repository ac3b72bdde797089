/*
 * Exposes one SQLite database as a content provider by mapping content URIs onto tables for
 * settings, ebooks, bookshelf, categories, catalog extras, image shelf, quiz details, IpefToBook
 * and epub selections. The static block builds one shared UriMatcher and one projection map per
 * table. Each of query, insert, update and delete first turns the URI into a match code through
 * findURIIndex and then picks a table from that code. Only query turns path segments into escaped
 * WHERE terms, a LIMIT, or a grouping and ordering for SQLiteQueryBuilder. All four get the
 * database from the helper built in onCreate; insert and update notify the content resolver, and
 * query registers its cursor for those notifications.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AppnameProvider extends ContentProvider {

    // Helper class to inialize and create DB.
    private SQLLiteHelper helper;

    /**
     * Every URI registered below starts with this authority; a URI with any other authority gets
     * no match and is rejected by findURIIndex.
     */
    private final static String AUTHORITY = "com.lexisnexis.lexread.android.bsa";

    /**
     * Match codes returned by uriMatcher. Each is at least 1, which findURIIndex relies on to tell
     * a match from UriMatcher.NO_MATCH (-1). The numbers are only labels and need not be
     * consecutive, but a new path needs a code that no other path uses unless it should share that
     * path's branch.
     */
    private final static int MATCH_INDEX_SETTINGS = 1;
    private final static int MATCH_INDEX_SETTINGS_KEY = 2;
    private final static int MATCH_INDEX_EBOOKS = 3;
    private final static int MATCH_INDEX_EBOOKS_ID = 5;
    private final static int MATCH_INDEX_BOOKSHELFS = 6;
    private final static int MATCH_INDEX_BOOKSHELFS_ID = 7;
    private final static int MATCH_INDEX_CATEGORIES = 8;
    private final static int MATCH_INDEX_CATEGORIES_ID = 9;
    private final static int MATCH_INDEX_EXTRAS = 10;
    private final static int MATCH_INDEX_EXTRAS_ID = 11;
    private final static int MATCH_INDEX_IMAGE_SHELF = 12;
    private final static int MATCH_INDEX_IMAGE_SHELF_BOOK_ID = 13;
    private final static int MATCH_INDEX_IMAGE_SHELF_CHAPTER_ID = 14;
    private final static int MATCH_INDEX_IMAGE_SHELF_IMAGE_ID = 15;
    private final static int MATCH_INDEX_QUIZ_CONTENT = 16;
    private final static int MATCH_INDEX_QUIZ_CONTENT_BOOK_ID = 17;
    private final static int MATCH_INDEX_IPEF_TO_BOOK=18;
    private final static int MATCH_INDEX_EPUB_SELECTIONS = 21;
    private final static int MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID = 22;
    private final static int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID = 23;
    private final static int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE = 24;
    private final static int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID = 37;

    /**
     * Suffix that adds one wildcard path segment; in UriMatcher a * matches the text of any single
     * segment.
     */
    private final static String ANY_STRING = "/*";

    /**
     * Accepts a row count or an offset,count pair with optional spaces, e.g. "10" or " 10 , 20 ";
     * matches() needs the whole string to fit, so "10;x" fails.
     */
    private static final Pattern LIMIT_PATTERN = Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");

    private final static String BOOK_ID_MATCH = "/bookId" + ANY_STRING;
    private final static String EPUB_SELECTION_SELECTION_ID_MATCH = "/selectionId" + ANY_STRING;
    private final static String EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH = "/bookId" + ANY_STRING + "/opfId" + ANY_STRING;
    private final static String EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH = "/bookId" + ANY_STRING + "/selectionType" + ANY_STRING;

    /**
     * Built once in the static block and only read afterwards, so every provider instance shares
     * it.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Each map sends a column name to itself. query installs one only when the caller passes a
     * null projection, and the builder then selects exactly the map's columns.
     */
    private static final Map<String, String> settingsProjection;
    private static final Map<String, String> ebooksProjection;
    private static final Map<String, String> bookshelfProjection;
    private static final Map<String, String> categoriesProjection;
    private static final Map<String, String> extrasprojection;
    private static final Map<String, String> imageshelfprojection;
    private static final Map<String, String> quizdetailprojection;
    private static final Map<String, String> ipeftobookprojection;
    private static final Map<String, String> epubSelectionsProjection;
    static {
        // The root answers NO_MATCH, so any URI not registered below yields -1.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "settings", MATCH_INDEX_SETTINGS);
        uriMatcher.addURI(AUTHORITY, "settings/*", MATCH_INDEX_SETTINGS_KEY);
        uriMatcher.addURI(AUTHORITY, "ebooks", MATCH_INDEX_EBOOKS);
        uriMatcher.addURI(AUTHORITY, "ebooks/*", MATCH_INDEX_EBOOKS_ID);
        uriMatcher.addURI(AUTHORITY, "bookshelf", MATCH_INDEX_BOOKSHELFS);
        uriMatcher.addURI(AUTHORITY, "bookshelf/*", MATCH_INDEX_BOOKSHELFS_ID);
        uriMatcher.addURI(AUTHORITY, "categories", MATCH_INDEX_CATEGORIES);
        uriMatcher.addURI(AUTHORITY, "categories/*", MATCH_INDEX_CATEGORIES_ID);

        uriMatcher.addURI(AUTHORITY, "catalogs_extras", MATCH_INDEX_EXTRAS);
        uriMatcher.addURI(AUTHORITY, "catalogs_extras/*", MATCH_INDEX_EXTRAS_ID);

        uriMatcher.addURI(AUTHORITY, "imageshelf", MATCH_INDEX_IMAGE_SHELF);
        uriMatcher.addURI(AUTHORITY, "IpefToBook", MATCH_INDEX_IPEF_TO_BOOK);
        // The one-segment and two-segment imageshelf forms share one code, and query tells them
        // apart by the prefix text in segment 1 (image, book or description).
        uriMatcher.addURI(AUTHORITY, "imageshelf/*", MATCH_INDEX_IMAGE_SHELF_BOOK_ID);
        uriMatcher.addURI(AUTHORITY, "imageshelf/*/*", MATCH_INDEX_IMAGE_SHELF_BOOK_ID);

        uriMatcher.addURI(AUTHORITY, "quizdetail", MATCH_INDEX_QUIZ_CONTENT);
        uriMatcher.addURI(AUTHORITY, "quizdetail/*", MATCH_INDEX_QUIZ_CONTENT_BOOK_ID);

        uriMatcher.addURI(AUTHORITY, "epubSelections", MATCH_INDEX_EPUB_SELECTIONS);
        uriMatcher.addURI(AUTHORITY, "epubSelections" + EPUB_SELECTION_SELECTION_ID_MATCH, MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID);
        uriMatcher.addURI(AUTHORITY, "epubSelections" + BOOK_ID_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID);
        uriMatcher.addURI(AUTHORITY, "epubSelections" + EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE);
        uriMatcher.addURI(AUTHORITY, "epubSelections" + EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID);

        ebooksProjection = new HashMap<String, String>();
        ebooksProjection.put("_id", "_id");
        ebooksProjection.put("name", "name");
        ebooksProjection.put("is_new", "is_new");
        ebooksProjection.put("description", "description");
        ebooksProjection.put("short_title", "short_title");
        ebooksProjection.put("format", "format");
        ebooksProjection.put("rating", "rating");
        ebooksProjection.put("published_date", "published_date");
        ebooksProjection.put("categories", "categories");
        ebooksProjection.put("thumb_image_url", "thumb_image_url");
        ebooksProjection.put("medium_image_url", "medium_image_url");
        ebooksProjection.put("product_url", "product_url");
        ebooksProjection.put("thumb_image_uri", "thumb_image_uri");
        ebooksProjection.put("medium_image_uri", "medium_image_uri");
        ebooksProjection.put("android_market_id", "android_market_id");
        ebooksProjection.put("download_status", "download_status");
        ebooksProjection.put("download_percentage", "download_percentage");
        ebooksProjection.put("downloaded_file_location", "downloaded_file_location");
        ebooksProjection.put("extras", "extras");
        ebooksProjection.put("producttype", "producttype");
        ebooksProjection.put("added_date", "added_date");
        ebooksProjection.put("itemtype", "itemtype");
        ebooksProjection.put("subscribed", "subscribed");

        bookshelfProjection = new HashMap<String, String>();
        // The bookshelf map starts as a copy of the ebooks map, so a column added to
        // ebooksProjection also shows up in default bookshelf results unless it is removed here.
        bookshelfProjection.putAll(ebooksProjection);
        // product_url is dropped, so a bookshelf query with a null projection does not ask for
        // that column.
        bookshelfProjection.remove("product_url");
        bookshelfProjection.put("user_id", "user_id");
        bookshelfProjection.put("download_date", "download_date");
        bookshelfProjection.put("subscription_start_date", "subscription_start_date");
        bookshelfProjection.put("subscription_end_date", "subscription_end_date");
        bookshelfProjection.put("read_count", "read_count");
        bookshelfProjection.put("read_status", "read_status");
        bookshelfProjection.put("last_read_page", "last_read_page");
        bookshelfProjection.put("last_read_date", "last_read_date");
        bookshelfProjection.put("user_rating", "user_rating");
        bookshelfProjection.put("version", "version");
        // Keys such as is_new, subscribed, itemtype, producttype and extras were already copied
        // from ebooksProjection; putting them again maps them to the same name, so these lines
        // leave the map unchanged.
        bookshelfProjection.put("is_new", "is_new");
        bookshelfProjection.put("account_Id", "account_Id");
        bookshelfProjection.put("fileSize", "fileSize");
        bookshelfProjection.put("author", "author");
        bookshelfProjection.put("lastReadPercent", "lastReadPercent");
        bookshelfProjection.put("siteId", "siteId");
        bookshelfProjection.put("institutionID", "institutionID");
        bookshelfProjection.put("uniqueKey", "uniqueKey");
        bookshelfProjection.put("entitlementUrl", "entitlementUrl");
        bookshelfProjection.put("serverUrl", "serverUrl");
        bookshelfProjection.put("encKey", "encKey");
        bookshelfProjection.put("bookType", "bookType");
        bookshelfProjection.put("subscribed", "subscribed");
        bookshelfProjection.put("itemtype", "itemtype");
        bookshelfProjection.put("producttype", "producttype");
        bookshelfProjection.put("extras", "extras");

        settingsProjection = new HashMap<String, String>();
        settingsProjection.put("_id", "_id");
        settingsProjection.put("key", "key");
        settingsProjection.put("value", "value");

        categoriesProjection = new HashMap<String, String>();
        categoriesProjection.put("_id", "_id");
        categoriesProjection.put("catogery_name", "catogery_name");
        categoriesProjection.put("catogery_level", "catogery_level");
        categoriesProjection.put("parent_id", "parent_id");

        extrasprojection = new HashMap<String, String>();
        // The extras and quiz maps carry no _id column, so default-projection reads of those two
        // tables return no _id.
        extrasprojection.put("book_id", "book_id");
        extrasprojection.put("key", "key");
        extrasprojection.put("value", "value");


        imageshelfprojection = new HashMap<String, String>();
        imageshelfprojection.put("book_id", "book_id");
        imageshelfprojection.put("chap_id", "chap_id");
        imageshelfprojection.put("desecription", "desecription");
        imageshelfprojection.put("_id", "_id");
        imageshelfprojection.put("image_id", "image_id");
        imageshelfprojection.put("image_uri", "image_uri");
        imageshelfprojection.put("thump_image_upath", "thump_image_upath");
        imageshelfprojection.put("last_updated", "last_updated");
        imageshelfprojection.put("title", "title");
        imageshelfprojection.put("media_type", "media_type");
        imageshelfprojection.put("download_status", "download_status");

        quizdetailprojection = new HashMap<String, String>();
        quizdetailprojection.put("book_id", "book_id");
        quizdetailprojection.put("quiz_id", "quiz_id");
        quizdetailprojection.put("perScore", "perScore");
        quizdetailprojection.put("savedAns", "savedAns");
        quizdetailprojection.put("score", "score");
        quizdetailprojection.put("timeStamp", "timeStamp");
        quizdetailprojection.put("ques_order", "ques_order");

        epubSelectionsProjection = new HashMap<String, String>();
        epubSelectionsProjection.put("selectionId", "selectionId");
        epubSelectionsProjection.put("book_Id", "book_Id");
        epubSelectionsProjection.put("selectionRange", "selectionRange");
        epubSelectionsProjection.put("selectionDisplayText", "selectionDisplayText");
        epubSelectionsProjection.put("selectionColor", "selectionColor");
        epubSelectionsProjection.put("selectionNotes", "selectionNotes");
        epubSelectionsProjection.put("selectionMediaPath", "selectionMediaPath");
        epubSelectionsProjection.put("selectionDisplayTitle", "selectionDisplayTitle");
        epubSelectionsProjection.put("selectionCreationDate", "selectionCreationDate");
        epubSelectionsProjection.put("selectionType", "selectionType");
        epubSelectionsProjection.put("selectionTagId", "selectionTagId");
        epubSelectionsProjection.put("opfId", "opfId");
        epubSelectionsProjection.put("spineIndex", "spineIndex");
        epubSelectionsProjection.put("page", "page");
        epubSelectionsProjection.put("pageTag", "pageTag");
        epubSelectionsProjection.put("status", "status");
        epubSelectionsProjection.put("updated", "updated");
        epubSelectionsProjection.put("pageDisplayNo", "pageDisplayNo");
        epubSelectionsProjection.put("serverId", "serverId");
        epubSelectionsProjection.put("pdfSelectionId", "pdfSelectionId");

        ipeftobookprojection = new HashMap<String, String>();
        ipeftobookprojection.put("book_id", "book_id");
        ipeftobookprojection.put("preentitlementfileURL", "preentitlementfileURL");
        ipeftobookprojection.put("siteCode", "siteCode");
        ipeftobookprojection.put("_id", "_id");


    }

    /**
     * Returns the limit text unchanged when it fits LIMIT_PATTERN and throws
     * IllegalArgumentException otherwise, so the LIMIT handed to the query builder holds only
     * digits, an optional comma and spaces. It is only called with text taken from a URI segment,
     * never with null.
     */
    private static String checkLimit(String limit) {
        if (!LIMIT_PATTERN.matcher(limit).matches()) {
            throw new IllegalArgumentException("Invalid limit: " + limit);
        }
        return limit;
    }

    /**
     * Returns the match code for uri and throws IllegalArgumentException when nothing matches.
     * Every registered code is at least 1, so a result below 1 can only be NO_MATCH. Callers
     * switch on the result, so a code that reaches their default branch belongs to a registered
     * URI that the caller does not handle.
     */
    private int findURIIndex(Uri uri) {
        int matchIndex = uriMatcher.match(uri);

        if(uriMatcher.match(uri) < 1){
            throw new IllegalArgumentException("Unknown URI: "+uri);
        }
        return matchIndex;
    }


    /**
     * Deletes rows from the table behind a collection URI using the caller's selection and returns
     * the count that db.delete reports; a null selection removes every row. ID and key URIs such
     * as ebooks/5 pass findURIIndex but reach default and throw. No change notification is sent
     * here, so cursors registered by query get no signal for deletions.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String tableName = null;
        switch (findURIIndex(uri)) {
            case MATCH_INDEX_SETTINGS: {// We delete/create only
                                        // asingle
                                        // table at a time.
                tableName = "settings";
                break;
            }
            case MATCH_INDEX_EBOOKS: {
                tableName = "ebooks";
                break;
            }
            case MATCH_INDEX_BOOKSHELFS: {
                tableName = "bookshelf";
                break;
            }
            case MATCH_INDEX_CATEGORIES: {
                tableName = "categories";
                break;
            }
            case MATCH_INDEX_EXTRAS: {
                tableName = "catalogs_extras";
                break;
            }
            case MATCH_INDEX_IMAGE_SHELF: {
                tableName = "imageshelf";
                break;
            }
            case MATCH_INDEX_QUIZ_CONTENT: {
                tableName = "quizdetail";
                break;
            }
            case MATCH_INDEX_EPUB_SELECTIONS: {
                tableName = "epubSelections";
                break;
            }
            case MATCH_INDEX_IPEF_TO_BOOK: {
                tableName = "IpefToBook";
                break;
            }
            default: {
                    throw new IllegalArgumentException("[Delete]Unknown URI: " + uri);
                }
        }
        int count = db.delete(tableName, selection, selectionArgs);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Holds the row ID from insert, not a row count; SQLiteDatabase.insert returns -1 on
        // failure, so the > 0 tests below separate success from failure.
        long count = 0;
        switch (findURIIndex(uri)) {
            case MATCH_INDEX_SETTINGS: {
                count = db.insert("settings", null, values);
                if (count > 0) {
                    Uri newUri = Settings.CONTENT_URI;
                    // For example, row ID 42 gives CONTENT_URI plus "/42", and that same URI is
                    // passed to notifyChange and returned.
                    newUri = ContentUris.withAppendedId(newUri, count);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            }
            case MATCH_INDEX_EBOOKS: {
                // Only the ebooks and epubSelections inserts catch exceptions, printing the stack
                // trace and returning null; an exception thrown in any other branch reaches the
                // caller.
                try {
                    count = db.insert("ebooks", null, values);
                    if (count > 0) {
                        Uri newUri = Catalogs.CONTENT_URI;
                        newUri = ContentUris.withAppendedId(newUri, count);
                        getContext().getContentResolver().notifyChange(newUri, null);
                        return newUri;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                break;
            }

            case MATCH_INDEX_BOOKSHELFS: {
                count = db.insert("bookshelf", null, values);
                if (count > 0) {
                    Uri newUri = Bookshelfs.CONTENT_URI;
                    newUri = ContentUris.withAppendedId(newUri, count);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            }
            case MATCH_INDEX_CATEGORIES: {
                count = db.insert("categories", null, values);
                if (count > 0) {
                    Uri newUri = Categories.CONTENT_URI;
                    newUri = ContentUris.withAppendedId(newUri, count);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            }
            case MATCH_INDEX_EXTRAS: {
                count = db.insert("catalogs_extras", null, values);
                if (count > 0) {
                    Uri newUri = AdditionalInfos.CONTENT_URI;
                    newUri = ContentUris.withAppendedId(newUri, count);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            }

            case MATCH_INDEX_IMAGE_SHELF: {
                // CONFLICT_REPLACE makes a row that clashes with an existing one on a unique or
                // primary key replace that row instead of failing. quizdetail and IpefToBook below
                // use the same rule.
                count = db.insertWithOnConflict("imageshelf", null, values,SQLiteDatabase.CONFLICT_REPLACE);
                if (count > 0) {
                    Uri newUri = ImageShelf.CONTENT_URI;
                    newUri = ContentUris.withAppendedId(newUri, count);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            }

            case MATCH_INDEX_QUIZ_CONTENT: {
                count = db.insertWithOnConflict("quizdetail", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (count > 0) {
                    Uri newUri = QuizDetail.CONTENT_URI;
                    newUri = ContentUris.withAppendedId(newUri, count);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            }

            case MATCH_INDEX_IPEF_TO_BOOK: {
                count = db.insertWithOnConflict("IpefToBook", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (count > 0) {
                    Uri newUri = IpefToBook.CONTENT_URI;
                    newUri = ContentUris.withAppendedId(newUri, count);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            }

            case MATCH_INDEX_EPUB_SELECTIONS: {
                try {
                    count = db.insert("epubSelections", null, values);
                    if (count > 0) {
                        Uri newUri = EpubSelections.CONTENT_URI;
                        newUri = ContentUris.withAppendedId(newUri, count);
                        getContext().getContentResolver().notifyChange(newUri, null);
                        return newUri;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                break;
            }
        }
        // Unsupported URI or nothing inserted.
        return null;

    }

    @Override
    public boolean onCreate() {
        helper = new SQLLiteHelper(getContext());
        return false;
    }

    /**
     * Builds a SQLiteQueryBuilder from the match code: each case picks the table, installs the
     * default projection map when projection is null, and adds WHERE terms from path segments. The
     * builder ANDs those terms with the caller's selection, and sortOrder is used unless a case
     * overrides it. The switch has a case for every code registered in the static block.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {


        // The URI is only turned into a string when debug logging is on.
        if (Logger.isDebugLevel()) {
            String uriString = uri.toString();
            Logger.debug(AppnameProvider.class, "query() - uri=" + uriString);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // limit, groupby and orderby start as no limit, no grouping and the caller's sortOrder;
        // only the ebooks and bookshelf limit forms and the imageshelf book form change them.
        String limit = null;
        String groupby = null;
        String orderby = sortOrder;
        switch (findURIIndex(uri)) {
            case MATCH_INDEX_SETTINGS: {
                qb.setTables("settings");
                // With a null projection the map decides the columns; with a caller projection no
                // map is set, and the column names go to SQL as given.
                if (projection == null)
                    qb.setProjectionMap(settingsProjection);
                break;
            }

            case MATCH_INDEX_SETTINGS_KEY: {
                qb.setTables("settings");
                // Unlike the other cases, this one sets the map even when the caller passes a
                // projection.
                qb.setProjectionMap(settingsProjection);
                qb.appendWhere("key = ");
                // Segment 1 is the key, and appendWhereEscapeString quotes it, so settings/theme
                // adds key = 'theme'.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            }

            case MATCH_INDEX_EPUB_SELECTIONS: {
                qb.setTables("epubSelections");
                if (projection == null)
                    qb.setProjectionMap(epubSelectionsProjection);
                break;
            }

            case MATCH_INDEX_EBOOKS: {
                qb.setTables("ebooks");
                if (projection == null)
                    qb.setProjectionMap(ebooksProjection);
                break;
            }

            case MATCH_INDEX_EBOOKS_ID:
                qb.setTables("ebooks");
                if (projection == null)
                    qb.setProjectionMap(ebooksProjection);
                // Segment 1 is either a row ID or a limit marker. ebooks/limit10 becomes "10" and
                // sets LIMIT 10, ebooks/limit5,20 gives LIMIT 5,20, and ebooks/limitx throws from
                // checkLimit. replace removes every occurrence of limit, not only a leading one.
                // Any other text, e.g. ebooks/7, filters on _id = '7' instead.
                String ebookId = uri.getPathSegments().get(1);
                if (ebookId.contains("limit")) {
                    ebookId = ebookId.replace("limit", "");
                    limit = checkLimit(ebookId);
                } else {
                    qb.appendWhere("_id = ");
                    qb.appendWhereEscapeString(ebookId);
                }
                break;

            case MATCH_INDEX_BOOKSHELFS: {
                qb.setTables("bookshelf");
                if (projection == null)
                    qb.setProjectionMap(bookshelfProjection);
                break;
            }

            case MATCH_INDEX_BOOKSHELFS_ID:
                qb.setTables("bookshelf");
                if (projection == null)
                    qb.setProjectionMap(bookshelfProjection);
                // Same rule as the ebooks ID form: a segment containing limit sets the LIMIT, and
                // anything else filters on _id.
                String bookId = uri.getPathSegments().get(1);
                if (bookId.contains("limit")) {
                    bookId = bookId.replace("limit", "");
                    limit = checkLimit(bookId);
                } else {
                    qb.appendWhere("_id = ");
                    qb.appendWhereEscapeString(bookId);
                }
                break;

            case MATCH_INDEX_CATEGORIES: {
                qb.setTables("categories");
                if (projection == null)
                    qb.setProjectionMap(categoriesProjection);
                break;
            }

            case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE: {
                qb.setTables("epubSelections");
                if (projection == null)
                    qb.setProjectionMap(epubSelectionsProjection);
                // For epubSelections/bookId/12/selectionType/note, segment 2 is 12 and segment 4
                // is note, which gives book_Id = '12' AND selectionType = 'note'.
                String mbookId = uri.getPathSegments().get(2);
                String selectionType = uri.getPathSegments().get(4);
                qb.appendWhere("book_Id = ");
                qb.appendWhereEscapeString(mbookId);
                qb.appendWhere(" AND selectionType = ");
                qb.appendWhereEscapeString(selectionType);
                break;
            }

            case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID: {
                qb.setTables("epubSelections");
                if (projection == null)
                    qb.setProjectionMap(epubSelectionsProjection);

                // Same layout with opfId as the second value in segment 4; segment 3 holds the
                // literal opfId.
                String mbookId = uri.getPathSegments().get(2);
                String opfId = uri.getPathSegments().get(4);
                qb.appendWhere("book_Id = ");
                qb.appendWhereEscapeString(mbookId);
                qb.appendWhere(" AND opfId = ");
                qb.appendWhereEscapeString(opfId);
                break;
            }

            case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID: {
                qb.setTables("epubSelections");
                if (projection == null)
                    qb.setProjectionMap(epubSelectionsProjection);
                // Segment 1 holds the literal bookId, so the value sits at segment 2.
                String mbookId = uri.getPathSegments().get(2);
                qb.appendWhere("book_Id = ");
                qb.appendWhereEscapeString(mbookId);
                break;
            }

            case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID: {
                qb.setTables("epubSelections");
                if (projection == null)
                    qb.setProjectionMap(epubSelectionsProjection);
                // Selects by the ID in segment 2, as in epubSelections/selectionId/abc giving
                // selectionId = 'abc'.
                String selectionId = uri.getPathSegments().get(2);
                qb.appendWhere("selectionId = ");
                qb.appendWhereEscapeString(selectionId);
                break;
            }

            case MATCH_INDEX_IPEF_TO_BOOK: {
                qb.setTables("IpefToBook");
                if (projection == null)
                    qb.setProjectionMap(ipeftobookprojection);
                break;
            }

            case MATCH_INDEX_CATEGORIES_ID:
                qb.setTables("categories");
                if (projection == null)
                    qb.setProjectionMap(categoriesProjection);
                // Unlike the ebooks and bookshelf ID forms, categories/<id> has no limit marker,
                // and the segment always filters on _id.
                qb.appendWhere("_id = ");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            case MATCH_INDEX_EXTRAS: {
                qb.setTables("catalogs_extras");
                if (projection == null)
                    qb.setProjectionMap(extrasprojection);
                break;
            }
            case MATCH_INDEX_EXTRAS_ID: {
                qb.setTables("catalogs_extras");
                if (projection == null)
                    qb.setProjectionMap(extrasprojection);
                // The segment is compared with book_id, so catalogs_extras/7 returns all extras
                // rows whose book_id is '7', not one row by its own ID.
                qb.appendWhere("book_id = ");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            }
            case MATCH_INDEX_IMAGE_SHELF: {
                qb.setTables("imageshelf");
                if (projection == null)
                {
                    qb.setProjectionMap(imageshelfprojection);
                    Log.i("Config File Download", "from AppnameProvider without ID has been called");
                }                break;
            }

            case MATCH_INDEX_IMAGE_SHELF_BOOK_ID: {
                qb.setTables("imageshelf");
                if (projection == null)
                    qb.setProjectionMap(imageshelfprojection);
                // The first segment carries a prefix ("image", "book" or "description") selecting the filter.
                String imageKey = uri.getPathSegments().get(1);
                Log.i("Config File Download", "from AppnameProvider before replacement:-book_id = '"
                        + uri.getPathSegments().size() + "'");
                // The image prefix is tested first. For imageshelf/image3/12 the prefix is
                // stripped to get chapter 3, and segment 2 gives the book, so the filter is
                // book_id = '12' AND chap_id = '3'. This form needs the second segment, because
                // get(2) fails on imageshelf/image3 alone.
                if (imageKey.contains("image")) {
                    Log.i("Config File Download", "from AppnameProvider from:-book_id = '"
                            + uri.getPathSegments().size() + "'" + uri.getPath());
                    imageKey = imageKey.replace("image", "");
                    qb.appendWhere("book_id = ");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                    qb.appendWhere(" AND ");
                    qb.appendWhere("chap_id = ");
                    qb.appendWhereEscapeString(imageKey);
                    Log.i("Config File Download", "from AppnameProvider inside chapter");
                    Log.i("Config File Download", "from AppnameProviderchap_id = '"
                            + uri.getPathSegments().get(2) + "'");
                } else if (imageKey.contains("book")) {
                    // imageshelf/book12 selects book_id = '12', returns one row per chap_id
                    // through GROUP BY, and replaces any caller sortOrder with _id asc.
                    imageKey = imageKey.replace("book", "");
                    qb.appendWhere("book_id = ");
                    qb.appendWhereEscapeString(imageKey);
                    orderby = "_id asc";
                    groupby = "chap_id";
                } else if (imageKey.contains("description")) {
                    // imageshelf/description12/5 selects book_id = '12' AND image_id = '5'. A
                    // segment with none of the three prefixes adds no WHERE term, so only the
                    // caller's selection filters the rows.
                    imageKey = imageKey.replace("description", "");
                    qb.appendWhere("book_id = ");
                    qb.appendWhereEscapeString(imageKey);
                    qb.appendWhere(" AND ");
                    qb.appendWhere("image_id = ");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                }
                Log.i("Config File Download", "from AppnameProvider after replacementbook_id = '" + imageKey + "'");
                break;
            }

            case MATCH_INDEX_QUIZ_CONTENT_BOOK_ID:
                qb.setTables("quizdetail");
                if (projection == null)
                {
                    qb.setProjectionMap(quizdetailprojection);
                    Log.i("Config File Download", "from AppnameProvider without ID has been called");
                }
                // The segment is compared with timeStamp, so quizdetail/x returns the rows whose
                // timeStamp equals x.
                qb.appendWhere("timeStamp = ");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            case MATCH_INDEX_QUIZ_CONTENT:
                qb.setTables("quizdetail");
                if (projection == null)
                {
                    qb.setProjectionMap(quizdetailprojection);
                    Log.i("Config File Download", "from AppnameProvider without ID has been called");
                }
                break;

        }

        // The having argument is always null; groupby is set only by the imageshelf book form, and
        // limit only by the limit markers.
        Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, groupby, null,
                orderby, limit);
        // Ties the cursor to the request URI so that notifyChange calls from insert and update can
        // signal its observers that the data changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int matchIndex = findURIIndex(uri);
        String tableName = null;
        switch (matchIndex) {
            case MATCH_INDEX_SETTINGS: {
                tableName = "settings";
                break;
            }

            // Both epubSelections cases return from inside the switch, so they skip the
            // notifyChange after it. With CONFLICT_REPLACE, an update that would break a unique
            // constraint removes the clashing existing row instead of failing.
            case MATCH_INDEX_EPUB_SELECTIONS : {
                return db.updateWithOnConflict("epubSelections", values, selection, selectionArgs,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }

            // The selection ID in the path is not read; only the caller's selection and
            // selectionArgs choose the rows.
            case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID : {
                return db.updateWithOnConflict("epubSelections", values, selection, selectionArgs,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }

            case MATCH_INDEX_EBOOKS:
                tableName = "ebooks";
                break;
            case MATCH_INDEX_BOOKSHELFS:
                tableName = "bookshelf";
                break;

            case MATCH_INDEX_CATEGORIES :{
                tableName = "categories";
                break;
            }
            case MATCH_INDEX_EXTRAS :{
                tableName = "catalogs_extras";
                break;
            }
            case MATCH_INDEX_IMAGE_SHELF :{
                tableName = "imageshelf";
                break;
            }

            case MATCH_INDEX_QUIZ_CONTENT: {
                tableName = "quizdetail";
                break;
            }

            case MATCH_INDEX_IPEF_TO_BOOK: {
                tableName = "IpefToBook";
                break;
            }
            default:
                throw new IllegalArgumentException("[Update]Unknown URI: " + uri);
        }
        // notifyChange fires on uri even when count is 0.
        int count = db.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
