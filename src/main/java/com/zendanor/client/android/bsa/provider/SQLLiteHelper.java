/*
 * Owns the app's SQLite database: it builds every table and trigger when the file is first
 * created, alters the schema and moves files and bookmarks on upgrade, and serves reads and writes
 * for the bookshelf, image shelf, quiz and advanced e-book navigation tables. The schema text
 * comes from private builder methods, whose output onCreate, onUpgrade and createAdvanceEPubTable
 * pass to execSQL. Navigation and media queries are scoped by the bookId field, and only the
 * two-argument constructor sets it, so a helper from getInstance has no book. getBookContent
 * drives getParentChapter and getChildChapter, and each row they read fans out into further media
 * point and media path queries. Quiz rows go through the ContentResolver and a batch, not direct
 * SQL. Many other methods close the shared database handle when done, so the next call reopens it.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.model.Quizdata;
import com.zendanor.epub.nav.vo.advancetoc.AdvContent;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavLabel;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.AdvText;
import com.zendanor.epub.nav.vo.advancetoc.Description;
import com.zendanor.epub.nav.vo.advancetoc.MediaMap;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPathCaption;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * SQLLiteHelper creates the SQLite DB (lexisnexis.sqlite), upgrades the existing DB
 * to the new schema and runs queries on its tables.
 */

public class SQLLiteHelper extends SQLiteOpenHelper {
	/*
	 * 3rd Version of bookshelf DB
	 */
    private static final int DB_VERSION = 3;
    /**
     * Name handed to SQLiteOpenHelper; the file sits in the app's database directory and is opened
     * lazily by the first getReadableDatabase or getWritableDatabase call.
     */
    public static final String DATABASE_NAME = "lexisnexis.sqlite";
    /**
     * Kept for the later ContentResolver, external files directory and database path lookups.
     */
    Context context;
    /**
     * Root chapters from the last getBookContent call; only the two-argument constructor starts it
     * as an empty list, otherwise it is null until getBookContent runs.
     */
    private ArrayList<AdvNavPoint> parentNavPointList;
    /**
     * Maps each root chapter to its children. getBookContent replaces it only when root chapters
     * were found; otherwise it keeps its previous value, which is an empty map after the
     * two-argument constructor and null after the one-argument one.
     */
    private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childNavPointMap;

    /**
     * Static, so the handle cached by getDB is shared by every instance of this helper; getDB
     * replaces it when it finds it closed.
     */
    private static SQLiteDatabase sqLiteDatabase;
    private ArrayList<MediaPoint> mediaPointList;
    /**
     * Book that scopes the advanced rendering queries and insert; only the two-argument
     * constructor sets it. When it is null, String.valueOf in the queries binds the four-letter
     * text null, so they match only rows whose bookId holds that text.
     */
    private String bookId;
    /**
     * Singleton built by getInstance through the one-argument constructor, so it carries no
     * bookId.
     */
    private static SQLLiteHelper mInstance;
    /**
     * Used for the quiz query and batch, which go through a content provider rather than this
     * helper's database handle.
     */
    private ContentResolver contentReso;
    /**
     * Receives the flags that resetCatalogsAnchor, resetBookShelfAnchor and onUpgrade set during
     * an upgrade.
     */
    private GoogleVersionPreferences mGooglePreferences;

    /**
     * Used by getInstance. bookId and both navigation fields stay null, so any per-book navigation
     * query made through this instance is scoped by a null bookId.
     */
    public SQLLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        this.context = context;
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        contentReso = this.context.getContentResolver();
    }

    /**
     * Binds the instance to one book. getBookContent, getAllNavPoint, insert and the media lookups
     * that take no book argument all read this bookId.
     */
    public SQLLiteHelper(Context context, String bookId) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        this.context = context;
        this.bookId = bookId;
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        parentNavPointList = new ArrayList<>();
        childNavPointMap = new HashMap<>();
        contentReso = this.context.getContentResolver();
    }

    /**
     * articlefavourite has no primary key or unique constraint, so inserting the same _id twice
     * gives two rows. Only onCreate runs this statement; onUpgrade does not.
     */
    private String createArticleFavourite()
    {
        StringBuilder articleSb= new StringBuilder();
        articleSb.append("CREATE TABLE IF NOT EXISTS articlefavourite" + "(");
        articleSb.append("'_id' VARCHAR ,");
        articleSb.append("'_parent_id' VARCHAR ,");
        articleSb.append("'createdDate' VARCHAR , ");
        articleSb.append("'lastUpdated' VARCHAR , ");
        articleSb.append("'serverStatus' VARCHAR , ");
        articleSb.append("'status' VARCHAR ");


        articleSb.append(")");
        Log.d("createarticlefavourite","table created:" +articleSb.toString());
        return articleSb.toString();
    }

    /**
     * The UNIQUE(_id, key) constraint allows one value per key per id. Under SQLite's default
     * ABORT resolution, a second insert of the same pair fails rather than replacing the row. Only
     * onCreate runs this.
     */
    private String createArticleInfo() {
        StringBuilder queryBuilder = new StringBuilder();

        queryBuilder.append("CREATE TABLE IF NOT EXISTS articleinfo" + "(");
        queryBuilder.append("'_id' VARCHAR ,");
        queryBuilder.append("'order_list' INTEGER , ");
        queryBuilder.append("'key' VARCHAR , ");
        queryBuilder.append("'value' VARCHAR ,");


        queryBuilder.append(" CONSTRAINT bookId_Unique UNIQUE(_id, key)");

        queryBuilder.append(")");
        System.out.println("Print-query-->"+"  string" + queryBuilder.toString());

        return queryBuilder.toString();
    }


    /**
     * ON CONFLICT IGNORE on _id drops a second insert of an existing _id without an error, and the
     * first row's productType and productParentId stay as they were. The method is public and
     * static, but in this class only onCreate runs it.
     */
    public static String createBookshelfToJournal() {
        StringBuilder queryBuilder = new StringBuilder();

        queryBuilder.append("CREATE TABLE IF NOT EXISTS BookshelfToJournal" + "(");
        queryBuilder.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
        queryBuilder.append("'productType' VARCHAR , ");
        queryBuilder.append("'productParentId' VARCHAR ");

        queryBuilder.append(")");

        return queryBuilder.toString();
    }

    /**
     * This method checks whether the database file with the given name exists
     *
     * @param context
     * @param dbName
     * @return status
     */
    private static boolean doesDatabaseExist(Context context, String dbName) {
        // Only checks that the file is present; the database is neither opened nor validated.
        // onUpgrade calls it before any migration step, so the answer reflects the state at the
        // start of the upgrade.
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * This method creates the table catalogs_extras Used for Additional info
     *
     * @return String
     */
    private String getAdditionalInfo() {
        // No key or uniqueness: one book_id may hold many key/value rows, repeated keys included.
        // Only book_id is required to be non-null.
        StringBuilder bookMark = new StringBuilder();
        bookMark.append("CREATE TABLE IF NOT EXISTS catalogs_extras" + " (");
        bookMark.append("'book_id' VARCHAR NOT NULL,");
        bookMark.append("'key' VARCHAR ,");
        bookMark.append("'value' VARCHAR ");
        bookMark.append(")");
        if (Logger.isDebugLevel()) {
            String query = bookMark.toString();
            Logger.debug(SQLLiteHelper.class, "getAdditionalInfo() " + query);
        }
        return bookMark.toString();
    }

    /**
     * This method creates the table pdf_bookmarks
     *
     * @return bookMark.toString()
     */
    private String getBookmarksQuery() {
        // _id is both PRIMARY KEY and UNIQUE with no conflict clause, so inserting an existing _id
        // fails with a constraint error.
        StringBuilder bookMark = new StringBuilder();
        bookMark.append("CREATE TABLE IF NOT EXISTS pdf_bookmarks" + " (");
        bookMark.append("'_id' VARCHAR PRIMARY KEY  NOT NULL  UNIQUE ,");
        bookMark.append("'book_id' VARCHAR ,");
        bookMark.append("'page_number' INTEGER ");
        bookMark.append(")");
        return bookMark.toString();
    }

    /**
     * This method creates the table bookshelf
     *
     * @return bookShelfString
     */
    private String getBookshelfQuery() {
        // _id uses ON CONFLICT IGNORE, so inserting a book that is already stored leaves the old
        // row untouched; changing a stored book takes an UPDATE. That UPDATE fires the download
        // triggers from insertTrigger, and deleting a row first removes the book's epubSelections.
        StringBuilder bookShelfString = new StringBuilder();
        bookShelfString.append("CREATE TABLE IF NOT EXISTS bookshelf" + "(");
        bookShelfString.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
        // Fresh databases default account_Id to '0'. updateCPSupportQuery adds the same column
        // with no default, so existing rows in a database upgraded that way hold NULL.
        bookShelfString.append("'account_Id' VARCHAR DEFAULT '0', ");
        bookShelfString.append("'fileSize' VARCHAR ,");
        bookShelfString.append("'author' VARCHAR ,");
        bookShelfString.append("'lastReadPercent' FLOAT DEFAULT 0 , ");
        bookShelfString.append("'siteId' VARCHAR , ");
        bookShelfString.append("'institutionID' VARCHAR , ");
        bookShelfString.append("'uniqueKey' VARCHAR , ");
        bookShelfString.append("'entitlementUrl' VARCHAR , ");
        bookShelfString.append("'serverUrl' VARCHAR ,  ");
        bookShelfString.append("'encKey' VARCHAR DEFAULT NULL  ,");
        bookShelfString.append("'bookType' INTEGER DEFAULT 0  ,");
        bookShelfString.append("'name' VARCHAR ,");
        bookShelfString.append("'description' VARCHAR ,");
        bookShelfString.append("'short_title' VARCHAR ,");
        bookShelfString.append("'format' INTEGER DEFAULT 0,");
        bookShelfString.append("'rating' INTEGER DEFAULT 0  ,");
        bookShelfString.append("'published_date' DATE , ");
        bookShelfString.append("'added_date' VARCHAR , ");
        bookShelfString.append("'categories' VARCHAR ,");
        bookShelfString.append("'thumb_image_url' VARCHAR ,");
        bookShelfString.append("'medium_image_url' VARCHAR ,");
        bookShelfString.append("'thumb_image_uri' VARCHAR ,");
        bookShelfString.append("'medium_image_uri' VARCHAR ,");
        bookShelfString.append("'android_market_id' VARCHAR ,");
        bookShelfString.append("'downloaded_file_location' VARCHAR ,");
        bookShelfString.append("'download_status' INTEGER DEFAULT 0 , ");
        bookShelfString.append("'download_percentage' INTEGER DEFAULT 0 , ");
        bookShelfString.append("'extras' BLOB , ");
        bookShelfString.append("'user_id' VARCHAR , ");
        bookShelfString.append("'download_date' DATETIME , ");
        bookShelfString.append("'subscription_start_date' DATETIME , ");
        bookShelfString.append("'subscription_end_date' DATETIME , ");
        bookShelfString.append("'read_count' INTEGER , ");
        bookShelfString.append("'read_status' INTEGER , ");
        bookShelfString.append("'last_read_page' INTEGER , ");
        bookShelfString.append("'last_read_date' DATETIME , ");
        bookShelfString.append("'user_rating' INTEGER DEFAULT 0 ,  ");
        // producttype, is_new, itemtype and subscribed, together with added_date above, are the
        // columns updateBookshelfQuery adds on upgrade, so fresh and upgraded tables share these
        // names.
        bookShelfString.append("'producttype' VARCHAR ,");
        bookShelfString.append("'is_new' VARCHAR ,");
        bookShelfString.append("'itemtype' VARCHAR ,");
        bookShelfString.append("'subscribed' VARCHAR ,");
        bookShelfString.append("'version' INTEGER DEFAULT 0  ");

        bookShelfString.append(")");
        if (Logger.isDebugLevel()) {
            String query = bookShelfString.toString();
            Logger.debug(SQLLiteHelper.class, "getBookshelfQuery() " + query);
        }
        return bookShelfString.toString();
    }

    /**
     * This method create the table categories
     *
     * @return String
     */
    private String getCategoriesQuery() {
        // No primary key, so ids may repeat. parent_id is the one column that updateCategoryQuery
        // adds to older tables.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE IF NOT EXISTS categories" + "(");
        queryBuilder.append("'_id' VARCHAR,");
        queryBuilder.append("'catogery_name' VARCHAR, ");
        queryBuilder.append("'catogery_level' INTEGER DEFAULT 0, ");
        queryBuilder.append("'parent_id' VARCHAR ");

        queryBuilder.append(")");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder.toString();
            Logger.debug(SQLLiteHelper.class, "getCategoriesQuery() " + query);
        }
        return queryBuilder.toString();
    }

    /**
     * An INTEGER PRIMARY KEY column aliases the rowid, so an insert that omits id gets the next
     * number automatically. bookId has no uniqueness, so a book may have several titles, and
     * getBookTitle reads only the first.
     */
    private String getDocTitleQuery() {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE IF NOT EXISTS docTitle" + " (");
        queryBuilder.append("'id' INTEGER PRIMARY KEY,");
        queryBuilder.append("'title' TEXT,");
        queryBuilder.append("'bookId' TEXT ");
        queryBuilder.append(")");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder.toString();
            Logger.debug(SQLLiteHelper.class, "getDocTitleQuery() " + query);
        }

        Log.d("SQLite","DocTitle - "+queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * This method creates the Ebooks table
     *
     * @return String
     */
    private String getEbooksQuery() {
        // ebooks shares its _id values with bookshelf: the triggers from insertTrigger join the
        // two tables on _id. ON CONFLICT IGNORE keeps the first row when an _id repeats.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE IF NOT EXISTS ebooks" + "(");
        queryBuilder.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
        queryBuilder.append("'name' VARCHAR ,");
        // Declared INTEGER here, while updateEbooksQuery adds is_new as VARCHAR, so its type
        // affinity depends on how the table was built. The value '1' is stored as the integer 1 in
        // a fresh table and as text in an upgraded one.
        queryBuilder.append("'is_new' INTEGER , ");
        queryBuilder.append("'description' VARCHAR ,");
        queryBuilder.append("'short_title' VARCHAR ,");
        queryBuilder.append("'format' INTEGER DEFAULT 0,");
        queryBuilder.append("'rating' INTEGER DEFAULT 0  ,");
        queryBuilder.append("'published_date' DATE , ");
        queryBuilder.append("'added_date' VARCHAR , ");
        queryBuilder.append("'categories' VARCHAR ,");
        queryBuilder.append("'thumb_image_url' VARCHAR ,");
        queryBuilder.append("'medium_image_url' VARCHAR ,");
        queryBuilder.append("'product_url' VARCHAR ,");

        queryBuilder.append("'thumb_image_uri' VARCHAR ,");
        queryBuilder.append("'medium_image_uri' VARCHAR ,");
        queryBuilder.append("'android_market_id' VARCHAR , ");
        queryBuilder.append("'download_status' INTEGER DEFAULT 0 , ");
        queryBuilder.append("'download_percentage' INTEGER DEFAULT 0 , ");
        queryBuilder.append("'downloaded_file_location' VARCHAR ,");
        queryBuilder.append("'producttype' VARCHAR ,");
        queryBuilder.append("'itemtype' VARCHAR ,");
        queryBuilder.append("'subscribed' VARCHAR ,");
        queryBuilder.append("'extras' BLOB ");

        queryBuilder.append(")");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder.toString();
            Logger.debug(SQLLiteHelper.class, "getEbooksQuery() " + query);
        }
        return queryBuilder.toString();
    }

    /**
     * This method creates the table called epubSelections
     * used to store the selection and notes
     *
     * @return String
     */
    private String getEpubSelectionsTableCreateStatement() {
        // selectionId uses AUTOINCREMENT, so ids are never reused, even after rows are deleted.
        // pdfSelectionId is not declared here; onCreate and onUpgrade add it afterwards with ALTER
        // TABLE.
        StringBuilder selectionTableQueryBuilder = new StringBuilder();
        selectionTableQueryBuilder.append("CREATE TABLE IF NOT EXISTS epubSelections" + "(");
        selectionTableQueryBuilder.append("'selectionId' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,");
        selectionTableQueryBuilder.append("'book_Id' VARCHAR NOT NULL, ");
        selectionTableQueryBuilder.append("'selectionRange' VARCHAR, ");
        selectionTableQueryBuilder.append("'selectionDisplayText' VARCHAR, ");
        selectionTableQueryBuilder.append("'selectionColor' VARCHAR, ");
        selectionTableQueryBuilder.append("'selectionNotes' VARCHAR, ");
        selectionTableQueryBuilder.append("'selectionMediaPath' VARCHAR, ");
        selectionTableQueryBuilder.append("'selectionDisplayTitle' VARCHAR, ");
        selectionTableQueryBuilder.append("'selectionCreationDate' VARCHAR, ");
        selectionTableQueryBuilder.append("'selectionType' INTEGER, ");
        selectionTableQueryBuilder.append("'selectionTagId' INTEGER, ");
        selectionTableQueryBuilder.append("'opfId' VARCHAR, ");
        selectionTableQueryBuilder.append("'spineIndex' INTEGER DEFAULT 0, ");

        selectionTableQueryBuilder.append("'page' FLOAT DEFAULT 0, ");
        selectionTableQueryBuilder.append("'pageTag' VARCHAR DEFAULT NULL, ");
        selectionTableQueryBuilder.append("'status' INTEGER DEFAULT 0, ");
        selectionTableQueryBuilder.append("'updated' INTEGER DEFAULT 0, ");
        selectionTableQueryBuilder.append("'pageDisplayNo' VARCHAR DEFAULT NULL, ");
        selectionTableQueryBuilder.append("'serverId' INTEGER DEFAULT 0 ");


        selectionTableQueryBuilder.append(")");
        return selectionTableQueryBuilder.toString();
    }

    /**
     * This method creates the table called imageshelf
     * used to store the book's image
     *
     * @return String
     */
    private String getImageshelfQuery() {
        // media_type defaults to 1 here, but updateMediaTypeImageShelfQuery adds it with default
        // 0, and getAllImageList keeps only media_type = 1. A row inserted without media_type is
        // therefore listed on a fresh database and hidden on one upgraded by that method.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE IF NOT EXISTS imageshelf" + " (");
        queryBuilder.append("'_id'INTEGER PRIMARY KEY AUTOINCREMENT,");
        queryBuilder.append("'book_id' VARCHAR ,");
        queryBuilder.append("'chap_id' VARCHAR ,");
        queryBuilder.append("'image_id' VARCHAR ,");
        queryBuilder.append("'title' VARCHAR ,");
        queryBuilder.append("'desecription' VARCHAR ,");
        queryBuilder.append("'image_uri' VARCHAR ,");
        queryBuilder.append("'thump_image_upath' VARCHAR ,");
        queryBuilder.append("'last_updated' DATETIME ,");
        queryBuilder.append("'media_type' INTEGER DEFAULT 1 ,");
        queryBuilder.append("'download_status' INTEGER DEFAULT 0 ");

        queryBuilder.append(")");
        return queryBuilder.toString();

    }

    /**
     * This method returns the shared SQLLiteHelper instance
     *
     * @param ctxt
     * @return SQLLiteHelper
     */
    public static SQLLiteHelper getInstance(Context ctxt) {
        // Created on the first call and reused afterwards, so the context of the first caller is
        // the one kept and later contexts are ignored.
        if (mInstance == null) {
            mInstance = new SQLLiteHelper(ctxt);
        }
        return mInstance;
    }

    /**
     * This table stores the site code & related pre-entitlement file URL
     * for each book
     *
     * @return ipeToBookQueryBuilder.toString()
     */
    private String getIpefToBookQuery() {
        // AUTOINCREMENT id with no constraint on book_id, so a book may have several site code
        // rows. onCreate and onUpgrade both run this inside try blocks, and IF NOT EXISTS turns a
        // repeated run into a no-op.
        StringBuilder ipeToBookQueryBuilder = new StringBuilder();
        ipeToBookQueryBuilder.append("CREATE TABLE IF NOT EXISTS IpefToBook" + " (");
        ipeToBookQueryBuilder.append("'_id'INTEGER PRIMARY KEY AUTOINCREMENT,");
        ipeToBookQueryBuilder.append("'book_id' VARCHAR ,");
        ipeToBookQueryBuilder.append("'siteCode' VARCHAR ,");
        ipeToBookQueryBuilder.append("'preentitlementfileURL' VARCHAR ");
        ipeToBookQueryBuilder.append(")");
        return ipeToBookQueryBuilder.toString();

    }

    /**
     * getMediaPathFromId looks rows up by bookId and mediaId. Nothing enforces one row per pair,
     * so only the first match is read.
     */
    private String getMediaPathQuery() {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE IF NOT EXISTS mediaPath" + " (");
        queryBuilder.append("'id' INTEGER PRIMARY KEY,");
        queryBuilder.append("'mediaId' TEXT,");
        queryBuilder.append("'src' TEXT,");
        queryBuilder.append("'thumbSrc' TEXT,");
        queryBuilder.append("'bookId' TEXT,");
        queryBuilder.append("'caption' TEXT");
        queryBuilder.append(")");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder.toString();
            Logger.debug(SQLLiteHelper.class, "getMediaPathQuery() " + query);
        }

        Log.d("SQLite","MediaPath - "+queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * id is the rowid alias that getSelectedMediaPointPosition returns. navId ties a media point
     * to a navPoint row of the same bookId, and mediaOrder is stored as text.
     */
    private String getMediaPointQuery() {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE IF NOT EXISTS mediaPoint" + " (");
        queryBuilder.append("'id' INTEGER PRIMARY KEY,");
        queryBuilder.append("'mediaId' TEXT,");
        queryBuilder.append("'type' TEXT,");
        queryBuilder.append("'mediaType' TEXT,");
        queryBuilder.append("'mediaSize' TEXT,");
        queryBuilder.append("'mediaOrder' TEXT,");
        queryBuilder.append("'href' TEXT,");
        queryBuilder.append("'title' TEXT,");
        queryBuilder.append("'desc' TEXT,");
        queryBuilder.append("'bookId' TEXT,");
        queryBuilder.append("'navId' TEXT");
        queryBuilder.append(")");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder.toString();
            Logger.debug(SQLLiteHelper.class, "getMediaPointQuery() " + query);
        }

        Log.d("SQLite","MediaPoint - "+queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Name/content pairs per book, which getMetaData returns as one map per row.
     */
    private String getMetaQuery() {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE IF NOT EXISTS meta" + " (");
        queryBuilder.append("'id' INTEGER PRIMARY KEY,");
        queryBuilder.append("'name' TEXT,");
        queryBuilder.append("'content' TEXT,");
        queryBuilder.append("'bookId' TEXT");
        queryBuilder.append(")");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder.toString();
            Logger.debug(SQLLiteHelper.class, "getMetaQuery() " + query);
        }
        Log.d("SQLite","Meta - "+queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * level 0 marks root chapters for getParentChapter, and parentNavId links a child to its
     * root's navId for getChildChapter and getParentMediaPoint. playOrder is TEXT, and no query
     * here sorts by it, so lists come back in whatever order SQLite returns the rows.
     */
    private String getNavPointQuery() {

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE IF NOT EXISTS navPoint" + " (");
        queryBuilder.append("'id' INTEGER PRIMARY KEY,");
        queryBuilder.append("'navId' TEXT,");
        queryBuilder.append("'playOrder' TEXT,");
        queryBuilder.append("'navLabel' TEXT,");
        queryBuilder.append("'content' TEXT,");
        queryBuilder.append("'parentNavId' TEXT,");
        queryBuilder.append("'bookId' TEXT,");
        queryBuilder.append("'coverPath' TEXT,");
        queryBuilder.append("'level' INTEGER");
        queryBuilder.append(")");

        if (Logger.isDebugLevel()) {
            String query = queryBuilder.toString();
            Logger.debug(SQLLiteHelper.class, "getNavPointQuery() " + query);
        }
        Log.d("SQLite","NavPoint - "+queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * getNcxData returns version, lang and xmlns from the first row of the current book.
     */
    private String getNcxQuery() {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE IF NOT EXISTS ncx" + " (");
        queryBuilder.append("'id' INTEGER PRIMARY KEY,");
        queryBuilder.append("'version' TEXT,");
        queryBuilder.append("'lang' TEXT,");
        queryBuilder.append("'xmlns' TEXT,");
        queryBuilder.append("'bookId' TEXT");
        queryBuilder.append(")");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder.toString();
            Logger.debug(SQLLiteHelper.class, "getNcxQuery() " + query);
        }
        Log.d("SQLite","Ncx - "+queryBuilder.toString());
        return queryBuilder.toString();
    }

    private ContentValues getQuizContent(String bookId, Quizdata quizdata) {
        // Builds the row for one quiz entry; book_id comes from the argument, not from quizdata.
        // The escaped form N\/A in the saved answers and score is rewritten to N/A, so 1,N\/A,3 is
        // stored as 1,N/A,3. getSavedAns and getScore must not return null, because contains is
        // called on them.
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("quiz_id", quizdata.getQuizId());
        values.put("perScore", quizdata.getPerScore());
        if(quizdata.getSavedAns().contains("N\\/A")){
        	values.put("savedAns", quizdata.getSavedAns().replace("N\\/A", "N/A"));
    	} else {
    		values.put("savedAns", quizdata.getSavedAns());
    	}
    	if(quizdata.getScore().contains("N\\/A")){
    		values.put("score", quizdata.getScore().replace("N\\/A", "N/A"));
    	} else {
    		values.put("score", quizdata.getScore());
    	}
        values.put("ques_order", quizdata.getqOrd());
        values.put("timeStamp", quizdata.getTimeStamp());
        return values;
    }

    private Quizdata getQuizContent(String bookId, Cursor cursor) {
        // Reverse of the ContentValues overload: reads the seven quizdetail columns from the
        // cursor's current row. Each column must be in the projection, since getColumnIndex
        // returns -1 for a missing name. getQuizData and getQuizItemItemFromQuizContentTable pass
        // a null projection, which returns all columns.
        Quizdata quizdata = new Quizdata();
        quizdata.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        quizdata.setQuizId(cursor.getString(cursor.getColumnIndex("quiz_id")));
        quizdata.setPerScore(cursor.getString(cursor.getColumnIndex("perScore")));
        quizdata.setSavedAns(cursor.getString(cursor.getColumnIndex("savedAns")));
        quizdata.setScore(cursor.getString(cursor.getColumnIndex("score")));
        quizdata.setqOrd(cursor.getString(cursor.getColumnIndex("ques_order")));
        quizdata.setTimeStamp(cursor.getString(cursor.getColumnIndex("timeStamp")));
        return quizdata;
    }

    private String getQuizDetailHistory() {
        // quizdetail has no key; addQuizData tells entries apart by looking each one up by
        // timeStamp before choosing insert or update.
        StringBuilder logTable = new StringBuilder();
        logTable.append("CREATE TABLE IF NOT EXISTS quizdetail" + " (");
        logTable.append("'book_id' VARCHAR ,");
        logTable.append("'quiz_id' VARCHAR ,");
        logTable.append("'perScore' VARCHAR ,");
        logTable.append("'ques_order' VARCHAR ,");
        logTable.append("'savedAns' VARCHAR ,");
        logTable.append("'score' VARCHAR ,");
        logTable.append("'timeStamp' VARCHAR ");
        logTable.append(")");
        return logTable.toString();
    }

    /**
     * This method creates the table settings in Bookshelf DB,
     * It used to store key-value pairs of settings
     *
     * @return String
     */
    private String getSettingsQuery() {
        // key is not unique, so several rows may share a key. updateSettingsTable and the two
        // anchor resets match by key and touch every such row.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE IF NOT EXISTS settings" + "(");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,");
        queryBuilder.append("'key' VARCHAR,");
        queryBuilder.append("'value' VARCHAR ");
        queryBuilder.append(")");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder.toString();
            Logger.debug(SQLLiteHelper.class, "getSettingsQuery() " + query);
        }
        return queryBuilder.toString();
    }

    private boolean isColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        String query = "PRAGMA table_info(" + tableName + ")";
        Cursor infoCursor = db.rawQuery(query, null);
        while (infoCursor != null && infoCursor.moveToNext()) {
            String temp = infoCursor.getString(infoCursor.getColumnIndex("name"));
            // The comparison ignores case, as SQLite identifiers do, so PDFSELECTIONID matches
            // pdfSelectionId.
            if (temp != null && columnName.equalsIgnoreCase(temp)) {
                infoCursor.close();
                return true;
            }
        }
        if (infoCursor != null) {
            infoCursor.close();
        }
        return false;
    }

    /**
     * This method used to reset the books anchor key to sync the bookshelf from server
     *
     * @param db
     */
    private void resetBookShelfAnchor(SQLiteDatabase db) {
        try {
            // Deletes every settings row with the bookshelf sync anchor key. The migration flag is
            // set only when at least one row was removed. Any exception is swallowed, which leaves
            // the flag unset while onUpgrade carries on.
            int success = db.delete("settings", "key = 'app.bookshelf.syncanchor'", null);
            if (success > 0) {
                mGooglePreferences.setBookshelfsMigration(true);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * This method used to reset the catalog anchor key to sync the catalogs from server
     *
     * @param db
     */
    private void resetCatalogsAnchor(SQLiteDatabase db) {
        try {
            // Same as resetBookShelfAnchor, but for the catalogs anchor key and the catalogs
            // migration flag.
            int success = db.delete("settings", "key = 'app.catlogs.syncanchor'", null);
            if (success > 0) {
                mGooglePreferences.setCatalogsMigration(true);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * This method used to update bookshelf table with the new column additions
     *
     * @param db
     */
    private void updateBookshelfQuery(SQLiteDatabase db) {
        // Each ALTER TABLE ADD COLUMN throws if the column already exists, and nothing here
        // catches it. The first such failure therefore skips the remaining columns and carries the
        // exception out of onUpgrade, so bookshelf must lack all five columns.
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN added_date VARCHAR DEFAULT NULL");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN producttype VARCHAR DEFAULT NULL");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN is_new VARCHAR DEFAULT NULL");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN itemtype VARCHAR DEFAULT NULL");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN subscribed VARCHAR DEFAULT NULL");

    }

    /**
     * This method used to update bookshelf table with the new column additions
     *
     * @param db
     */
    private void updateCPSupportQuery(SQLiteDatabase db) {
        System.out.println("Inside updateCPSupportQuery = " + null);
        // Adds the columns that getBookshelfQuery declares from account_Id to bookType; each
        // statement throws if its column already exists. The columns with no default read NULL in
        // existing rows.
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN account_Id VARCHAR ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN fileSize VARCHAR ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN author VARCHAR ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN lastReadPercent FLOAT DEFAULT 0 ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN siteId VARCHAR ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN institutionID VARCHAR ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN uniqueKey VARCHAR ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN entitlementUrl VARCHAR ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN serverUrl VARCHAR ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN encKey VARCHAR DEFAULT NULL ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN bookType INTEGER DEFAULT 0 ");

    }

    /**
     * This method used to update categories table with the new column additions
     *
     * @param db
     */
    private void updateCategoryQuery(SQLiteDatabase db) {
        // Throws if categories already has parent_id.
        db.execSQL("ALTER TABLE categories ADD COLUMN parent_id VARCHAR DEFAULT NULL");
    }

    /**
     * This method used to update Ebooks table with the new column additions
     *
     * @param db
     */
    private void updateEbooksQuery(SQLiteDatabase db) {
        // Same precondition as updateBookshelfQuery: all five columns must be missing from ebooks,
        // since an existing one makes ALTER TABLE throw.
        db.execSQL("ALTER TABLE ebooks ADD COLUMN added_date VARCHAR DEFAULT NULL");
        db.execSQL("ALTER TABLE ebooks ADD COLUMN is_new VARCHAR DEFAULT NULL");
        db.execSQL("ALTER TABLE ebooks ADD COLUMN producttype VARCHAR DEFAULT NULL");
        db.execSQL("ALTER TABLE ebooks ADD COLUMN subscribed VARCHAR DEFAULT NULL");
        db.execSQL("ALTER TABLE ebooks ADD COLUMN itemtype VARCHAR DEFAULT NULL");
    }

    private void updateEpubSelectionTableForPdf(SQLiteDatabase db) {
        try {
            Log.e("SQLLiteHelper", " try block updateEpubSelectionTableForPdf");
            // The column is checked for first, so a repeated upgrade does not try to add it twice.
            // The second check after the ALTER only selects which log line is written. Any
            // exception is printed and swallowed.
            if (!isColumnExists(db, "epubSelections", "pdfSelectionId")) {
                db.execSQL("ALTER TABLE epubSelections ADD COLUMN pdfSelectionId VARCHAR DEFAULT NULL");
                Log.e("SQLLiteHelper", " if block updateEpubSelectionTableForPdf");
                if (isColumnExists(db, "epubSelections", "pdfSelectionId")) {
                    Log.e("SQLLiteHelper", " if else block updateEpubSelectionTableForPdf");
                } else {
                    Log.e("SQLLiteHelper", " if if block updateEpubSelectionTableForPdf");
                }
            } else {
                Log.e("SQLLiteHelper", " else block updateEpubSelectionTableForPdf");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SQLLiteHelper", " exception block updateEpubSelectionTableForPdf");
        }
    }

    private void updateEpubselectionsBookmarks(SQLiteDatabase db) {
        System.out.println("inside updateEpubselectionsBookmarks ");
        // onUpgrade runs inside a transaction opened by SQLiteOpenHelper, and SQLite refuses
        // ATTACH inside a transaction. The helper's transaction is therefore marked successful and
        // ended here, which commits the schema changes made so far, before the two attaches.
        db.setTransactionSuccessful();
        db.endTransaction();
        // Both files are attached by fixed absolute paths. The insert below names bookmarks
        // without a schema prefix, and SQLite resolves it by searching the temp and main databases
        // first, then the attached ones in the order they were attached.
        db.execSQL("attach database ? as dbdes", new String[]{"/data/data/com.lexisnexis.lexread/databases/thieme.db"});

        db.execSQL("attach database ? as dbsource", new String[]{"/data/data/com.lexisnexis.lexread/databases/bsabookmark.db"});

        // One millisecond timestamp, taken once, so every copied bookmark gets the same
        // pdfSelectionId.
        String time = "" + new Date().getTime();
        // Each bookmark becomes a selection of type 3 with status 1 and updated 1, and its page_no
        // fills page, pageDisplayNo and pageTag. pdfSelectionId must already exist in
        // epubSelections; onUpgrade adds it before calling this.
        db.execSQL("insert into epubSelections (book_Id ," +
                "page," +
                "pageDisplayNo," +
                "pageTag," +
                "selectionType," +
                "status," +
                "updated," +
                "pdfSelectionId) " +
                "select " +
                "book_id," +
                "page_no," +
                "page_no," +
                "page_no," +
                "3," +
                "1," +
                "1," +
                time +
                " from bookmarks");

        // Opens a new transaction so the helper has one to end after onUpgrade returns. The copy
        // above ran outside any transaction, and the steps after this line join the new one.
        db.beginTransaction();
    }

    /**
     * This method used to update imageshelf table with the new column additions
     *
     * @param db
     */
    private void updateImageShelfQuery(SQLiteDatabase db) {
        // Throws if imageshelf already has either column; the second ALTER runs only if the first
        // succeeded.
        db.execSQL("ALTER TABLE imageshelf ADD COLUMN download_status INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE imageshelf ADD COLUMN thump_image_upath VARCHAR DEFAULT NULL");
    }

    private void updateMediaTypeImageShelfQuery(SQLiteDatabase db) {
        // Default 0 differs from the default 1 in getImageshelfQuery. Existing rows get media_type
        // 0, so getAllImageList, which keeps only media_type = 1, leaves them out.
        db.execSQL("ALTER TABLE imageshelf ADD COLUMN media_type INTEGER DEFAULT 0 ");
    }

    private void updatePdfSelectionTable(SQLiteDatabase db) {
        try {
            // Adds the column without checking first. When it already exists, the duplicate-column
            // error is printed and ignored, so calling this twice does no harm.
            db.execSQL("ALTER TABLE epubSelections ADD COLUMN pdfSelectionId VARCHAR DEFAULT NULL");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method used to update bookshelf table and ebooks table
     * with the new column additions
     *
     * @param db
     */
    private void updatePublishedDateQuery(SQLiteDatabase db) {
        System.out.println("Inside Updatepublishdate");

        // Throws if either table already has published_date; the bookshelf column is added only
        // after the ebooks one succeeds.
        db.execSQL("ALTER TABLE ebooks ADD COLUMN published_date DATE ");
        db.execSQL("ALTER TABLE bookshelf ADD COLUMN published_date DATE ");

    }

    private void updateSettingsTable(SQLiteDatabase db) {
        // Changes only the display.bookshelf rows that already exist; when there is no such row,
        // nothing is inserted.
        db.execSQL("UPDATE settings set value = 'true'  where key = 'display.bookshelf' ");

    }

    private void updateTriggers(SQLiteDatabase db) {
        StringBuilder queryBuilder = new StringBuilder();
        // No IF NOT EXISTS, so this throws when a trigger with this name is already present, and
        // the exception leaves onUpgrade. On a database built by onCreate it sits beside
        // fkdelete_epubSelections_books_bookId, which deletes the same rows, and whichever runs
        // second finds nothing left to delete.
        queryBuilder.append("CREATE TRIGGER DELETE_EPUBSELECTIONS_FOR_BOOKS_TRIGGER BEFORE DELETE ON bookshelf");
        queryBuilder.append(" FOR EACH ROW BEGIN DELETE FROM epubSelections WHERE book_Id = OLD._id; END;");
        db.execSQL(queryBuilder.toString());
    }

    public void addQuizData(String bookId, List<Quizdata> quizList) {
        // Builds one insert or update per quiz entry and applies them all in a single applyBatch.
        // Existence is checked by timeStamp before any operation runs, so two entries in one list
        // with the same new timeStamp both become inserts. RemoteException and
        // OperationApplicationException are printed and swallowed, so the caller is not told that
        // a batch failed.
        ArrayList<ContentProviderOperation> quizCPO = new ArrayList<>();
        for (Quizdata quizdata : quizList) {
            Quizdata quizDetailObj = getQuizItemItemFromQuizContentTable(quizdata.getTimeStamp(), bookId);
            ContentProviderOperation.Builder build;
            if (quizDetailObj == null) {
                System.out.println("SQLLiteHelper.addQuizData() insert");
                build = ContentProviderOperation.newInsert(QuizDetail.CONTENT_URI);
                build.withValues(getQuizContent(bookId, quizdata));
            } else {
                System.out.println("SQLLiteHelper.addQuizData() update");
                build = ContentProviderOperation.newUpdate(QuizDetail.CONTENT_URI);
                // The update hits every row whose timeStamp and book_id match, using the stored
                // row's timeStamp and the bookId argument.
                build.withSelection("timeStamp=? AND book_id=?",
                        new String[]{String.valueOf(quizDetailObj.getTimeStamp()), String.valueOf(bookId)});
                build.withValues(getQuizContent(bookId, quizdata));
            }
            quizCPO.add(build.build());
        }
        // An empty list leaves nothing to apply, so no batch call is made.
        if (!quizCPO.isEmpty()) {
            try {
                contentReso.applyBatch("com.lexisnexis.lexread.android.bsa", quizCPO);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    public void alldeleteImageShelf() {
        // Deletes every row for every book. Closing the database returned by getWritableDatabase
        // closes the helper's shared connection; the next getReadableDatabase, getWritableDatabase
        // or getDB call reopens it.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM imageshelf;");

        db.close();
    }

    public void alldeleteMediaPathItembyBookID() {
        // No bookId filter: clears the whole mediaPath table, then closes the shared handle as
        // alldeleteImageShelf does.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM mediaPath;");
        db.close();
    }

    public void alldeleteMediaPointItembyBookID() {
        // No bookId filter: clears the whole mediaPoint table, then closes the shared handle.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM mediaPoint;");
        db.close();
    }

    public void alldeleteNavPointItembyBookID() {
        // No bookId filter: clears the whole navPoint table, then closes the shared handle.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM navPoint;");
        db.close();
    }

    //Quiz related queries
    public void alldeleteQuizContentItembyBookID() {
        // No book_id filter: clears the whole quizdetail table directly, bypassing the content
        // provider used by addQuizData and getQuizData.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM quizdetail;");
        db.close();
    }

    public boolean checkIfMediaPointExist(String mediaId) {
        boolean isPresent = false;
        SQLiteDatabase db = getReadableDatabase();
        // No bookId filter, so a media point of any book counts; only the match count is used.
        Cursor mediaCursor = db.query("mediaPoint", new String[]{"mediaId"}, "mediaId=?", new String[]{mediaId}, null, null, null, null);
        if (mediaCursor != null) {
            isPresent = mediaCursor.getCount() > 0;
            mediaCursor.close();
        }
        return isPresent;
    }

    public void closeDB() {
        // getReadableDatabase opens the database if it was closed, so this call may open it only
        // to close it again.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public void copyFilesOnMigration() {

        // Moves the old ebooks directory, or the old book directory when ebooks is absent, to a
        // new directory under the app's external files directory. Going by the code, oldFile is
        // the destination. Only one directory is moved: if ebooks exists, book stays in place.
        // renameTo's result is ignored. onUpgrade runs this on every upgrade.
        String oldFileLoc = context.getExternalFilesDir(null) + "/ebooks/";
        String oldFileLoc_book = context.getExternalFilesDir(null) + "/book/";
        String newFileLoc = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/";

        File oldFile = new File(newFileLoc);
        File fileEbooks = new File(oldFileLoc);
        File fileBook = new File(oldFileLoc_book);

        if (fileEbooks.exists()) {
            // Creates the destination's parent directories, so the rename has a place to land.
            oldFile.getParentFile().mkdirs();
            fileEbooks.renameTo(oldFile);
        } else if (fileBook.exists()) {
            oldFile.getParentFile().mkdirs();
            fileBook.renameTo(oldFile);
        }
    }

    public void createAdvanceEPubTable() {

        // Creates the six advanced rendering tables when they are missing, for a database that
        // predates them. getReadableDatabase normally returns the same writable connection that
        // execSQL needs for DDL, and IF NOT EXISTS makes repeated calls harmless.
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(getNavPointQuery());
        db.execSQL(getDocTitleQuery());
        db.execSQL(getMediaPathQuery());
        db.execSQL(getMediaPointQuery());
        db.execSQL(getMetaQuery());
        db.execSQL(getNcxQuery());
    }

    public void deleteMediaPathItembyBookID(String bookId) {

        // Removes only this book's rows, then closes the shared handle. String.valueOf turns a
        // null bookId into the text null, so the bind never receives a Java null.
        String sql = "DELETE FROM mediaPath WHERE bookId = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(bookId)});
        db.close();
    }

    public void deleteMediaPointItembyBookID(String bookId) {

        // Same pattern as deleteMediaPathItembyBookID, for mediaPoint.
        String sql = "DELETE FROM mediaPoint WHERE bookId = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(bookId)});
        db.close();
    }

    public void deleteNavPointItembyBookID(String bookId) {

        // Same pattern as deleteMediaPathItembyBookID, for navPoint.
        String sql = "DELETE FROM navPoint WHERE bookId = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(bookId)});
        db.close();
    }

    public void deleteQuizContentItembyBookID(String bookId) {

        // Deletes by the book_id column directly, not through the content provider used for quiz
        // reads and writes.
        String sql = "DELETE FROM quizdetail WHERE book_id = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(bookId)});
        db.close();
    }

    public void deletedImageShelfTableRow(String bookid) {

        // Unlike the other delete helpers, this leaves the database open afterwards.
        String quizBookId = "DELETE FROM imageshelf WHERE book_id = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(quizBookId, new Object[]{String.valueOf(bookid)});
    }

    /**
     * This method is used to get list of images from image shelf table.
     *
     * @param bookId
     * @param chapterId
     * @return list of images of the chapter
     */

    public List<ImageShelfVO> getAllImageList(String bookId, String chapterId) {
        // Returns every image of one chapter whose media_type is 1, in SQLite's row order; other
        // media types are left out. The list is empty when nothing matches, and the shared handle
        // is closed before returning.
        List<ImageShelfVO> listData = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String dbStatement = "SELECT * FROM imageshelf WHERE book_id = ? AND chap_id = ? AND media_type = 1";
        Cursor imageShelfVOCursor = db.rawQuery(dbStatement, new String[]{String.valueOf(bookId), String.valueOf(chapterId)});

        // moveToFirst returns false on an empty result, which skips the loop.
        if (imageShelfVOCursor.moveToFirst()) {
            do {
                ImageShelfVO imageShelfVO = new ImageShelfVO();
                imageShelfVO.setBookId(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("book_id")));
                imageShelfVO.setChapterId(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("chap_id")));
                imageShelfVO.setDescription(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("desecription")));
                imageShelfVO.setDownloadedDate(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("last_updated")));
                imageShelfVO.setDownloadStatus(imageShelfVOCursor.getInt(imageShelfVOCursor.getColumnIndex("download_status")));
                imageShelfVO.setImageId(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("image_id")));
                imageShelfVO.setImageUri(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("image_uri")));
                imageShelfVO.setMediaType(imageShelfVOCursor.getInt(imageShelfVOCursor.getColumnIndex("media_type")));
                imageShelfVO.setPath(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("thump_image_upath")));
                imageShelfVO.setTitle(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("title")));
                listData.add(imageShelfVO);
            } while (imageShelfVOCursor.moveToNext());
        }
        imageShelfVOCursor.close();
        db.close();
        return listData;
    }

    public ArrayList<MediaPoint> getAllMediaPoint() {
        // Lists every media point of the current bookId. Each row triggers one more query through
        // getMediaPathFromId, so n media points cost n+1 queries. A row with no mediaPath match
        // still gets a MediaPath object, with nothing set. Any exception stops the loop, and the
        // rows read so far are returned.
        ArrayList<MediaPoint> mediaPointList = new ArrayList<>();
        String query = "select * from " + "mediaPoint" + " where bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor mediaCursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        try {
            if (mediaCursor != null) {
                if (mediaCursor.getCount() > 0 && mediaCursor.moveToFirst()) {
                    do {
                        MediaPoint mediaPointVO = new MediaPoint();
                        String mediaId = mediaCursor.getString(mediaCursor.getColumnIndex("mediaId"));
                        mediaPointVO.setId(mediaId);
                        Log.d("Media","MediaId - "+mediaId);

                        mediaPointVO.setType(mediaCursor.getString(mediaCursor.getColumnIndex("type")));

                        mediaPointVO.setMediaType(mediaCursor.getString(mediaCursor.getColumnIndex("mediaType")));
                        mediaPointVO.setMediaSize(mediaCursor.getString(mediaCursor.getColumnIndex("mediaSize")));
                        mediaPointVO.setOrder(mediaCursor.getString(mediaCursor.getColumnIndex("mediaOrder")));
                        mediaPointVO.setHref(mediaCursor.getString(mediaCursor.getColumnIndex("href")));
                        mediaPointVO.setParentNavId(mediaCursor.getString(mediaCursor.getColumnIndex("navId")));

                        Description description = new Description();
                        description.setDesc(mediaCursor.getString(mediaCursor.getColumnIndex("desc")));
                        mediaPointVO.setDescription(description);

                        mediaPointVO.setMediaPath(getMediaPathFromId(mediaId));
                        mediaPointVO.setTitle(mediaCursor.getString(mediaCursor.getColumnIndex("title")));
                        mediaPointList.add(mediaPointVO);
                    } while (mediaCursor.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != mediaCursor)
                mediaCursor.close();
        }

        Log.d("SQLite","GetAllMediaPoint - Size - "+mediaPointList.size());
        return mediaPointList;
    }

    /**
     * Rows are filtered by bkId, and the media paths are looked up with bkId as well, so they
     * come from bkId's book.
     */
    public ArrayList<MediaPoint> getAllMediaPointForImageShelf(String bkId) {
        ArrayList<MediaPoint> mediaPointList = new ArrayList<>();
        String query = "select * from " + "mediaPoint" + " where bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor mediaCursor = db.rawQuery(query, new String[]{String.valueOf(bkId)});
        try {
            if (mediaCursor != null) {
                if (mediaCursor.getCount() > 0 && mediaCursor.moveToFirst()) {
                    do {
                        MediaPoint mediaPointVO = new MediaPoint();
                        String mediaId = mediaCursor.getString(mediaCursor.getColumnIndex("mediaId"));
                        mediaPointVO.setId(mediaId);
                        Log.d("Media","MediaId - "+mediaId);

                        mediaPointVO.setType(mediaCursor.getString(mediaCursor.getColumnIndex("type")));
                        mediaPointVO.setMediaType(mediaCursor.getString(mediaCursor.getColumnIndex("mediaType")));
                        mediaPointVO.setMediaSize(mediaCursor.getString(mediaCursor.getColumnIndex("mediaSize")));
                        mediaPointVO.setOrder(mediaCursor.getString(mediaCursor.getColumnIndex("mediaOrder")));
                        mediaPointVO.setHref(mediaCursor.getString(mediaCursor.getColumnIndex("href")));
                        mediaPointVO.setParentNavId(mediaCursor.getString(mediaCursor.getColumnIndex("navId")));

                        Description description = new Description();
                        description.setDesc(mediaCursor.getString(mediaCursor.getColumnIndex("desc")));
                        mediaPointVO.setDescription(description);

                        // The one-argument overload would read the bookId field, which a helper
                        // from getInstance leaves null, so this form works without a book-bound
                        // instance.
                        mediaPointVO.setMediaPath(getMediaPathFromId(mediaId, bkId));
                        mediaPointVO.setTitle(mediaCursor.getString(mediaCursor.getColumnIndex("title")));
                        mediaPointList.add(mediaPointVO);
                    } while (mediaCursor.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != mediaCursor)
                mediaCursor.close();
        }

        Log.d("SQLite","GetAllMediaPoint - Size - "+mediaPointList.size());
        return mediaPointList;
    }

    public ArrayList<AdvNavPoint> getAllNavPoint() {
        // Flat list of every navigation point of the current book, roots and children alike, each
        // carrying the media points attached directly to its navId. getBookContent builds the
        // two-level tree instead.
        ArrayList<AdvNavPoint> navPointList = new ArrayList<>();
        String query = "select * from " + "navPoint" + " where bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor navCursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        try {
            if (navCursor != null) {
                if (navCursor.getCount() > 0 && navCursor.moveToFirst()) {
                    do {
                        String navPointId = navCursor.getString(navCursor.getColumnIndex("navId"));
                        AdvNavPoint advNavPoint = new AdvNavPoint();
                        advNavPoint.setAdv_nav_point_id(navPointId);
                        advNavPoint.setPlayOrder(navCursor.getString(navCursor.getColumnIndex("playOrder")));

                        AdvText advText = new AdvText();
                        advText.setTilte(navCursor.getString(navCursor.getColumnIndex("navLabel")));
                        AdvNavLabel advNavLabel = new AdvNavLabel();
                        advNavLabel.setText(advText);
                        advNavPoint.setNavLabel(advNavLabel);

                        int level = navCursor.getInt(navCursor.getColumnIndex("level"));
                        advNavPoint.setLevel(level);

                        // Only level 0 rows are marked as title chapters here, while
                        // getChildChapter and getNavPointFromMediaPoint mark every row they build.
                        if (level == 0) {
                            advNavPoint.setTitleChapter(true);
                        } else {
                            advNavPoint.setTitleChapter(false);
                        }

                        AdvContent advContent = new AdvContent();
                        advContent.setSrc(navCursor.getString(navCursor.getColumnIndex("content")));
                        advNavPoint.setNavContent(advContent);

                        advNavPoint.setLevel(navCursor.getInt(navCursor.getColumnIndex("level")));

                        MediaMap mediaMap = new MediaMap();
                        mediaMap.mMediaPointList = getChildMediaPoint(navPointId);
                        advNavPoint.setMediaMap(mediaMap);

                        advNavPoint.setMediaPoint(null);
                        navPointList.add(advNavPoint);
                    } while (navCursor.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != navCursor) {
                navCursor.close();
            }
        }
        return navPointList;
    }

    public AdvNavMap getBookContent() {
        // Builds the two-level table of contents: the roots first, then a child list for each
        // root. The result is also kept in parentNavPointList and childNavPointMap.
        parentNavPointList = getParentChapter();
        // With no roots, the child lookup is skipped and childNavPointMap keeps its earlier value.
        if (parentNavPointList != null && parentNavPointList.size() > 0)
            childNavPointMap = getChildChapter(parentNavPointList);
        AdvNavMap advNavMap = new AdvNavMap();
        advNavMap.setParentList(parentNavPointList);
        advNavMap.setChildMap(childNavPointMap);
        return advNavMap;
    }

    public String getBookTitle() {
        // Title from the first docTitle row of the book, or null when there is none.
        String bookTitle = null;
        String query = "select * from " + "docTitle" + " where bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor docTitleCursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        try {
            if (docTitleCursor != null) {
                if (docTitleCursor.getCount() > 0 && docTitleCursor.moveToFirst()) {
                    bookTitle = docTitleCursor.getString(docTitleCursor.getColumnIndex("title"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != docTitleCursor)
                docTitleCursor.close();
        }
        return bookTitle;
    }


    public LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> getChildChapter
            (ArrayList<AdvNavPoint> parentNavPointList) {
        // LinkedHashMap keeps parents in the order of the given list, so iterating the map matches
        // parentNavPointList.
        LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childNavPoint =
                new LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>>();

        for (int i = 0; i < parentNavPointList.size(); i++) {
            ArrayList<AdvNavPoint> childNavPointList = new ArrayList<AdvNavPoint>();
            AdvNavPoint parent = parentNavPointList.get(i);
            // level != 0 keeps root rows out, even one that names this parent in parentNavId.
            String query = "select * from " + "navPoint" + " where parentNavId=? and level != 0 and bookId=?";
            SQLiteDatabase db = getReadableDatabase();
            Cursor subNavCursor = db.rawQuery(query,
                    new String[]{String.valueOf(parent.getAdv_nav_point_id()), String.valueOf(bookId)});
            try {
                // A parent with no child rows still gets an entry, holding an empty list.
                if (subNavCursor != null && subNavCursor.getCount() > 0) {
                    // a parent whose rows cannot be read is left out of the map
                    if (!subNavCursor.moveToFirst()) {
                        continue;
                    }
                    do {
                        String navPointId = subNavCursor.getString(subNavCursor.getColumnIndex("navId"));

                        AdvNavPoint advNavPoint = new AdvNavPoint();
                        advNavPoint.setAdv_nav_point_id(navPointId);
                        advNavPoint.setPlayOrder(subNavCursor.getString(subNavCursor.getColumnIndex("playOrder")));
                        advNavPoint.setPathCoverArt(subNavCursor.getString(subNavCursor.getColumnIndex("coverPath")));
                        AdvText advText = new AdvText();
                        advText.setTilte(subNavCursor.getString(subNavCursor.getColumnIndex("navLabel")));
                        AdvNavLabel advNavLabel = new AdvNavLabel();
                        advNavLabel.setText(advText);
                        advNavPoint.setNavLabel(advNavLabel);
                        // Children are marked as title chapters too, and their media are the
                        // points attached directly to each child's navId.
                        advNavPoint.setTitleChapter(true);

                        AdvContent advContent = new AdvContent();
                        advContent.setSrc(subNavCursor.getString(subNavCursor.getColumnIndex("content")));
                        advNavPoint.setNavContent(advContent);
                        advNavPoint.setLevel(subNavCursor.getInt(subNavCursor.getColumnIndex("level")));

                        MediaMap mediaMap = new MediaMap();
                        mediaMap.mMediaPointList = getChildMediaPoint(navPointId);
                        advNavPoint.setMediaMap(mediaMap);
                        advNavPoint.setMediaPoint(null);
                        childNavPointList.add(advNavPoint);

                    } while (subNavCursor.moveToNext());
                }
                // Reached only when no exception occurred, so a parent whose children failed to
                // load is missing from the map rather than mapped to a partial list.
                childNavPoint.put(parent,childNavPointList);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also runs after the continue above, so the cursor of a skipped parent is closed
                // as well.
                subNavCursor.close();
            }
        }
        Log.d("SQLite","GetChildChapter - Size - "+childNavPoint.size());
        return childNavPoint;
    }

    public ArrayList<MediaPoint> getChildMediaPoint(String navId) {
        // Media points attached directly to navId within the current book; each one also gets its
        // MediaPath from another query.
        ArrayList<MediaPoint> mediaPointList = new ArrayList<>();
        String query2 = "select * from " + "mediaPoint" + " where navId=? and bookId=?";
        SQLiteDatabase db2 = getReadableDatabase();
        Cursor mediaCursor = db2.rawQuery(query2, new String[]{String.valueOf(navId), String.valueOf(bookId)});
        try {
            if (mediaCursor != null) {
                if (mediaCursor.getCount() > 0 && mediaCursor.moveToFirst()) {
                    do {
                        MediaPoint mediaPointVO = new MediaPoint();
                        String mediaId = mediaCursor.getString(mediaCursor.getColumnIndex("mediaId"));
                        mediaPointVO.setId(mediaId);

                        mediaPointVO.setType(mediaCursor.getString(mediaCursor.getColumnIndex("type")));
                        mediaPointVO.setMediaType(mediaCursor.getString(mediaCursor.getColumnIndex("mediaType")));
                        mediaPointVO.setMediaSize(mediaCursor.getString(mediaCursor.getColumnIndex("mediaSize")));
                        mediaPointVO.setOrder(mediaCursor.getString(mediaCursor.getColumnIndex("mediaOrder")));
                        mediaPointVO.setHref(mediaCursor.getString(mediaCursor.getColumnIndex("href")));
                        mediaPointVO.setParentNavId(mediaCursor.getString(mediaCursor.getColumnIndex("navId")));

                        Description description = new Description();
                        description.setDesc(mediaCursor.getString(mediaCursor.getColumnIndex("desc")));
                        mediaPointVO.setDescription(description);

                        mediaPointVO.setMediaPath(getMediaPathFromId(mediaId));
                        mediaPointVO.setTitle(mediaCursor.getString(mediaCursor.getColumnIndex("title")));
                        mediaPointList.add(mediaPointVO);
                    } while (mediaCursor.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != mediaCursor)
                mediaCursor.close();
        }
        Log.d("SQLite","GetChildMediaPoint - "+mediaPointList.size());
        return mediaPointList;
    }

    /**
     * This method is used to get an Content for the given NavId from
     * the Navpoint table
     *
     * @param bookId
     * @param navId
     * @return Content
     */
    public String getContentFromNavID(String bookId,String navId) {
        // Keeps the content of the last matching row, so when navId rows repeat, the last one
        // returned wins; null when nothing matches. Unlike getContentFromNavpoint, it takes the
        // book as an argument instead of reading the field.
        String content = null;

        String query = "select content from navPoint where navId = ? AND bookId = ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor navPointCursor = db.rawQuery(query, new String[]{String.valueOf(navId), String.valueOf(bookId)});
        try {
            if (navPointCursor != null) {
                if (navPointCursor.getCount() > 0) {
                    Log.i("SQLLiteHelper####","cursor.getCount() = " +navPointCursor.getCount());
                    if(navPointCursor.moveToFirst()){
                        do {
                            Log.i("SQLLiteHelper####","cursor.getPosition() : " + navPointCursor.getPosition());
                            content = navPointCursor.getString(navPointCursor.getColumnIndex("content"));
                        } while (navPointCursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != navPointCursor)
                navPointCursor.close();
        }
        Log.i("SQLLiteHelper####","Content value = " + content);
        return content;
    }

    public String getContentFromNavpoint(String navId) {

        // Returns the first match's content for the current bookId, or an empty string when
        // nothing matches, where getContentFromNavID returns null.
        String query = "select content from " + "navPoint" + " where navId=? and bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor navPointCursor = db.rawQuery(query, new String[]{String.valueOf(navId), String.valueOf(bookId)});
        String content = "";
        try {
            if (navPointCursor != null) {
                if (navPointCursor.getCount() > 0 && navPointCursor.moveToFirst()) {
                    content = navPointCursor.getString(navPointCursor.getColumnIndex("content"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != navPointCursor)
                navPointCursor.close();
        }
        return content;
    }

    public SQLiteDatabase getDB() {
        // Lazily opens a writable handle and caches it in the static field. After close() is
        // called elsewhere, isOpen turns false and the next call reopens it.
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen())
            sqLiteDatabase = getWritableDatabase();
        return sqLiteDatabase;
    }

    public MediaPath getMediaPathFromId(String id) {
        // Scopes the lookup to the bookId field.
        return getMediaPathFromId(id, bookId);
    }

    private MediaPath getMediaPathFromId(String id, String bkId) {
        // Always returns a MediaPath. Caption, src and thumbSrc come from the first matching row,
        // and the title is set to an empty string; with no match, or after an exception, the
        // object comes back with nothing set.
        MediaPath mediaPath = new MediaPath();
        String query2 = "select * from " + "mediaPath" + " where bookId=? and mediaId=?";
        SQLiteDatabase db2 = getReadableDatabase();
        Cursor mediaPathCursor = db2.rawQuery(query2, new String[]{String.valueOf(bkId), String.valueOf(id)});
        try {
            if (mediaPathCursor != null) {
                if (mediaPathCursor.getCount() > 0 && mediaPathCursor.moveToFirst()) {
                    MediaPathCaption mediaPathCaption = new MediaPathCaption();
                    mediaPathCaption.setmCaption(mediaPathCursor.getString(mediaPathCursor.getColumnIndex("caption")));
                    mediaPath.setCaption(mediaPathCaption);
                    mediaPath.setMediaSrc(mediaPathCursor.getString(mediaPathCursor.getColumnIndex("src")));
                    mediaPath.setMediaThumbSrc(mediaPathCursor.getString(mediaPathCursor.getColumnIndex("thumbSrc")));
                    mediaPath.setTitle("");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != mediaPathCursor)
                mediaPathCursor.close();
        }
        return mediaPath;
    }

    public ArrayList<HashMap<String, String>> getMetaData() {
        // One map per meta row of the current book, each with the keys name and content; an empty
        // list when the book has no rows.
        ArrayList<HashMap<String, String>> metaArrayList = new ArrayList<>();
        String query = "select * from " + "meta" + " where bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor metaCursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        if (metaCursor != null) {
            if (metaCursor.getCount() > 0 && metaCursor.moveToFirst()) {
                do {
                    HashMap<String, String> metaHashMap = new HashMap<>();
                    String metaName = metaCursor.getString(metaCursor.getColumnIndex("name"));
                    String metaContent = metaCursor.getString(metaCursor.getColumnIndex("content"));
                    metaHashMap.put("name", metaName);
                    metaHashMap.put("content", metaContent);
                    metaArrayList.add(metaHashMap);
                } while (metaCursor.moveToNext());
            }
            metaCursor.close();
        }
        return metaArrayList;
    }

    public String getNavLabelFromContent(String bookId, String conts) {
        String navLable = null;
        String query = "select navLabel from navPoint where content LIKE ? AND bookId = ?";
        System.out.println("SQLLiteHelper#### query -- > "+query);
        SQLiteDatabase db = getReadableDatabase();
        // conts is used as a prefix: chapter1 matches both chapter1.xhtml and chapter10.xhtml, and
        // the first row returned wins. Any % or _ in conts acts as a LIKE wildcard, and SQLite's
        // LIKE ignores ASCII case by default.
        Cursor navPointCursor = db.rawQuery(query, new String[]{conts + "%", String.valueOf(bookId)});
        try {
            if (navPointCursor != null) {
                if (navPointCursor.getCount() > 0) {
                    navPointCursor.moveToFirst();
                    navLable = navPointCursor.getString(navPointCursor.getColumnIndex("navLabel"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != navPointCursor)
                navPointCursor.close();
        }
        Log.i("SQLLiteHelper####", "navLabel value = " + navLable);
        return navLable;
    }

    public AdvNavPoint getNavPointFromMediaPoint(String mediaId) {

        // Finds the navigation point that owns the media point through a subquery on mediaPoint,
        // with both sides held to the current bookId. Returns null when no row matches; otherwise
        // builds the first row, with its own direct media points attached.
        String query = "select * from " + "navPoint" + " where navId IN (select navId from mediaPoint where mediaId=? and bookId=?) and bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor navPointCursor = db.rawQuery(query,
                new String[]{String.valueOf(mediaId), String.valueOf(bookId), String.valueOf(bookId)});
        AdvNavPoint advNavPoint = null;
        try {
            if (navPointCursor != null) {
                if (navPointCursor.getCount() > 0 && navPointCursor.moveToFirst()) {
                    advNavPoint = new AdvNavPoint();
                    String navPointId = navPointCursor.getString(navPointCursor.getColumnIndex("navId"));
                    advNavPoint.setAdv_nav_point_id(navPointId);
                    advNavPoint.setPlayOrder(navPointCursor.getString(navPointCursor.getColumnIndex("playOrder")));
                    AdvText advText = new AdvText();
                    advText.setTilte(navPointCursor.getString(navPointCursor.getColumnIndex("navLabel")));
                    AdvNavLabel advNavLabel = new AdvNavLabel();
                    advNavLabel.setText(advText);
                    advNavPoint.setNavLabel(advNavLabel);
                    advNavPoint.setTitleChapter(true);
                    AdvContent advContent = new AdvContent();
                    advContent.setSrc(navPointCursor.getString(navPointCursor.getColumnIndex("content")));
                    advNavPoint.setNavContent(advContent);
                    advNavPoint.setLevel(navPointCursor.getInt(navPointCursor.getColumnIndex("level")));
                    MediaMap mediaMap = new MediaMap();
                    mediaMap.mMediaPointList = getChildMediaPoint(navPointId);
                    advNavPoint.setMediaMap(mediaMap);
                    advNavPoint.setMediaPoint(null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != navPointCursor)
                navPointCursor.close();
        }
        return advNavPoint;
    }

    //ncx
    public HashMap<String, String> getNcxData() {
        // version, lang and xmlns of the first ncx row for the current book; an empty map when
        // there is none.
        HashMap<String, String> ncxData = new HashMap<>();
        String query = "select * from " + "ncx" + " where bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor ncxCursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        if (ncxCursor != null) {
            if (ncxCursor.getCount() > 0 && ncxCursor.moveToFirst()) {
                String version = ncxCursor.getString(ncxCursor.getColumnIndex("version"));
                String lang = ncxCursor.getString(ncxCursor.getColumnIndex("lang"));
                String xmlns = ncxCursor.getString(ncxCursor.getColumnIndex("xmlns"));
                ncxData.put("version", version);
                ncxData.put("lang", lang);
                ncxData.put("xmlns", xmlns);
            }
            ncxCursor.close();
        }
        return ncxData;
    }

    //Queries for Advance Rendering
    //Root Level Chapter
    public ArrayList<AdvNavPoint> getParentChapter() {
        ArrayList<AdvNavPoint> mainNavPointList = new ArrayList<>();
        // Root chapters are the rows with level 0. Each root's MediaMap comes from
        // getParentMediaPoint, so it lists the media of the root's children, not media attached to
        // the root itself.
        String query = "select * from " + "navPoint" + " where level=0 and bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor navCursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        try {
            if (navCursor != null) {
                if (navCursor.getCount() > 0 && navCursor.moveToFirst()) {
                    do {
                        String navPointId = navCursor.getString(navCursor.getColumnIndex("navId"));
                        Log.d("NavMap","NavId - "+navPointId);
                        AdvNavPoint advNavPoint = new AdvNavPoint();
                        advNavPoint.setAdv_nav_point_id(navPointId);
                        advNavPoint.setPlayOrder(navCursor.getString(navCursor.getColumnIndex("playOrder")));
                        advNavPoint.setPathCoverArt(navCursor.getString(navCursor.getColumnIndex("coverPath")));
                        AdvText advText = new AdvText();
                        advText.setTilte(navCursor.getString(navCursor.getColumnIndex("navLabel")));
                        AdvNavLabel advNavLabel = new AdvNavLabel();
                        advNavLabel.setText(advText);
                        advNavPoint.setNavLabel(advNavLabel);
                        advNavPoint.setTitleChapter(true);
                        AdvContent advContent = new AdvContent();
                        advContent.setSrc(navCursor.getString(navCursor.getColumnIndex("content")));
                        advNavPoint.setNavContent(advContent);
                        MediaMap mediaMap = new MediaMap();
                        mediaMap.mMediaPointList = getParentMediaPoint(navPointId);
                        advNavPoint.setMediaMap(mediaMap);
                        advNavPoint.setLevel(navCursor.getInt(navCursor.getColumnIndex("level")));
                        advNavPoint.setMediaPoint(null);
                        Log.d("Main Chapter","NavId - "+navPointId);
                        Log.d("Main Chapter","MediaMap - "+mediaMap.mMediaPointList.size());
                        mainNavPointList.add(advNavPoint);
                    } while (navCursor.moveToNext());
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            navCursor.close();
        }
        Log.d("SQLite","GetMainChapter - Size - "+mainNavPointList.size());
        return mainNavPointList;
    }

    //Root Level MediaPoint
    public ArrayList<MediaPoint> getParentMediaPoint(String mainNavId) {
        ArrayList<MediaPoint> mediaPointList = new ArrayList<>();
        // Selects media whose navId belongs to a child of mainNavId. For root ch1 with children
        // ch1.1 and ch1.2, media on ch1.1 and ch1.2 are returned, and media attached to ch1 itself
        // are not.
        String query2 = "select * from " + "mediaPoint" + " where navId IN (select navId from navPoint where parentNavId=? and bookId=?) and bookId=?";
        Log.d("AdvQuery", " - "+ query2);
        SQLiteDatabase db2 = getReadableDatabase();
        Cursor mediaCursor = db2.rawQuery(query2,
                new String[]{String.valueOf(mainNavId), String.valueOf(bookId), String.valueOf(bookId)});
        Log.d("AdvQuery","Cursor Size - "+mediaCursor.getCount());
        try {
            if (mediaCursor != null) {
                if (mediaCursor.getCount() > 0 && mediaCursor.moveToFirst()) {
                    do {
                        MediaPoint mediaPointVO = new MediaPoint();
                        String mediaId = mediaCursor.getString(mediaCursor.getColumnIndex("mediaId"));
                        mediaPointVO.setId(mediaId);

                        mediaPointVO.setType(mediaCursor.getString(mediaCursor.getColumnIndex("type")));
                        mediaPointVO.setMediaType(mediaCursor.getString(mediaCursor.getColumnIndex("mediaType")));
                        mediaPointVO.setMediaSize(mediaCursor.getString(mediaCursor.getColumnIndex("mediaSize")));
                        mediaPointVO.setOrder(mediaCursor.getString(mediaCursor.getColumnIndex("mediaOrder")));
                        mediaPointVO.setHref(mediaCursor.getString(mediaCursor.getColumnIndex("href")));
                        mediaPointVO.setParentNavId(mediaCursor.getString(mediaCursor.getColumnIndex("navId")));

                        Description description = new Description();
                        description.setDesc(mediaCursor.getString(mediaCursor.getColumnIndex("desc")));
                        mediaPointVO.setDescription(description);

                        mediaPointVO.setMediaPath(getMediaPathFromId(mediaId));
                        mediaPointVO.setTitle(mediaCursor.getString(mediaCursor.getColumnIndex("title")));
                        mediaPointList.add(mediaPointVO);
                    } while (mediaCursor.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            mediaCursor.close();
        }

        Log.d("SQLite","GetParentMediaPoint - Size - "+mediaPointList.size());
        return mediaPointList;
    }

    public String getParentNavIdFromNavPoint(String bookId, String navId) {
        String parentNavId = null;
        // Returns the parentNavId of the last matching row, or null when the navId is unknown or
        // its parent is stored as NULL.
        String query = "select parentNavId from navPoint where navId = ? AND bookId = ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor parentNavCursor = db.rawQuery(query, new String[]{String.valueOf(navId), String.valueOf(bookId)});
        try {
            if (parentNavCursor != null) {
                if (parentNavCursor.getCount() > 0 && parentNavCursor.moveToFirst()) {
                    do {
                        parentNavId = parentNavCursor.getString(parentNavCursor.getColumnIndex("parentNavId"));
                    } while (parentNavCursor.moveToNext());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            parentNavCursor.close();
        }
        return parentNavId;
    }

    /**
     * This method is used to get all the quiz related details
     * from quizdetail table for given book id.
     *
     * @param bookId
     * @return List
     */
    public List<Quizdata> getQuizData(String bookId) {
        // Reads through the ContentResolver rather than this helper's database. Returns null when
        // the provider gives no cursor, and an empty list when the book has no rows.
        List<Quizdata> quizdataList = null;
        String selectableStatement = "book_id=?";
        Cursor cursor = contentReso.query(QuizDetail.CONTENT_URI, null, selectableStatement,
                new String[]{String.valueOf(bookId)}, null);
        if (cursor != null) {
            quizdataList = new ArrayList<>();
            if (cursor.getCount() > 0) {
                // A fresh cursor sits before its first row, so moveToNext visits every row.
                while (cursor.moveToNext()) {
                    quizdataList.add(getQuizContent(bookId, cursor));
                }
            }
            cursor.close();
        }
        return quizdataList;
    }

    public Quizdata getQuizItemItemFromQuizContentTable(String rowID, String bookId) {
        Quizdata quizdataObject = null;

        // Looks the entry up by the URI that QuizDetail.getUri builds from rowID; addQuizData
        // passes a timeStamp here. bookId does not filter the query and is only passed on. With
        // several rows the last one is returned; with none, null.
        Cursor cursor = contentReso.query(QuizDetail.getUri(rowID), null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    quizdataObject = getQuizContent(bookId, cursor);
                }
            }
            cursor.close();
        }
        return quizdataObject;
    }

    public int getSelectedMediaPointPosition(String mediaId) {
        // Returns the rowid of the first match for the current book. Automatically assigned rowids
        // start at 1, so 0 signals no match, unless a row was inserted with an explicit id of 0.
        int position = 0;
        String query = "select id from " + "mediaPoint" + " where mediaId=? and bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor mediaCursor = db.rawQuery(query, new String[]{String.valueOf(mediaId), String.valueOf(bookId)});
        try {
            if (mediaCursor != null) {
                if (mediaCursor.getCount() > 0 && mediaCursor.moveToFirst()) {
                    position = mediaCursor.getInt(mediaCursor.getColumnIndex("id"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != mediaCursor)
                mediaCursor.close();
        }
        return position;
    }

    public ImageShelfVO getallList(String imageURI, String bookid) {
        // A single ImageShelfVO is overwritten for each row matching the URI and book, so the
        // returned object holds the last match; with no match it comes back with no fields set.
        // listData only feeds the logged count. The shared handle is closed before returning.
        List<ImageShelfVO> listData = new ArrayList<>();
        ImageShelfVO imageShelfVO = new ImageShelfVO();
        SQLiteDatabase db = this.getReadableDatabase();

        String dbStatement = "SELECT * FROM imageshelf WHERE image_uri = ? AND book_id = ?";
        System.out.println("DatabaseOperations.getAllbookinformation() " + dbStatement);

        Cursor imageShelfVOCursor = db.rawQuery(dbStatement, new String[]{String.valueOf(imageURI), String.valueOf(bookid)});
        if (imageShelfVOCursor.moveToFirst()) {
            do {
                imageShelfVO.setBookId(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("book_id")));
                imageShelfVO.setChapterId(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("chap_id")));
                imageShelfVO.setDescription(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("desecription")));
                imageShelfVO.setDownloadedDate(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("last_updated")));
                imageShelfVO.setDownloadStatus(imageShelfVOCursor.getInt(imageShelfVOCursor.getColumnIndex("download_status")));
                imageShelfVO.setImageId(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("image_id")));
                imageShelfVO.setImageUri(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("image_uri")));
                imageShelfVO.setMediaType(imageShelfVOCursor.getInt(imageShelfVOCursor.getColumnIndex("media_type")));
                imageShelfVO.setPath(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("thump_image_upath")));
                imageShelfVO.setTitle(imageShelfVOCursor.getString(imageShelfVOCursor.getColumnIndex("title")));

                listData.add(imageShelfVO);
            } while (imageShelfVOCursor.moveToNext());
            System.out.println("DatabaseOperations.getallPrduct_idList==> " + listData.size());
        }
        imageShelfVOCursor.close();
        db.close();

        return imageShelfVO;
    }


    //Insert Statement of Advance Table
    public long insert(Context context, String TableName, ContentValues values) {
        // Puts the bookId field into values, replacing any bookId the caller set, so every row
        // lands under this helper's book; values is changed in place. db.insert returns -1 on
        // failure rather than throwing, and the handle stays open.
        values.put("bookId", bookId);
        SQLiteDatabase db = this.getWritableDatabase();
        long rowId = db.insert(TableName, null, values);
        if (Logger.isDebugLevel()) {
            Logger.debug(SQLLiteHelper.class, "*****NAVPOINT INSERTED  ROW ID******" + rowId);
        }
        Log.d("SQLite","Insert - "+values.toString()+" RowId - "+rowId);
        return rowId;
    }

    /**
     * This method creates the triggers that copy the download status and download
     * percentage from bookshelf to ebooks, copy the thumbnail image uri from ebooks
     * to bookshelf, and delete a book's selections when it is deleted from bookshelf
     *
     * @param db
     */
    public void insertTrigger(SQLiteDatabase db) {
        StringBuilder queryBuilder1 = new StringBuilder();
        // The AFTER INSERT and AFTER UPDATE triggers on bookshelf push download_status into the
        // ebooks row with the same _id; when ebooks has no such row, the UPDATE changes nothing.
        queryBuilder1.append("CREATE TRIGGER DOWNLOADSTATUS_INSERT_TRIGGER AFTER INSERT ON bookshelf");
        queryBuilder1.append(" BEGIN UPDATE ebooks");
        queryBuilder1.append(" SET download_status=NEW.download_status");
        queryBuilder1.append(" WHERE _id= NEW._id");
        queryBuilder1.append(" ; END ;");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder1.toString();
            Logger.debug(SQLLiteHelper.class, "Download status insert" + query);
        }
        // None of these statements use IF NOT EXISTS. onCreate calls this on a new database, where
        // no trigger of these names exists yet.
        db.execSQL(queryBuilder1.toString());
        StringBuilder queryBuilder2 = new StringBuilder();
        // The update triggers have no column list, so they fire on every bookshelf update, even
        // one that leaves download_status unchanged.
        queryBuilder2.append("CREATE TRIGGER DOWNLOADSTATUS_UPDATE_TRIGGER AFTER UPDATE ON bookshelf");
        queryBuilder2.append(" BEGIN UPDATE ebooks");
        queryBuilder2.append(" SET download_status=NEW.download_status");
        queryBuilder2.append(" WHERE _id= NEW._id");
        queryBuilder2.append(" ; END ;");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder2.toString();
            Logger.debug(SQLLiteHelper.class, "Download status update" + query);
        }
        db.execSQL(queryBuilder2.toString());
        StringBuilder queryBuilder3 = new StringBuilder();
        queryBuilder3.append("CREATE TRIGGER DOWNLOADPERCENTAGE_INSERT_TRIGGER AFTER INSERT ON bookshelf");
        queryBuilder3.append(" BEGIN UPDATE ebooks");
        queryBuilder3.append(" SET download_percentage=NEW.download_percentage");
        queryBuilder3.append(" WHERE _id= NEW._id");
        queryBuilder3.append(" ; END ;");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder3.toString();
            Logger.debug(SQLLiteHelper.class, "Download percentage insert" + query);
        }
        db.execSQL(queryBuilder3.toString());
        StringBuilder queryBuilder4 = new StringBuilder();
        queryBuilder4.append("CREATE TRIGGER DOWNLOADPERCENTAGE_UPDATE_TRIGGER AFTER UPDATE ON bookshelf");
        queryBuilder4.append(" BEGIN UPDATE ebooks");
        queryBuilder4.append(" SET download_percentage=NEW.download_percentage");
        queryBuilder4.append(" WHERE _id= NEW._id");
        queryBuilder4.append(" ; END ;");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder4.toString();
            Logger.debug(SQLLiteHelper.class, "Download percentage update" + query);
        }
        db.execSQL(queryBuilder4.toString());
        StringBuilder queryBuilder5 = new StringBuilder();
        // Copies the other way, from ebooks to bookshelf. An ebooks update therefore updates
        // bookshelf, which fires the two bookshelf update triggers. SQLite's default of recursive
        // triggers off keeps a trigger that is already running from firing again, which ends the
        // chain.
        queryBuilder5.append("CREATE TRIGGER THUMB_IMAGE_INSERT_TRIGGER AFTER INSERT ON ebooks");
        queryBuilder5.append(" BEGIN UPDATE bookshelf");
        queryBuilder5.append(" SET thumb_image_uri=NEW.thumb_image_uri");
        queryBuilder5.append(" WHERE _id= NEW._id");
        queryBuilder5.append(" ; END ;");
        db.execSQL(queryBuilder5.toString());
        if (Logger.isDebugLevel()) {
            String query = queryBuilder5.toString();
            Logger.debug(SQLLiteHelper.class, "Download Image insert " + query);
        }
        StringBuilder queryBuilder6 = new StringBuilder();
        queryBuilder6.append("CREATE TRIGGER THUMB_IMAGE_UPDATE_TRIGGER AFTER UPDATE ON ebooks");
        queryBuilder6.append(" BEGIN UPDATE bookshelf");
        queryBuilder6.append(" SET thumb_image_uri=NEW.thumb_image_uri");
        queryBuilder6.append(" WHERE _id= NEW._id");
        queryBuilder6.append(" ; END ;");
        if (Logger.isDebugLevel()) {
            String query = queryBuilder6.toString();
            Logger.debug(SQLLiteHelper.class, "Download Image update " + query);
        }
        db.execSQL(queryBuilder6.toString());
        StringBuilder queryBuilderContraintTriggerforBook = new StringBuilder();
        // BEFORE DELETE removes the book's selections ahead of the bookshelf row. updateTriggers
        // creates the same rule under another name on upgrade.
        queryBuilderContraintTriggerforBook.append("CREATE TRIGGER fkdelete_epubSelections_books_bookId BEFORE DELETE ON bookshelf");
        queryBuilderContraintTriggerforBook.append(" FOR EACH ROW BEGIN DELETE FROM epubSelections WHERE book_Id = OLD._id; END;");
        db.execSQL(queryBuilderContraintTriggerforBook.toString());
    }

    public boolean isBookExits() {
        // True when the current book has at least one navPoint row; every column is fetched only
        // to read the count.
        boolean bookExits = false;
        String query = "select * from " + "navPoint" + " where bookId=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor navCursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        if (navCursor != null) {
            if (navCursor.getCount() > 0) {
                bookExits = true;
            }
            navCursor.close();
        }
        Log.d("SQLite","IsBookExits - "+bookExits);
        return bookExits;
    }

    /**
     * This method is used to verify whether the table is exist or not in the db
     *
     * @param tableName
     * @return boolean
     */
    public boolean isTableExists(String tableName) {
        // A null name returns false without touching the database.
        if (tableName == null) {
            return false;
        }
        SQLiteDatabase db;
        db = getReadableDatabase();
        // COUNT(*) always yields exactly one row, so the count alone decides the result. The type
        // = table filter leaves out indexes, views and triggers of the same name.
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName});
        if (!cursor.moveToFirst()) {
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this inside a transaction when the file has no version yet. Any
        // exception that escapes rolls the transaction back and leaves the version unset, so the
        // next open tries again. Tables are created before insertTrigger, because its triggers
        // reference bookshelf, ebooks and epubSelections.
        Log.e("sqloncreate", "oncreate timestamp=" + System.currentTimeMillis());
        if (Logger.isDebugLevel()) {
            Logger.debug(SQLLiteHelper.class, "onCreate db ");
        }

        // These statements are not wrapped, and neither are createArticleFavourite and
        // insertTrigger below, so a failure in any of them aborts creation. The tables in between
        // are wrapped, and a failure there is only printed.
        db.execSQL(getSettingsQuery());
        db.execSQL(getEbooksQuery());
        db.execSQL(getAdditionalInfo());
        db.execSQL(getBookshelfQuery());
        db.execSQL(getCategoriesQuery());
        db.execSQL(getBookmarksQuery());
        db.execSQL(getImageshelfQuery());
        db.execSQL(getEpubSelectionsTableCreateStatement());//creating table to store the NotesTable. This is called selections
        db.execSQL(getQuizDetailHistory());
        /**
         * Table IpefToBook, part of Pre-Entitlement changes
         */
        try {
            // Each table from here on is created in its own try, so one failure still lets the
            // following tables be created.
            db.execSQL(getIpefToBookQuery());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(getNavPointQuery());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(getDocTitleQuery());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(getMediaPathQuery());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try{
            db.execSQL(getMediaPointQuery());
        }catch (SQLException e){
            e.printStackTrace();
        }
        try{
            db.execSQL(getMetaQuery());
        }catch (SQLException e){
            e.printStackTrace();
        }
        try {
            db.execSQL(getNcxQuery());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            // Must come after the epubSelections creation above, since it alters that table to add
            // pdfSelectionId.
            updatePdfSelectionTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(createBookshelfToJournal());
        } catch (Exception e) {
            Log.e("TAG","Journal table creation failure");
            e.printStackTrace();
        } finally {
            // Logged from finally, so it appears even after the failure message above.
            Log.e("TAG","Journal table creation Success");
        }
        try{
            db.execSQL(createArticleInfo());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        db.execSQL(createArticleFavourite());
        insertTrigger(db);
        Log.e("SQLOnCreate", "onCreate timestamp end=" + System.currentTimeMillis());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        Log.e("SQLOnUpgrade", "onUpgrade timestamp=" + System.currentTimeMillis());
        Log.e("SQLLiteHelper", " onUpgrade method");
        // Checked before any migration step, so the attach in updateEpubselectionsBookmarks runs
        // only when that file is present.
        boolean isBookMarkDBExist = doesDatabaseExist(this.context, "/data/data/com.lexisnexis.lexread/databases/bsabookmark.db");
        // SQLiteOpenHelper passes the version given to its constructor, DB_VERSION, as newVer.
        // oldVer is not consulted, so these steps run for any older version. The bookshelf, ebooks
        // and imageshelf column additions are unguarded and need their columns absent, while
        // pdfSelectionId and media_type are checked for first.
        if (newVer == DB_VERSION) {
            try {
                db.execSQL(getIpefToBookQuery());
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateBookshelfQuery(db);
            updateEbooksQuery(db);
            updateSettingsTable(db);

            mGooglePreferences.setonbookshelf(true);
            updateEpubSelectionTableForPdf(db);
            updateImageShelfQuery(db);
            if (!isColumnExists(db, "imageshelf", "media_type")) {
                updateMediaTypeImageShelfQuery(db);
            }
        } else if (oldVer < newVer) {

            //If more changes required  add the new funtion here
            updatePdfSelectionTable(db);
            // Unlike the first branch, media_type is added without an isColumnExists check, so
            // this throws when imageshelf already has the column.
            updateMediaTypeImageShelfQuery(db);
        }

        // Runs on every upgrade, whatever the versions.
        copyFilesOnMigration();
        if (isBookMarkDBExist) {
            // Must come after the steps above that add pdfSelectionId, since the copied rows fill
            // that column. It ends and restarts the helper's transaction, so the later steps run
            // in a new one.
            updateEpubselectionsBookmarks(db);
        }

        /** reseting the Catalogs anchor key to get sync catalogs **/
        resetCatalogsAnchor(db);
        /** reseting the BookShelf anchor key to get sync bookshelf  **/
        resetBookShelfAnchor(db);

        // Its trigger repeats the delete rule that insertTrigger creates, so deleting a bookshelf
        // row clears that book's selections whichever way the database was built.
        updateTriggers(db);

        Log.e("SQLOnUpgrade", "onUpgrade timestamp end=" + System.currentTimeMillis());
    }

    public void updateImageShelfDownloadStatus(String bookId, String chapterId, String imageId, int downloadStatus) {
        // Sets download_status on the imageshelf rows that match the book, chapter and image ids;
        // with no match, nothing is updated. The three ids go straight into the selection
        // arguments, where Android rejects a null bind value, so none of them may be null. The
        // shared handle is closed afterwards.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("download_status", downloadStatus);

        db.update("imageshelf", values, "book_id=? AND chap_id=? AND image_id=?", new String[]{bookId, chapterId, imageId});
        db.close();

    }

    public void updateImageShelfDownloadThumpnailImage(String bookId, String chapterId, String imageId, String proeductPath) {
        // Same match and rules as updateImageShelfDownloadStatus. proeductPath may be null, which
        // stores NULL in thump_image_upath.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("thump_image_upath", proeductPath);
        db.update("imageshelf", values, "book_id=? AND chap_id=? AND image_id=?", new String[]{bookId, chapterId, imageId});
        db.close();
    }
}
