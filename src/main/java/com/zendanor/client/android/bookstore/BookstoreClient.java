/*
 * Implements the ServiceClient facade as one lazily created object that joins a local Storage
 * database, a settings map and JSON POST/GET calls to the bookstore server. Construction runs
 * init(), which fills the settings from storage or the bundled deviceconfig.properties asset and
 * derives host and serverURL. When the catalog table is empty, init also starts a catalogue sync
 * on a background thread and waits for its first page. The login paths store the user id under
 * AuthSettings in both the map and storage, and the sync methods then page catalogue, bookshelf
 * and category data into storage. Per-book threads pull online bookmarks, highlights and notes and
 * then push local insert, update and delete arrays, while many thin overrides simply forward to
 * storage.
 */
package com.zendanor.client.android.bookstore;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zendanor.android.commons.AESEncryption;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.DownloadImageQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bookstore.webservice.download.ThumbnailManager;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bookstore.webservice.parser.SyncCatlog;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.AES256Key;
import com.zendanor.client.platform.api.task.GetRequest;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves the whole process. The isSyncInProgress flag is shared by doSync,
 * doSyncCatalog, getAllArticleDetails and getAllIssueDetails. The settings map, the download
 * basket and the empty-request flags are read and written by several threads started from here:
 * the initial sync thread, the AsyncTasks and the per-book annotation sync threads.
 */
public class BookstoreClient implements ServiceClient {

    /**
     * Filled on the first getInstance call and returned afterwards. The PDF annotation sync
     * methods hand this static reference, not this, to the JSON parser; once construction has
     * finished the two are the same object.
     */
    private static ServiceClient instance = null;
    /**
     * Last AuthSettings parsed from a login or account-creation response. institutionalLogin
     * builds its own AuthSettings and does not touch this field, so getAuthSettings keeps
     * returning whatever was stored before.
     */
    private AuthSettings auth;
    /**
     * Base server address, copied from the server.url setting in init. The article and issue GET
     * calls, the OpenID user lookup and the fallback in isExistServerUrlInDb use it directly,
     * without the API version segment.
     */
    private String host;
    /**
     * host followed by the server.api.version setting. Every URI_* path for login, register,
     * catalogue, bookshelf, categories and download is appended to this value.
     */
    private String serverURL;
    /**
     * In-memory copy of the settings table, with keys such as AuthSettings, loginlevel, server.url
     * and app.catlogs.syncanchor. The request builders read the user id and login level from here
     * rather than from storage, so every write path updates both this map and storage.
     */
    private Map<String, String> settings;
    /**
     * Parser for catalogue, bookshelf, category and login responses. The annotation sync methods
     * use the separate jsonParser field instead.
     */
    private JSONParser jParser;
    /**
     * ANDROID_ID value stored by setDeviceId during init. It is sent as deviceId by the account,
     * login and bookshelf request objects.
     */
    private String devicelocalId;
    private Context context;
    private Storage storage;
    /**
     * Book download queue, created on the first addToDownloadBasket call and reused afterwards.
     * RemoveExistingUserInfo and logout drain its concurrentQueue and stop it.
     */
    private DownloadBookQueue basket;
    private List<ShelfItem> backup;
    /**
     * Broadcast after syncs and deletions. The login paths add a login=true extra to this shared
     * intent, and that extra stays on it for every later broadcast.
     */
    private Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    private Intent loadBookshelfIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.bookshelf");
    /**
     * Relative paths appended to serverURL, so each request goes to host, then API version, then
     * path.
     */
    private final static String URI_USER_LOGIN = "/login";
    private final static String URI_REGISTER = "/register";
    private final static String URI_SYNCCATALOGUE = "/synccatalogue";
    private final static String URI_MYBOOKSHELF = "/mybookshelf";
    private final static String URI_DEREGISTER = "/deregisterdevice";
    private final static String URI_GETCATEGORIES = "/getcategories";
    private final static String URI_PRODUCT = "/product";
    private final static String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
    /**
     * Epub and PDF annotation paths, appended to the per-book server address from
     * isExistServerUrlInDb rather than to serverURL, so a book stored with its own server address
     * is synced there.
     */
    private final static String URI_SYNC_ONLINE_BOOKMARKS="/api/v2.0/epub/syncOnlineBookmarks";
    private final static String URI_SYNC_OFFLINE_BOOKMARKS="/api/v2.0/epub/syncOfflineBookmarks";

    private final static String URI_SYNC_ONLINE_HIGHLITES="/api/v2.0/epub/syncOnlineHighlights";
    private final static String URI_SYNC_OFFLINE_HIGHLITES="/api/v2.0/epub/syncOfflineHighlights";
    private final static String URI_SYNC_PDF_ONLINE_HIGHLIGHTS="/webcall/synconlineuserhighlights";
    private final static String URI_SYNC_PDF_OFFLINE_HIGHLIGHTS="/webcall/syncofflineuserhighlights";
    private final static String URI_SYNC_PDF_ONLINE_NOTES="/webcall/synconlineusernotes";

    private final static String URI_SYNC_PDF_OFFLINE_NOTES="/webcall/syncofflineusernotes";

    private final static String URI_SYNC_PDF_ONLINE_BOOKMARKS="/webcall/synconlineuserbookmarks";
    private final static String URI_SYNC_PDF_OFFLINE_BOOKMARKS="/webcall/syncofflineuserbookmarks";

    /**
     * Key names for request bodies. LOGIN_PARAMS_LOCAL, LOGIN_PARAMS_LOCALE and
     * PDF_SYNC_PARAM__LOCAL all name the same JSON key.
     */
    private final static String SYNC_PARAMS_APP_VER = "appVer";
    private final static String SYNC_PARAM_LAST_SYNC = "lastSyncTime";
    private final static String SYNC_PARAM_API_KEY = "apiKey";
    private final static String SYNC_PARAM_DEVICE_ID = "deviceId";
    private final static String SYNC_PARAM_DEV_ID = "devId";
    private final static String SYNC_PARAM_BOOKMARKS = "bookmarks";
    private final static String SYNC_PARAM_HIGHLIGHTS = "highlights";
    private final static String SYNC_PARAM_UPDATE_BOOKMARK = "updateRecord";
    private final static String SYNC_PARAM_INSERT_BOOKMARK = "insertRecord";
    private final static String SYNC_PARAM_DELETE_BOOKMARK = "deleteRecord";
    private final static String LOGIN__API_VER = "version";
    private final static String LOGIN_PARAMS_LOCAL = "local";
    private final static String LOGIN_PARAMS_LOCALE = "local";
    private final static String LOGIN_PARAMS_USERNAME = "uname";
    private final static String LOGIN_PARAMS_PASSWORD = "pass";
    private final static String LOGIN_PARAMS_DEVICE_ID = "deviceId";
    private final static String LOGIN_PARAMS_APP_VER = "appVer";
    /**
     * Keys used only by the PDF request builders, which send the user under both uid and userId.
     */
    private final static String PDF_SYNC_PARAM__LASTSYNC="lastsynctime";
    private final static String PDF_SYNC_PARAM__IPC_ACCOUNT_ID="AccountId";

    private final static String PDF_SYNC_PARAM__APPVER="appVer";
    private final static String PDF_SYNC_NOTES="notes";
    private final static String PDF_SYNC_NOTES_API_KEY="apikey";

    private final static String PDF_SYNC_PARAM__DEVID="devId";
    private final static String PDF_SYNC_PARAM__DEVICE="deviceId";
    private final static String PDF_SYNC_PARAM__LOCAL="local";
    private final static String PDF_SYNC_PARAM__UID="uid";
    private final static String PDF_SYNC_PARAM__IPCMODALBOOKID="IPCMODALBOOKID";

    private final static String PARAM_VERSION = "version";

    private final static String PARAM_USERID = "userId";

    /**
     * Suffix added to every timestamp preference key. For example, ONLINE_SYNC_TIMESTAMP_BOOKMARK
     * is stored as onlineBookmarkSyncTimeStamp@.
     */
    private final static String EXTRA_STRING = "@";

    /**
     * Added after the file name by getConfigUrl, so the config name book1 is requested as
     * <server.url>/book1.xml.
     */
    private final static String FILE_EXTENTION_ON_SERVER = ".xml";
    /**
     * Page size for the catalogue sync loops and the reset value in the bookshelf tasks'
     * onPostExecute.
     */
    private static final int PAGE_LIMIT = 20;
    /**
     * Handed out through getDownloadLock and getIsDownloadLocked so other components can
     * coordinate downloads; this class only stores them.
     */
    private Object downloadLock=new Object();
    private Boolean isDownloadLocked=true;
    /**
     * Returned by getConcurrentLinkedQueue for callers to share; nothing in this class adds to it.
     */
    private ConcurrentLinkedQueue<String> concurrentLinkedQueue=new ConcurrentLinkedQueue<String>();
    /**
     * Declared as Object so it can go straight into JSONObject.put. The download version value is
     * used only by getJSONRequestObject_2.
     */
    private Object appVersion = "3.3.0.1";
    private Object apiVersion_download="5.1";
    private Object local="en";
    private TelephonyManager telephonyManager;
    /**
     * Device id sent by the offline annotation and PDF requests. It is assigned only on init's
     * first-run path, where settings had to be loaded from the asset.
     */
    private String androidDeviceId;
    private String locale;
    /**
     * Image download queue, created on the first addToImageDownloadBasket call and restarted on a
     * new thread whenever it reports itself stopped.
     */
    private DownloadImageQueue imageBasket;
    /**
     * Guard against overlapping catalogue syncs. doSync and doSyncCatalog set it and clear it on
     * every exit, while the article and issue fetches only check it and return early.
     */
    private boolean isSyncInProgress;
    /**
     * Ebooks folder with a trailing slash, set by initDownloadDirectory and passed to the download
     * queue when the queue is created.
     */
    private String downloadDirectory;


    /**
     * Key read from the privatekey setting. AESEncryption uses it to encrypt passwords in login
     * and createNewAccount.
     */
    private String privatekey;
    /**
     * Optional full login address from the login.url setting. When it is set and non-empty, login
     * posts there instead of to serverURL + /login.
     */
    private String loginURL;
    /**
     * Buffer size in bytes (8 × 1024 = 8192) for the config download and the config stream.
     */
    private static final int CHUNK_SIZE = 8 * 1024;


    private static final String TAG_DOWNLOAD_CONFIG_FILE="Config File Download";

    /**
     * Security module whose master key encrypts and decrypts the institution id.
     */
    private Security mSecurity;
    /**
     * Preferences handle that many methods fetch again before use. It stays null until the first
     * fetch, which is why getJSONRequestObject checks it for null.
     */
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * Same kind of preferences object, fetched once in the constructor. It holds the per-key
     * annotation sync timestamps.
     */
    private GoogleVersionPreferences mVersionPreferences;
    private JSONParser jsonParser;

    /**
     * Raw display.buy setting; isBuyButtonEnabled tests it for the text true.
     */
    private String displayBuyButton;
    /**
     * Together with lock, forms the handshake that lets init wait for the first page of the
     * background catalogue sync.
     */
    private boolean isFirstPageSynched;
    private Object lock=new Object();
    /**
     * Issue ids collected through setIssue. Because this is a HashSet, adding the same id twice
     * leaves getIssueCount unchanged.
     */
    public Set<String> issuesList = new HashSet<String>();

    /**
     * Scratch coordinates written by createNotesPDFRequest for each note. They are only consistent
     * while that builder runs inside the synchronized block of syncOfflineNotesPDF.
     */
    private String X1;
    private String Y1;
    private String X2;
    private String Y2;

    /**
     * Written by the bookmark and highlight/notes request builders and read straight after them in
     * the same synchronized(this) block, so one thread's result is not replaced by another's
     * before it is checked.
     */
    private boolean isBookmarkEmptyRequest;
    private boolean isHighlightEmptyRequest;
    /**
     * Eight preference keys, one for each combination of retail or CP, epub or PDF, and bookmark
     * or highlight. getTimeStamp and getPDFTimeStamp read them, and the sync methods store server
     * timestamps under them.
     */
    private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK="onlineBookmarkSyncTimeStamp";
    private static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES="onlineHilitesSyncTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK="onlineBookmarkSyncPdfTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES="onlineHilitesSyncPdfTimeStamp";
    private static String ONLINE_CPSYNC_TIMESTAMP_BOOKMARK="onlineBookmarkCpSyncTimeStamp";
    private static String ONLINE_CPSYNC_TIMESTAMP_HIGHLIGHTES="onlineHilitesCpSyncTimeStamp";
    private static String ONLINE_CPSYNC_PDF_TIMESTAMP_BOOKMARK="onlineBookmarkCpPdfSyncTimeStamp";
    private static String ONLINE_CPSYNC_PDF_TIMESTAMP_HIGHLIGHTES="onlineHilitesCpPdfSyncTimeStamp";
    /**
     * Private preferences file that holds only the publisher_update flag, written by
     * setLatestSyncAnchor and read by getPublisherUpdated.
     */
    private SharedPreferences mPublisherUpdatePreferences;

    /**
     * Values passed as bookType to getTimeStamp and getPDFTimeStamp: 1 selects the retail keys and
     * 0 the CP keys.
     */
    private static final int RETAIL_BOOK=1;
    private static final int CP_BOOK=0;
    public static final String AUTH_SETTINGS = "AuthSettings";
    /**
     * Public mutable defaults that makeOpenIDAuthRequest overwrites with values from the OpenID
     * user JSON.
     */
    public static String uId = "uid";
    public static String uId1 = "uid1";
    public static String name = "name";
    public static String email = "email";
    public static String Elan_ID = "elanID";
    public static final String PREFS = "PREFS";

    /**
     * Stream last returned by getConfigurationStream; closeConfigFileStream closes it.
     */
    BufferedInputStream configStream = null;
    /**
     * Set from the trimmed input by login and from preferred_username by makeOpenIDAuthRequest.
     */
    public String username;


    /**
     * Order matters here. storage must exist before init because init loads settings from it, and
     * both preference handles and both parsers must be ready before the sync that init may start.
     * When the catalog table is empty, this constructor blocks until that sync delivers its first
     * page or finishes.
     */
    private BookstoreClient(Context context) {
        this.jParser = new JSONParser(context);
        this.context = context;
        storage = StorageFactory.getInstance(context).getStorage();
        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        mVersionPreferences= GoogleVersionPreferences.getGoogleAppVersion(context);
        jsonParser = new JSONParser(context);
        // Private preferences file for the publisher_update flag.
        mPublisherUpdatePreferences = context.getSharedPreferences("pubslisher_date", Context.MODE_PRIVATE);

        ThumbnailManager.setCacheMemory(context);

        init();


        // Runs after init; it creates the ebooks/tmp folder and sets downloadDirectory, which the
        // download queue receives when it is first built.
        initDownloadDirectory();
    }


    /**
     * Wipes the current user's local state. It clears the storage backup list, cancels queued
     * downloads, deletes the auth setting and both sync anchors, empties the bookshelf and
     * bookmark tables, resets download status, deletes the user's book folder and PDF, and resets
     * the retail epub timestamps.
     */
    private void RemoveExistingUserInfo() {
        if (storage.getBackup() != null) {
            storage.getBackup().clear();
        }

        if (basket != null) {
            // A ConcurrentLinkedQueue iterator tolerates removal during the loop, so items can be
            // dropped while iterating. Items are removed only when loginlevel is neither 2 nor 3.
            if (!basket.concurrentQueue.isEmpty()) {
                for (String issueItem : basket.concurrentQueue) {
                    String level = getSetting().get("loginlevel");
                    if (!level.equals("2") && !level.equals("3")) {
                        // When the item being removed is the head of the queue, which is the one
                        // being downloaded, the queue is stopped before the item is dropped.
                        if (basket.concurrentQueue.peek().equals(issueItem)) {
                            basket.setStop(true, true);
                        }
                        basket.concurrentQueue.remove(issueItem);
                    }
                }
            }
            // After draining, a download that is still running is stopped as well.
            if (basket.concurrentQueue.isEmpty() && basket.isRunning()) {
                basket.setStop(true, true);// To stop the current downloading
                // basket
            }
        }
        storage.deleteSetting(AUTH_SETTINGS);// Clear existing user before new login

        // The key is mapped to null instead of removed; HashMap allows this, and isSignedUp then
        // reports false because get returns null.
        settings.put(AUTH_SETTINGS, null);
        settings.put("app.catlogs.syncanchor", null);
        storage.deleteMyBookshelf(0);
        storage.deleteSetting("app.bookshelf.syncanchor");
        storage.deleteSetting("app.catlogs.syncanchor");
        deleteAllBookmarkDatabase();
        storage.updateDownloadStatus();

        // Removing files from book directory
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        // The previous user's id comes from the preferences, not from settings, because the
        // AuthSettings entry was nulled above.
        String existingUser = mGooglePreferences.getuId();

        // The user's extracted books live under book/<uid> and the PDF under ebooks/<uid>.pdf,
        // inside the app folder beneath getExternalFilesDir.
        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/book/" + existingUser);
        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/ebooks" + "/" + existingUser + ".pdf");

        // After this reset, getTimeStamp returns 0 for retail epub bookmarks and highlights, so
        // the next online sync asks from that point.
        mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, "0");
    }




    /**
     * Logging hook with an empty body, so the message built in addToImageDownloadBasket goes
     * nowhere.
     */
    private void debug(String msg) {
    }


    private void deleteBookshelfData() {
        storage.deleteMyBookshelf(0);
    }

    /**
     * Removes a file or folder tree by starting rm -r as a separate process. It does nothing when
     * the path does not exist.
     */
    public static void deleteFiles(String path) {
        File file = new File(path);
        if (file.exists()) {
            // The command goes in array form, so spaces in the path reach rm as one argument
            // without shell splitting.
            String[] deleteCmd = {"rm", "-r", file.getAbsolutePath()};
            Runtime runtime = Runtime.getRuntime();
            try {
                // exec returns without waiting for the process, so the files may still exist when
                // this method returns; an IOException from exec is only printed.
                runtime.exec(deleteCmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The first caller's Context is kept, and later arguments are ignored. The first call can
     * block inside init while the initial catalogue page downloads.
     */
    public static ServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new BookstoreClient(context);
        }
        return instance;
    }

    /**
     * Same fields as getJSONRequestObject, except that uid always comes from the AuthSettings
     * setting. doSyncInstitutionBooks uses it.
     */
    private JSONObject getInstitutionJSONRequestObject() throws JSONException {
        JSONObject main = new JSONObject();
        main.put(SYNC_PARAM_DEVICE_ID, devicelocalId);
        main.put(LOGIN_PARAMS_LOCAL, local);
        main.put(SYNC_PARAMS_APP_VER, appVersion);
        main.put(PDF_SYNC_PARAM__UID, settings.get(AUTH_SETTINGS));
        main.put("userType", getSetting().get("loginlevel"));
        return main;
    }

    /**
     * Base body shared by the registration, deregistration, category, bookshelf and download
     * requests: device id, locale, app version, uid and user type (login level).
     */
    private JSONObject getJSONRequestObject() throws JSONException {
        JSONObject main = new JSONObject();
        main.put(SYNC_PARAM_DEVICE_ID, devicelocalId);
        main.put(LOGIN_PARAMS_LOCAL, local);
        main.put(SYNC_PARAMS_APP_VER, appVersion);
        // The preferences uid wins once mGooglePreferences has been loaded; before that the
        // AuthSettings setting is used.
        main.put(PDF_SYNC_PARAM__UID, mGooglePreferences!= null ? mGooglePreferences.getuId() :settings.get(AUTH_SETTINGS));
        main.put("userType", getSetting().get("loginlevel"));
        return main;
    }

    /**
     * Variant that carries version instead of userType.
     */
    private JSONObject getJSONRequestObject_2() throws JSONException {
        JSONObject main = new JSONObject();
        main.put(SYNC_PARAM_DEVICE_ID, devicelocalId);
        main.put(LOGIN_PARAMS_LOCAL, local);
        main.put(SYNC_PARAMS_APP_VER, appVersion);
        main.put("uid", settings.get(AUTH_SETTINGS));
        main.put("version", apiVersion_download);
        return main;
    }

    /**
     * Builds <external files>/<app folder>/ebooks/ and creates its tmp child if missing. mkdirs
     * also creates the ebooks folder, and its result is not checked.
     */
    private void initDownloadDirectory() {
        String ebooksPath = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/ebooks/";
        File tmpDir = new File(ebooksPath + "tmp");
        if (!tmpDir.exists()) {
            System.out.println("Directory not found: creating..");
            tmpDir.mkdirs();
        } else {
            System.out.println("Directory found: ..");
        }
        // Stored with a trailing slash, unlike getEbooksDirectory.
        downloadDirectory = ebooksPath;
    }

    private String isExistServerUrlInDb(String bookId) {
        String serverUrl = storage.getServerUrlFromBookshelf(bookId);
        if (serverUrl == null) {
            return host;
        }
        String level = getSetting().get("loginlevel");
        boolean isRetailbook = isBookType(getShelfItem(bookId));
        if ((level != null && level.equalsIgnoreCase("1")) || !isRetailbook) {
            return serverUrl;
        }
        Log.d("URLTEST", "reqUrl = " + serverUrl);
        if (!serverUrl.contains("http://") && !serverUrl.contains("https://")) {
            String requestUrl = "http://" + serverUrl;
            Log.d("URLTEST", "requestUrl = " + requestUrl);
            return requestUrl;
        }
        return serverUrl;
    }

    /**
     * Opens the bookmarks DAO, deletes every row through deleteBookmark() and closes it; used when
     * a user is removed or replaced.
     */
    private void deleteAllBookmarkDatabase(){

        BookmarksDAO bookdb = new BookmarksDAO(context);
        bookdb.open();
        bookdb.deleteBookmark();

        bookdb.close();

    }

    /**
     * Same open, delete and close sequence, limited to one book id; deleteBook calls it.
     */
    private void deleteIndividualBookmarkDatabase(String bookId){

        BookmarksDAO bookdb = new BookmarksDAO(context);
        bookdb.open();
        bookdb.deleteBookmark(bookId);

        bookdb.close();

    }

    /**
     * Encrypts the institution id with the security module's master key and logs both the input
     * and the result.
     */
    public void EncryptAndStoreInstId(String institutionId){

        Log.d("AWS", "Data for enc:"+institutionId);
        SharedPreferences sharedPreferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        String encry = EncryptionTool.encryptStringData(institutionId, mSecurity.getMasterKey());
        Log.d("AWS", "EncData:"+encry);
    }

    /**
     * Reads the encrypted value stored under key in the analytics preferences and decrypts it with
     * the same master key. The decryption runs twice, once for the log line and once for the
     * return value.
     */
    @Override
    public String DecryptAndReadInstId(String key)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        String encInstitutionId = sharedPreferences.getString(key, "");
        Log.d("AWS", "DecData:"+ DecryptionTool.decryptStringData(encInstitutionId,mSecurity.getMasterKey()));
        String InstId = DecryptionTool.decryptStringData(encInstitutionId,mSecurity.getMasterKey());
        return InstId;
    }

    /**
     * Downloads the config XML from getConfigUrl(bookId) into a temp file under ebooks and moves
     * it to testbooks/AAO/<bookId>/config.xml once it is complete. Errors are logged and rethrown.
     * The finally block pauses 300 ms, closes the streams and disconnects the connection.
     */
    @Override
    public  void DownloadConfigurationFile(String bookId) throws Exception {

        InputStream is = null;
        FileOutputStream fos = null;
        BufferedInputStream buffer = null;
        HttpURLConnection connection = null;
        int lastTimeProgressValue = 0;

        try {
            File dirPath = new File(getEbooksDirectory());
            // Colons and slashes are stripped for the temp name, so a:b/c is written as abc.tmp;
            // the final path still uses the raw bookId.
            String tempFileName = bookId.replace(":","").replace("/","");
            String filename = getEbooksDirectory() + "/" + tempFileName + ".tmp";
            File desFile = new File(filename);
            connection = openConnection2(bookId);
            // -1 when the server sends no Content-Length.
            int bookTotalSize = connection.getContentLength();
            try {
                fos = new FileOutputStream(filename, false);
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
                Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from FileNotFoundException block");
            }
            is = connection.getInputStream();
            buffer = new BufferedInputStream(is, CHUNK_SIZE);

            byte data[] = new byte[CHUNK_SIZE];
            int count;
            long total = 0;
            int progressValue;
            while ((count = buffer.read(data, 0, CHUNK_SIZE)) >0)
            {
                total += count;
                // Whole-number percentage. For example, 5000 bytes of 20000 gives 25; with an
                // unknown length it stays 0.
                progressValue = bookTotalSize > 0 ? (int) ((total * 100) / bookTotalSize) : 0;
                Log.d(TAG_DOWNLOAD_CONFIG_FILE, "progress****=" + progressValue);
                fos.write(data, 0, count);

                if(progressValue % 1 == 0){
                    // The progress is logged only when the percentage changes, not once per 8 KiB
                    // chunk.
                    if(lastTimeProgressValue != progressValue){
                        Log.e("JSONTransportClient", "total = "+progressValue);
                        lastTimeProgressValue = progressValue;
                    }
                }
            }
            // The file is flushed and closed before the rename below, so the moved file holds all
            // bytes. The finally block closes it again.
            fos.flush();
            fos.close();
            buffer.close();
            // Completion check. With a known length only a last progress of 100 counts; with an
            // unknown length any received bytes count. A shorter download leaves the .tmp file
            // where it is.
            if(lastTimeProgressValue == 100 || (bookTotalSize <= 0 && total > 0)){
                File fromFile = new File(filename);
                Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from " + getTestBooksDirectory() + File.separator + "AAO");
                // The folder is named after the raw bookId, so an id containing slashes creates
                // nested folders.
                String dirPathtoSaveExtractedFileS = getTestBooksDirectory() + File.separator + "AAO" + File.separator + bookId;
                if (createDirectory(dirPathtoSaveExtractedFileS))
                {
                    String bookFileName = getConfigFileName(bookId);
                    File toFile = new File(bookFileName);
                    Boolean canWrite = toFile.canWrite();
                    Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from permission" + canWrite);
                    // The target is made writable first. The rename below returns false on
                    // failure, and that result is only logged.
                    boolean boolval = toFile.setWritable(true);
                    Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from permission granted" + boolval);
                    boolean success = fromFile.renameTo(toFile);
                    Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from renamed" + success);
                }else {
                    // Thrown from inside the try, so the generic catch logs it and rethrows it.
                    throw new Exception("Unable to create directory on SD Card");
                }
            }
        } catch (Exception exec) {
            exec.printStackTrace();
            Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from generic exception block");
            throw exec;
        }finally {
            try {
                // A fixed 300 ms pause runs on every exit, success or failure, before resources
                // are released.
                Thread.sleep(300);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (connection != null) {
                disconnectConnection(connection);
            }
        }

    }
    /**
     * Ebooks folder path without a trailing slash; the temp config file is placed directly under
     * it.
     */
    String getEbooksDirectory(){

        String path = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/ebooks";
        return path;
    }

     void disconnectConnection(HttpURLConnection connection){
        connection.disconnect();
    }
    /**
     * Returns true when the folder already exists or now exists.
     */
    boolean createDirectory(String dirpathtosaveextractedfiles){
        File destDir = new File(dirpathtosaveextractedfiles);
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                // mkdirs can return false when another thread created the folder at the same
                // moment, so the folder's existence is checked before reporting failure.
                if ( !destDir.isDirectory() )
                {
                    Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from creating directory"+false);
                    return false;
                }
            }
            Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from creating directory"+true);
        }
        return true;
    }

    /**
     * Local last-updated value for the book, compared with the server's Last-Modified time.
     */
    long getLocalTimeStamp(String bookId) {
        return storage.getLastUpdatedDate(bookId);
    }

    @Override
    public boolean checkIfFileGotUpdated(String bookId) {
        long serverTimeStamp;
        // The server is asked about the id before the first underscore, while the local value uses
        // the full id. For example, 123_4 checks the server for 123 and the local row for 123_4.
        // It returns true only when the server time is positive and differs; 0 (no header or a
        // failed request) gives false.
        if (!bookId.contains("_")) {
            serverTimeStamp = getServerStamp(bookId);
        } else {
            serverTimeStamp = getServerStamp(bookId.substring(0, bookId.indexOf("_")));
        }
        long localTimeStamp = getLocalTimeStamp(bookId);
        Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from serverTimeStamp:" + serverTimeStamp);
        Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from localTimeStamp" + localTimeStamp);
        if (serverTimeStamp > 0) {
            return serverTimeStamp != localTimeStamp;
        }
        return false;
    }

    /**
     * Opens a GET connection to the config address and reads its Last-Modified header. The result
     * is 0 when the header is missing or an I/O error occurs.
     */
    @Override
    public long getServerStamp(String configFileName) {
        long lastModified = 0;
        try {
            HttpURLConnection connection = openConnection2(configFileName);
            lastModified = connection.getLastModified();
            disconnectConnection(connection);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lastModified;
    }



    /**
     * From here, many overrides forward their arguments unchanged to the same-named Storage method
     * and return its result, so behaviour on missing rows or bad ids is whatever Storage does.
     */
    @Override
    public int addBookshelfBook(ShelfItem shelfItem) {
        int item = storage.addBookshelfBook(shelfItem);
        return item;
    }

    @Override
    public void addMappingToShelfToBookTable(ShelfToBookMapping mapping)
    {
        storage.addMappingToShelfToBookTable(mapping);
    }

    @Override
    public int addEpubSelection(EpubSelectionItem selectionItem) {
        return storage.addEpubSelection(selectionItem);
    }


    @Override
    public ContentProviderResult[] addEpubSelectionsViaSync(
            List<EpubSelectionItem> items) {
        return storage.addEpubSelectionsViaSync(items);

    }

    @Override
    public int addPdfNotesAnnotation(EpubSelectionItem selectionItem) {
        return storage.addPdfNotesAnnotation(selectionItem);
    }

    @Override
    public int updatePDFNotesAndHighlights(EpubSelectionItem selectionItemtoUpdate, long selectionId){

        return storage.updatePDFNotesAndHighlights(selectionItemtoUpdate,selectionId);
    }

    @Override
    public int updatePDFNotesAnnotations(EpubSelectionItem selectionItemtoUpdate, long selectionId){

        return storage.updatePDFNotesAnnotations(selectionItemtoUpdate,selectionId);
    }


    @Override
    public int updateEpubSelections(List<EpubSelectionItem> epubSelectionItem)
    {
        return storage.updateEpubSelections(epubSelectionItem);
    }

    @Override
    public int updateEpubSelection(EpubSelectionItem selectionItem) {
        return storage.updateEpubSelection(selectionItem);
    }

    @Override
    public int updateEpubSelectionViaSync(List<EpubSelectionItem> items) {
        return storage.updateEpubSelectionViaSync(items);
    }

    /**
     * Loads all selections of the given mode for the book and keeps those whose opfId matches,
     * ignoring case. It returns null rather than an empty list when none match. Each item's opfId
     * must be non-null.
     */
    @Override
    public List<EpubSelectionItem> getSelectionList(String bookId,String opfId,int mode) {

        List<EpubSelectionItem> bookmarklist= this.getAllEpubSelectionsForBook(bookId, mode);

        List<EpubSelectionItem> values=new ArrayList<EpubSelectionItem>();

        if(bookmarklist.size()>0){
            for(EpubSelectionItem obj: bookmarklist){
                if(obj.getOpfId().equalsIgnoreCase(opfId)){
                    values.add(obj);

                }

            }

        }

        if(values.size()>0){
            return values;
        }

        return null;
    }


    @Override
    public EpubSelectionItem  getPdftronBookMark(String bookId,int pageNumber) {
        return storage.getPdftronBookMark(bookId, pageNumber);
    }




    @Override
    public EpubSelectionItem getItemPdfSelectionIdfromTable(String pdfSelectionId)
    {
        return storage.getItemPdfSelectionIdfromTable(pdfSelectionId);
    }

    @Override
    public EpubSelectionItem getPDFSelectionItemFromTable(long pdfSelectionId)
    {
        return storage.getPDFSelectionItemfromTable(pdfSelectionId);
    }

    @Override
    public EpubSelectionItem getPDFNotesSelectionIdFromTable(int selectionTagId)
    {
        return storage.getPDFNotesSelectionIdFromTable(selectionTagId);
    }



    @Override
    public int updatePdfSelection(EpubSelectionItem selectionItem) {
        return storage.updatePdfSelection(selectionItem);
    }

    @Override
    public int updatePdftronBookmark(EpubSelectionItem item)
    {
        return storage.updatePdftronBookmark(item);
    }

    @Override
    public List<EpubSelectionItem> getAllActivePdftronBookmarksForBook(String bookId)
    {
        return storage.getAllActivePdftronBookmarksForBook(bookId);
    }

    @Override
    public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId,String opfId)
    {
        return storage.getAllBookMarksForEpub(bookId,opfId);
    }

    @Override
    public int updatePdfSelections(List<EpubSelectionItem> pdfItem)
    {
        return storage.updatePdfSelections(pdfItem);
    }



    @Override
    public ContentProviderResult[] addPdfSelectionsViaSync(List<EpubSelectionItem> items, String type) {
        return storage.addPdfSelectionsViaSync(items, type);
    }


    @Override
    public ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> items)
    {
        return storage.addPdfNotesViaSync(items);
    }


    @Override
    public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> items)
    {
        return storage.addPdfBookMarkViaSync(items);
    }

    @Override
    public int addPdftronBookmark(EpubSelectionItem selectionItem) {
        return storage.addPdftronBookmark(selectionItem);
    }

    @Override
    public int deleteBookshelfItems() {
        int delOp = storage.deleteBookshelfItems();
        return delOp;
    }


    @Override
    public int deleteEpubSelection(Integer selectionId) {
        return storage.deleteEpubSelection(selectionId);
    }

    @Override
    public int deleteEpubSelectionViaSync(List<EpubSelectionItem> items) {
        return storage.deleteEpubSelectionViaSync(items);
    }

    @Override
    public int deletePdfSelection(Integer selectionId,String selectionType) {
        return storage.deletePdfSelection(selectionId,selectionType);
    }

    @Override
    public int deletePdftronBookmark(Integer bookmarkId)
    {
        return storage.deletePdftronBookmark(bookmarkId);
    }

    @Override
    public int deletePdftronAnnot(Integer annotId)
    {
        return storage.deletePdftronAnnot(annotId);
    }

    /**
     * Removes the book's image-shelf rows and logs the count Storage reports.
     */
    @Override
    public int deleteImageShelf(String bookId) {
        int deleteImageShelf = storage.deleteImageShelf(bookId);
        Log.d("IMAGESHELF", "BookshelfAdapter deleteImageShelf = " + deleteImageShelf);
        Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from deleteImageShelf" + deleteImageShelf);
        return deleteImageShelf;
    }




    @Override
    public int addImageShelf(ArrayList<ContentProviderOperation> operations)
    {
        return storage.addImageShelf(operations);
    }

    /**
     * The queue is built only once, with the request body and download URL as they are at that
     * moment. setUserId then refreshes its user from settings on every call. A new thread, named
     * after the item id, is started only when the queue is not already running.
     */
    @Override
    public void addToDownloadBasket(CatalogItem item) {
        if (basket == null) {
            try {
                basket = new DownloadBookQueue(context, storage, getJSONRequestObject(), serverURL + URI_BOOKDOWNLOADURL,
                        downloadDirectory, mSecurity);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (BookstoreException e) {
                e.printStackTrace();
            }
        }
        basket.setUserId(settings);
        basket.enqueueItem(item);
        if (!basket.isRunning()) {
            new Thread(basket, item.getId()).start();
        }
    }

    /**
     * The image queue reports when it has stopped, and a new thread is then started for it. While
     * a thread is running, enqueued tasks join the existing thread.
     */
    @Override
    public void addToImageDownloadBasket(ImageDownloadTask task) {
        debug("addToImageDownloadBasket :-" + task.getBookId());
        if (imageBasket == null) {
            imageBasket = new DownloadImageQueue(context, storage);
        }
        imageBasket.enqueueItem(task);
        if (imageBasket.isStopped()) {
            new Thread(imageBasket).start();
        }
    }

    /**
     * Writes the uid to both the map and storage, so isSignedUp and getUserId see it at once.
     */
    @Override
    public void add_auth_settings(String uid) {
        settings.put(AUTH_SETTINGS, uid);
        storage.addSetting(AUTH_SETTINGS, uid);
    }




    /**
     * Closes the stream from the last getConfigurationStream call; an IOException is only printed.
     */
    @Override
    public void closeConfigFileStream() {
        try {
            if (configStream != null)
            {
                configStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a new account with the password AES-encrypted by privatekey, stores the returned
     * uid and starts a full doSync on a background thread. Any failure inside the request becomes
     * a BookstoreException carrying only the original message.
     */
    @Override
    public void createNewAccount(String username, String password) throws BookstoreException {
        if (StringUtil.isNotBlank(username) && StringUtil.isNotBlank(password)) {
            try {
                JSONObject main = getJSONRequestObject();
                main.put("newusername", username);
                // The password is encrypted before being sent, using the key loaded from settings
                // in init.
                main.put("newpassword", AESEncryption.encrypt(password, privatekey));
                PostRequest request = new PostRequest(serverURL + URI_REGISTER, main, null);
                ByteArrayOutputStream result = request.execute();
                if (result != null) {
                    auth = jParser.parserCreateAccountResponse(result.toString());
                    // Both branches end with the same state. When a user already exists, the old
                    // storage row is deleted first so that addSetting does not meet an existing
                    // AuthSettings key.
                    if (settings.get(AUTH_SETTINGS) == null) {
                        settings.put(AUTH_SETTINGS, auth.getuId());
                        storage.addSetting(AUTH_SETTINGS, auth.getuId());
                    } else {
                        storage.deleteSetting(AUTH_SETTINGS);
                        settings.put(AUTH_SETTINGS, auth.getuId());
                        storage.addSetting(AUTH_SETTINGS, auth.getuId());
                    }
                    // The catalogue sync runs off the caller's thread, so this method returns
                    // before the sync finishes; a sync failure is only printed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                doSync(null);
                            } catch (BookstoreException b) {
                                b.printStackTrace();
                            }
                        }
                    }).start();
                    return;
                }
            } catch (Exception e) {
                throw new BookstoreException(e.getMessage());
            }

        }
        // Reached when either field is blank, and also when the request returned no body.
        throw new NullPointerException("UserName and password should not be null");

    }

    /**
     * Posts the base request object to the deregister endpoint. Any failure, including a null
     * response body, surfaces as a BookstoreException, so logout never gets a false from an error.
     */
    @Override
    public boolean deRegister() throws BookstoreException {
        try {
            JSONObject main = getJSONRequestObject();
            PostRequest request = new PostRequest(serverURL + URI_DEREGISTER, main, null);
            ByteArrayOutputStream result = request.execute();
            boolean isDeRegistered = jParser.parseDeregisterResponse(result.toString());
            System.out.println("deResister=>" + isDeRegistered);
            return isDeRegistered;
        } catch (Exception e) {
            throw new BookstoreException(e.getMessage());
        }


    }



    @Override
    public void deleteAllFromBookshelfTable() {
        deleteBookshelfData();
    }

    /**
     * Sets download status 7 and removes the book's files and cache folder, its bookmarks and its
     * image shelf, then broadcasts a refresh. When deleteTempBook is true the given path is
     * replaced by ebooks/<productId>.tmp; otherwise ids containing an underscore are also removed
     * from the books table.
     */
    @Override
    public void deleteBook(String productId, String path, boolean deleteTempBook) {
        storage.updateDownloadStatus(productId, 7, 0, null);
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

        if (deleteTempBook) {
            path = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/ebooks" + "/" + productId + ".tmp";
        } else if (productId.contains("_")) {
            deleteBookFromBooksTable(productId);
        }
        deleteFiles(path);
        String uid = "";
        // Ids with an underscore are cached under the CP uid and other ids under the main uid, so
        // for example 123_4 is removed from book/<cp uid>/123_4.
        if(!productId.contains("_")){
            uid = mGooglePreferences.getuId();
        }else {
            uid = mGooglePreferences.getcpUid();
        }
        deleteFiles(getBooksCacheDirectory() + "/" + uid + "/" + productId);

        // Delete Bookmark Data for an Individual BookId
        deleteIndividualBookmarkDatabase(productId);
        // The refresh broadcast goes out before the image shelf is deleted, so a listener may
        // still see those rows.
        context.sendBroadcast(refreshIntent);
        //delete imageshelf from sd card and db
        deleteImageShelf(productId);
    }

    /**
     * Every item gets download status 7, but the cache folder is deleted only for items with a
     * downloaded file location. One refresh broadcast follows the loop, and a null list does
     * nothing.
     */
    @Override
    public void deleteBook(List<ShelfItem> items) {
        if (items != null) {
            for (ShelfItem item : items) {
                storage.updateDownloadStatus(item.getId(), 7, 0, null);
                String downloadedFileLocation = item.getDownloadedFileLocation();
                if (downloadedFileLocation != null) {
                    mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                    String uid = "";
                    if(!item.getId().contains("_")){
                        uid = mGooglePreferences.getuId();
                    }else {
                        uid = mGooglePreferences.getcpUid();
                    }
                    deleteFiles(getBooksCacheDirectory() + "/" + uid + "/" +item.getId());
                }
            }

            context.sendBroadcast(refreshIntent);
        }
    }

    @Override
    public int deleteBookFromBooksTable(String bookId)
    {

        int item = storage.deleteBookFromBooksTable(bookId);
        return  item;
    }

    /**
     * Pages the whole catalogue into storage, then syncs categories and broadcasts a refresh. A
     * second call while a sync is running returns at once. JSON and platform errors clear the
     * guard and become a BookstoreException with the text Server Error; runtime errors clear it
     * and are rethrown.
     */
    @Override
    public void doSync(SyncListener syncListener) throws BookstoreException {
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

        if (isSyncInProgress) {
            return;
        }

        isSyncInProgress = true;
        String url = serverURL + URI_SYNCCATALOGUE;
        int total = 0;
        int progress = 0;
        int startIndex = 0;

        // Without an anchor, the sync starts at the number of catalog rows already stored, unless
        // the migration flag is set; in that case it starts at 0 and clears the flag.
        String syncAnchor = settings.get("app.catlogs.syncanchor");
        if (syncAnchor == null) {
            if (!mGooglePreferences.getCatalogMigration()) {
                startIndex = storage.getCatalogsCount();
            } else {
                mGooglePreferences.setCatalogsMigration(false);
            }
        }
        String lastSyncAnchor = null;
        // Starting from 0 with a server total of 45, the requests use startIndex 0, 20 and 40.
        // progress becomes 20, 40 and 45, and the loop stops when it equals the total. An empty
        // page also ends the loop.
        while (true) {
            try {
                JSONObject main = new JSONObject();
                main.put("lastUpdated", syncAnchor);
                main.put("startIndex", startIndex);
                main.put("count", PAGE_LIMIT);
                PostRequest request = new PostRequest(url, main, null);
                ByteArrayOutputStream ba = request.execute();
                SyncCatlog syncCatalog = jParser.parserSyncCatalogue(ba.toString());
                lastSyncAnchor = syncCatalog.getSyncAnchor();
                Log.e("Json", "jsonparser catalog totalcount=" + total);
                // The total is taken from the first response that reports a positive count and
                // kept for the rest of the loop.
                if (total <= 0) {
                    total = syncCatalog.getTotalCount();
                }
                Log.e("Json", "jsonparser catalog totalcount2=" + total);
                List<CatalogItem> items = syncCatalog.getBooklist();
                int size = items.size();
                Log.e("Json", "jsonparser catalog book count=" + size);
                if (size == 0) {
                    Log.e("Json", "jsonparser catalog receviec count=" + progress);
                    break;

                }

                storage.getAllSettings();
                storage.addCatlogBooks(items);
                progress = progress + size;
                startIndex = progress;
                if (syncListener != null) {
                syncListener.receivingItems(total, progress,"Syncing Catalogue ...");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                isSyncInProgress = false;
                throw new BookstoreException("Server Error");
            } catch (PlatformException e) {
                e.printStackTrace();
                isSyncInProgress = false;
                throw new BookstoreException("Server Error");
            } catch (RuntimeException e) {
                isSyncInProgress = false;
                throw e;
            }
            if (progress == total) {
                break;
            }
        }
        // Once the result is finished then we put the sync anchor value into
        // Setting table.
        if (syncAnchor != null) {
            // The new anchor is saved only after every page has arrived. A failure in the middle
            // leaves the old anchor, so the next run asks from the same point.
            storage.updateSetting("app.catlogs.syncanchor", lastSyncAnchor);
        } else {
            storage.addSetting("app.catlogs.syncanchor", lastSyncAnchor);
        }
        // The map is updated as well, because the next doSync reads the anchor from settings, not
        // from storage.
        settings.put("app.catlogs.syncanchor", lastSyncAnchor);
        if (Logger.isDebugLevel()) {
            Logger.debug(BookstoreClient.class, " next Sync Anchor" + lastSyncAnchor);

        }
        Log.e("sync", "category  syncing");
        // Categories are synced while the guard is still set, so a second doSync started during
        // this step also returns at once.
        doSyncCategories(syncListener);

        isSyncInProgress = false;
        context.sendBroadcast(refreshIntent);
    }

    /**
     * Uses the same paging and guard as doSync, but always sends an empty lastUpdated and only
     * refreshes the categories of bookshelf CP books instead of storing catalog rows. It neither
     * syncs categories nor broadcasts a refresh.
     */
    @Override
    public void doSyncCatalog(SyncListener syncListener) throws BookstoreException
    {
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

        if (isSyncInProgress) {
            return;
        }

        isSyncInProgress = true;
        String url = serverURL + URI_SYNCCATALOGUE;
        int total = 0;
        int progress = 0;
        int startIndex = 0;

        String syncAnchor = settings.get("app.catlogs.syncanchor");
        if (syncAnchor == null)
        {
            if (!mGooglePreferences.getCatalogMigration()) {
                startIndex = storage.getCatalogsCount();
            } else {
                mGooglePreferences.setCatalogsMigration(false);
            }
        }
        String lastSyncAnchor = null;
        while (true)
        {
            try {
                JSONObject main = new JSONObject();
                main.put("lastUpdated", "");
                main.put("startIndex", startIndex);
                main.put("count", PAGE_LIMIT);
                PostRequest request = new PostRequest(url, main, null);
                ByteArrayOutputStream ba = request.execute();
                SyncCatlog syncCatalog = jParser.parserSyncCatalogue(ba.toString());
                lastSyncAnchor = syncCatalog.getSyncAnchor();

                if (total <= 0) {
                    total = syncCatalog.getTotalCount();
                }

                List<CatalogItem> items = syncCatalog.getBooklist();
                int size = items.size();
                if (size == 0) {
                    break;
                }

                storage.getAllSettings();
                for (CatalogItem catItem : items)
                {
                    Log.d("Book_category : "+catItem.getId(),catItem.getCategories());
                    // Each page's items only update categories on matching bookshelf rows through
                    // Storage; no catalog rows are added here.
                    storage.updateBookshelfCPBookCategory(catItem);
                }
                progress = progress + size;
                startIndex = progress;
                if (syncListener != null) {
                    syncListener.receivingItems(total, progress,"Syncing Catalogue ...");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                isSyncInProgress = false;
                throw new BookstoreException("Server Error");
            } catch (PlatformException e) {
                e.printStackTrace();
                isSyncInProgress = false;
                throw new BookstoreException("Server Error");
            } catch (RuntimeException e) {
                isSyncInProgress = false;
                throw e;
            }
            if (progress == total) {
                break;
            }
        }
        // Once the result is finished then we put the sync anchor value into
        // Setting table.
        if (syncAnchor != null) {
            storage.updateSetting("app.catlogs.syncanchor", lastSyncAnchor);
        } else {
            storage.addSetting("app.catlogs.syncanchor", lastSyncAnchor);
        }
        settings.put("app.catlogs.syncanchor", lastSyncAnchor);
        if (Logger.isDebugLevel()) {
            Logger.debug(BookstoreClient.class, " next Sync Anchor" + lastSyncAnchor);

        }
        isSyncInProgress = false;
    }



    /**
     * Fetches the category list, deletes the stored categories and inserts the new ones. The
     * listener is first told 0 of 0 with a categories message. JSON and platform errors become a
     * BookstoreException with the text Server Error.
     */
    @Override
    public void doSyncCategories(SyncListener syncListener) throws BookstoreException {
        try {
            if (syncListener != null) {
                syncListener.receivingItems(0, 0,"Syncing Categories ...");
            }

            String url = serverURL + URI_GETCATEGORIES;
            JSONObject main = getJSONRequestObject();
            Log.e("json object", " json data " + main);
            Log.e("category syc", " category url " + main);
            PostRequest request = new PostRequest(url, main, null);
            ByteArrayOutputStream ba = request.execute();
            List<Category> items = jParser.parseCategories(ba.toString()).getCategories();
            // The old categories are removed only after the response has parsed, so a failed
            // request keeps the previous list.
            storage.deleteCategory("deletecategory");

            Log.e("category list", "category size=" + storage.getCategories().size());
            storage.addCategories(items);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        } catch (PlatformException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        }


    }



	/**
	 * Fetches the first 20 bookshelf entries, removes books the server lists as deleted, stores
	 * the rest, saves the bookshelf anchor, broadcasts twice and then syncs categories.
	 */
	@Override
	public void doSyncMyBookShelf(SyncListener syncListener) throws BookstoreException {
        String syncAnchor = null;
		try {
			if (syncListener != null) {
                syncListener.receivingItems(0, 0,"Syncing Mybookshelf ...");
            }
			String url = serverURL + URI_MYBOOKSHELF;
            Map<String, String> setting = storage.getSettings("app.bookshelf.syncanchor");
            if (setting != null) {
                syncAnchor = setting.get("app.bookshelf.syncanchor");
            }
			JSONObject main = getJSONRequestObject();
			// count and startIndex are sent as strings, and only the first page is requested here.
			main.put("count", "20");
			main.put("startIndex", "0");
            if (Logger.isDebugLevel()) {
                Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + syncAnchor);
            }
            // When an anchor exists, lastUpdated is sent empty; when none exists the key is left
            // out.
            if (syncAnchor != null) {
                main.put("lastUpdated", "");
            }
            if (mGooglePreferences != null && mGooglePreferences.getBookshelfsMigration())
            {
                mGooglePreferences.setBookshelfsMigration(false);
            }
			Log.e("Json object", "bookshelf url " + url);
			Log.e("Json object", "json value:" + main);
			PostRequest request = new PostRequest(url, main, null);
			ByteArrayOutputStream ba = request.execute();
			Log.e("json data of books ", ba.toString());
            Mybookshelf mybookshelf = jParser.parserMyBookshelf(ba.toString());
            String newSyncAnchor = mybookshelf.getSyncAnchor();
            if (Logger.isDebugLevel()) {
                Log.d("multiuser", "New Sync Anchor from bookshelf:-" + syncAnchor);
            }
            List<ShelfItem> items = mybookshelf.getBooklist();
			for(ShelfItem item : items){
				Log.d("BOOK NAME", item.getFileName());
			}
			Log.e("book count","book count="+items.size());
            try
            {
                // For each removed id, the download status is reset to 0, the catalog entry's new
                // flag is cleared and the bookshelf row is deleted.
                Set<String> removeSet = jParser.parsemybookfordelete(ba.toString());

				if(removeSet.size()<=0)
				{
					Log.e("remove", "dno books to remove");
				}
                else
                {
			
					final List<String> noteArray = new ArrayList<String>(removeSet);
					for(int i = 0;i<noteArray.size();i++)
					{
				
                        storage.updateDownloadStatus(noteArray.get(i), 0, 0, null);
                        CatalogItem item = storage.getCatalogitem(noteArray.get(i));
                        // getCatalogitem has to find the id. Any exception ends the removal loop
                        // for the remaining ids, and the catch only logs it before the new items
                        // are stored.
                        item.setNew(0);
                        storage.updateCatlogBook(item);
                        storage.deleteBookshelfBook(noteArray.get(i));

					}
				
				}
	
			
			}catch(Exception e)
			{
				e.printStackTrace();
			}

            storage.addBookshelfBooks(items);
            try
			{
            // A separate UI intent carries refresh=refreshupdate, followed later by the shared
            // refreshIntent.
            Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
		    intent.putExtra("refresh", "refreshupdate");
		    context.sendBroadcast(intent);
		    }catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
            // The anchor is updated or added depending on whether one existed, and it is written
            // even when the list was empty.
            if (syncAnchor != null) {
                storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
            } else {
                storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
            }

            context.sendBroadcast(refreshIntent);
            Log.e("sync", "category  syncing");
            // Categories are refreshed after every bookshelf sync, so errors from that step
            // surface from this method too.
            doSyncCategories(syncListener);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        } catch (PlatformException e) {
            throw new BookstoreException("Server Error");
        }
    }

	/**
	 * Institution version of doSyncMyBookShelf. It builds the body with
	 * getInstitutionJSONRequestObject, parses with parseMyInstitutionBooks, sends no lastUpdated,
	 * and for removed ids only deletes the bookshelf row without touching download status or the
	 * catalog.
	 */
	@Override
	public void doSyncInstitutionBooks(SyncListener syncListener)
			throws BookstoreException {
		String syncAnchor = null;
		try {
			if (syncListener != null) {
				syncListener.receivingItems(0, 0,"Syncing Institutionbooks ...");
			}
			String url = serverURL + URI_MYBOOKSHELF;
			Map<String, String> setting = storage.getSettings("app.bookshelf.syncanchor");
			if (setting != null) {
				syncAnchor = setting.get("app.bookshelf.syncanchor");
			}
			JSONObject main = getInstitutionJSONRequestObject();
			main.put("count", "20");
			main.put("startIndex", "0");

            if (Logger.isDebugLevel()) {
                Log.d("multiuser", "Last Sync Anchor from Institutionbooks sync:-" + syncAnchor);
            }
			PostRequest request = new PostRequest(url, main, null);

			ByteArrayOutputStream ba = request.execute();

			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "New Sync Anchor from bookshelf request:-" + request);
			}
            Mybookshelf mybookshelf = jParser.parseMyInstitutionBooks(ba.toString());

			String newSyncAnchor = mybookshelf.getSyncAnchor();
            if (Logger.isDebugLevel()) {
                Log.d("multiuser", "New Sync Anchor from bookshelf:-" + syncAnchor);
            }

			List<ShelfItem> items = mybookshelf.getBooklist();
			Log.d("BookstoreClient", "Books count - " + items.size());
			try
			{
				Set<String> removeSet = jParser.parsemybookfordelete(ba.toString());

				if(removeSet.size()<=0)
				{
					Log.e("remove", "dno books to remove");
				}
                else
                {
					// Removed ids are deleted one by one; any exception ends the loop and is only
					// printed, and the new list is still stored afterwards.
					Iterator<String> iterator = removeSet.iterator();
					while (iterator.hasNext())
					{
                        storage.deleteBookshelfBook(iterator.next());
					}
				
				}
	
			
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			storage.addBookshelfBooks(items);

			try
			{
            Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
		    intent.putExtra("refresh", "refreshupdate");
		    context.sendBroadcast(intent);
		    }catch(Exception e)
		    {
		    	e.printStackTrace();
		    }

			if (syncAnchor != null)
			{
				storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
			} else
			{

				storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
			}
			context.sendBroadcast(refreshIntent);
			// The category sync runs after the refresh broadcast, so the UI may refresh once
			// before the categories change.
			doSyncCategories(syncListener);
			Log.e("sync", "category  syncing");
		} catch (JSONException e)
		{
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			throw new BookstoreException("Server Error");
		}

	}

    /**
     * Unpaged bookshelf sync. For each removed book it sets the shelf row's download status to 0
     * and saves it, resets the download status and then deletes the row. The anchor is saved
     * before the refresh broadcasts, and categories are not synced.
     */
    @Override
    public void manualBookShelfSync(SyncListener syncListener) throws BookstoreException {
        String syncAnchor = null;
        try {
            if (syncListener != null) {
                syncListener.receivingItems(0, 0, "Syncing Bookshef...");
            }
            String url = serverURL + URI_MYBOOKSHELF;
            Map<String, String> setting = storage.getSettings("app.bookshelf.syncanchor");
            if (setting != null) {
                syncAnchor = setting.get("app.bookshelf.syncanchor");
            }
            // No count, startIndex or lastUpdated is added, so the server's default page is what
            // comes back.
            JSONObject main = getJSONRequestObject();
            PostRequest request = new PostRequest(url, main, null);
            ByteArrayOutputStream ba = request.execute();
            Mybookshelf mybookshelf = jParser.parserMyBookshelf(ba.toString());
            String newSyncAnchor = mybookshelf.getSyncAnchor();
            List<ShelfItem> items = mybookshelf.getBooklist();
            try {
                Set<String> removeSet = jParser.parsemybookfordelete(ba.toString());
                if (removeSet.size() > 0) {
                    Iterator<String> iterator = removeSet.iterator();
                    while (iterator.hasNext()) {
                        String removedBookId = iterator.next();
                        // getBookshelfItem must return a row for every removed id. An exception
                        // ends the loop, and the catch only prints it.
                        ShelfItem shelfItem = storage.getBookshelfItem(removedBookId);
                        shelfItem.setDownloadStatus(0);
                        storage.updateBookshelfBook(shelfItem);
                        storage.updateDownloadStatus(shelfItem.getId(), 0, 0, null);
                        storage.deleteBookshelfBook(removedBookId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            storage.addBookshelfBooks(items);
            if (syncAnchor != null) {
                storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
            } else {
                storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
            }
            try {
                Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                intent.putExtra("refresh", "refreshupdate");
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            context.sendBroadcast(refreshIntent);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        } catch (PlatformException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        }
    }

    /**
     * Same paging as doSync with the listener told about each page. It neither checks nor sets
     * isSyncInProgress at the start; the finally block writes false after every page.
     */
    @Override
    public void manualCatalogSync(SyncListener syncListener) throws BookstoreException {
        if (syncListener != null) {
            syncListener.receivingItems(0, 0, "Syncing Catalog...");
        }
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        String url = serverURL + URI_SYNCCATALOGUE;
        int total = 0;
        int progress = 0;
        int startIndex = 0;

        // The anchor is read from the settings map, so it reflects the last sync this object
        // completed or loaded in init.
        String syncAnchor = settings.get("app.catlogs.syncanchor");
        if (syncAnchor == null) {
            if (!mGooglePreferences.getCatalogMigration()) {
                startIndex = storage.getCatalogsCount();
            } else {
                mGooglePreferences.setCatalogsMigration(false);
            }
        }
        String lastSyncAnchor = null;
        while (true) {
            try {
                JSONObject main = new JSONObject();
                main.put("lastUpdated", syncAnchor);
                main.put("startIndex", startIndex);
                main.put("count", PAGE_LIMIT);
                PostRequest request = new PostRequest(url, main, null);
                ByteArrayOutputStream ba = request.execute();
                SyncCatlog syncCatalog = jParser.parserSyncCatalogue(ba.toString());
                lastSyncAnchor = syncCatalog.getSyncAnchor();
                Log.e("Json", "jsonparser catalog totalcount=" + total);
                if (total <= 0) {
                    total = syncCatalog.getTotalCount();
                }
                Log.e("Json", "jsonparser catalog totalcount2=" + total);
                List<CatalogItem> items = syncCatalog.getBooklist();
                int size = items.size();
                Log.e("Json", "jsonparser catalog book count=" + size);
                if (size == 0) {
                    Log.e("Json", "jsonparser catalog receviec count=" + progress);
                    break;
                }
                storage.getAllSettings();
                storage.addCatlogBooks(items);
                progress = progress + size;
                startIndex = progress;
                System.out.println("startIndex********" + progress);
                if (syncListener != null) {
                    syncListener.receivingItems(total, progress, "Syncing Catalogue ...");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");
            } catch (PlatformException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");
            } finally {
                isSyncInProgress = false;
            }
            if (progress == total) {
                break;
            }
        }
        if (syncAnchor != null) {
            storage.updateSetting("app.catlogs.syncanchor", lastSyncAnchor);
        } else {
            storage.addSetting("app.catlogs.syncanchor", lastSyncAnchor);
        }
        settings.put("app.catlogs.syncanchor", lastSyncAnchor);
        if (Logger.isDebugLevel()) {
            Logger.debug(BookstoreClient.class, " next Sync Anchor" + lastSyncAnchor);
        }
        Log.e("sync", "category  syncing");
        doSyncCategories(syncListener);
        context.sendBroadcast(refreshIntent);
    }

    /**
     * Starts the first bookshelf page: 20 records from index 0. AsyncTask.execute has to be called
     * on the main thread, and onPostExecute runs there to chain the next page.
     */
    public void bookshelfSync()
    {
       new BookshelfSyncTask().execute(20,0);
    }
    /**
     * Starts the paging chain directly with count 20 and index 0, so the first request covers
     * indexes 20 onward and index 0 to 19 is not fetched by this task.
     */
    public void recursivebookdownload()
    {
        new RecursiveBooksDownloadTask().execute(20,0);
    }


    /**
     * Fetches one bookshelf page with the given count and start index, applies deletions, stores
     * the items, saves the anchor and syncs categories. When the server reports more records,
     * onPostExecute hands over to RecursiveBooksDownloadTask.
     */
    class BookshelfSyncTask extends AsyncTask<Integer, String, String> {
        int pageSize=20;
        int startIndex=0;
        int batchCount=0;
        int totalRecords=0;
        int fetchedCount=0;
        @Override
        protected String doInBackground(Integer... params) {
            String syncAnchor = null;
            try {


                String url = serverURL + URI_MYBOOKSHELF;
                Map<String, String> setting = storage.getSettings("app.bookshelf.syncanchor");
                if (setting != null) {
                    syncAnchor = setting.get("app.bookshelf.syncanchor");
                }
                JSONObject main = getJSONRequestObject();
                // params[0] is the page size and params[1] the start index; both must be present.
                pageSize = (int) params[0];
                startIndex = (int) params[1];
                main.put("count", pageSize);
                main.put("startIndex", startIndex);
                if (Logger.isDebugLevel()) {
                    Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + syncAnchor);
                }
                // The text null from storage counts as no anchor. Only in that case may the
                // migration flag be cleared, and only with an anchor is lastUpdated sent.
                if (syncAnchor != null && !syncAnchor.equals("null")) {
                    main.put("lastUpdated", syncAnchor);
                } else if (mGooglePreferences.getBookshelfsMigration()) {
                    mGooglePreferences.setBookshelfsMigration(false);
                }
                Log.e("Json object", "bookshelf url " + url);
                Log.e("Json object", "json value:" + main);
                PostRequest request = new PostRequest(url, main, null);
                ByteArrayOutputStream ba = request.execute();

                Mybookshelf mybookshelf = new Mybookshelf();
                // Login level 1 uses the regular bookshelf parser and every other level uses the
                // institution parser. loginlevel must be present in settings.
                if (getSetting().get("loginlevel").equals("1")) {
                   mybookshelf = jParser.parserMyBookshelf(ba.toString());
                }else {
                    mybookshelf = jParser.parseMyInstitutionBooks(ba.toString());
                }
                String newSyncAnchor = mybookshelf.getSyncAnchor();

                try {
                    JSONObject jObject = new JSONObject(ba.toString());
                    // A missing or non-numeric totalRecords is caught and leaves the count at 0,
                    // which stops the chain in onPostExecute.
                    String totalBooksCount= jObject.getString("totalRecords");
                    if(!totalBooksCount.equalsIgnoreCase("null"))
                    {
                        totalRecords= Integer.parseInt(totalBooksCount);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try
                {
                    Set<String> removeSet = jParser.parsemybookfordelete(ba.toString());

                    if(removeSet.size()<=0)
                    {
                        Log.e("remove", "dno books to remove");
                    }
                    else
                    {

                        final List<String> noteArray = new ArrayList<String>(removeSet);
                        for(int i = 0;i<noteArray.size();i++)
                        {

                            // Removals here only delete the bookshelf row, unlike
                            // doSyncMyBookShelf, which also resets catalog and download state.
                            storage.deleteBookshelfBook(noteArray.get(i));

                        }

                    }


                }catch(Exception e)
                {
                    e.printStackTrace();
                }

                if (Logger.isDebugLevel()) {
                    Log.d("multiuser", "New Sync Anchor from bookshelf:-" + syncAnchor);
                }
                List<ShelfItem> items = mybookshelf.getBooklist();
                Log.e("book count", "book count=" + items.size());
                fetchedCount=items.size();
                storage.addBookshelfBooks(items);
                // The anchor written is the one from this page's response, so later pages in the
                // chain overwrite it.
                if (syncAnchor != null) {
                    storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
                } else {
                    storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
                }

                doSyncCategories(null);
                return "Success";
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlatformException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every exception path returns null, and onPostExecute then does nothing, which ends
            // the chain.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The chain continues only after a successful page, a positive total and a non-empty
            // page.
            if (s != null) {
                if (totalRecords <= 0) {

                    Log.d("Books", "Total books : " + totalRecords);
                } else {
                    // startIndex is the index just requested, usually 0, so the follow-up task
                    // receives the same page size and start, for example (20, 0).
                    if (startIndex <= totalRecords) {
                        if (fetchedCount != 0) {
                            new RecursiveBooksDownloadTask().execute(pageSize, startIndex);
                        } else {
                            // These resets only affect this finished task's fields.
                            pageSize=PAGE_LIMIT;
                            startIndex=0;
                        }
                    } else {
                        pageSize=PAGE_LIMIT;
                        startIndex=0;
                    }
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Keeps fetching later bookshelf pages in growing windows until the start passes totalRecords
     * or a page comes back empty. It always uses the regular bookshelf parser, sends no
     * lastUpdated and does not process deletions.
     */
    class RecursiveBooksDownloadTask extends AsyncTask<Integer, String, String> {
        int pageSize=20;
        int startIndex=0;
        int requestCount=0;

        int totalRecords=0;
        int fetchedCount=0;
        @Override
        protected String doInBackground(Integer... params) {
            String syncAnchor = null;
            try {


                String url = serverURL + URI_MYBOOKSHELF;
                Map<String, String> setting = storage.getSettings("app.bookshelf.syncanchor");
                if (setting != null) {
                    syncAnchor = setting.get("app.bookshelf.syncanchor");
                }
                JSONObject main = getJSONRequestObject();
                // Traced from (20, 0): start 20 with count 40, then (40, 20) gives start 60 with
                // count 120, then (120, 60) gives start 180 with count 360, then (360, 180) gives
                // start 540 with count 300, and after that every step adds 300. The windows 20–59,
                // 60–179, 180–539 and 540–839 follow each other without gaps.
                pageSize = (int) params[0];

                // The requested page grows until it reaches 300 records
                if (pageSize < 300) {
                    startIndex=params[1]+pageSize;
                     requestCount = startIndex;
                    requestCount=requestCount*2;
                    Log.e("count value","count value in if loop "+pageSize);
                } else {
                    startIndex=params[1]+pageSize;
                    requestCount = 300;
                    Log.e("count value","count value in else loop "+pageSize);
                }
                main.put("count", requestCount);
                main.put("startIndex", startIndex);
                if (Logger.isDebugLevel()) {
                    Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + syncAnchor);
                }
                if (syncAnchor == null && mGooglePreferences.getBookshelfsMigration())
                {
                    mGooglePreferences.setBookshelfsMigration(false);
                }
                Log.e("Json object", "bookshelf url " + url);
                Log.e("Json object", "json value:" + main);
                PostRequest request = new PostRequest(url, main, null);
                ByteArrayOutputStream ba = request.execute();

                 // Only the regular bookshelf parser is used here, whatever the login level.
                 Mybookshelf mybookshelf = jParser.parserMyBookshelf(ba.toString());
                 String newSyncAnchor = mybookshelf.getSyncAnchor();
                try {
                    JSONObject jObject = new JSONObject(ba.toString());
                    String totalBooksCount= jObject.getString("totalRecords");
                    if(!totalBooksCount.equalsIgnoreCase("null"))
                    {
                        totalRecords= Integer.parseInt(totalBooksCount);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (Logger.isDebugLevel()) {
                    Log.d("multiuser", "New Sync Anchor from bookshelf:-" + syncAnchor);
                }
                List<ShelfItem> items = mybookshelf.getBooklist();
                Log.e("book count", "book count=" + items.size());
                fetchedCount=items.size();
                // Items are added without removing anything first, so rows deleted on the server
                // stay until another sync path removes them.
                storage.addBookshelfBooks(items);
                if (syncAnchor != null) {
                    storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
                } else {
                    storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
                }

                Log.e("sync", "category  syncing");
                doSyncCategories(null);
                return "Success";
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlatformException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                if (totalRecords <= 0) {
                    Log.e("totalrecords", "total record count=0");
                } else
                {
                    // The next task receives this request's count as its page size and this start,
                    // which produces the growth traced above.
                    if( startIndex<=totalRecords && fetchedCount!=0)
                    {
                        new RecursiveBooksDownloadTask().execute(requestCount,startIndex);
                    }else
                    {

                        // These resets touch only this finished task's fields; nothing reads them
                        // afterwards.
                        pageSize=PAGE_LIMIT;
                        startIndex=0;
                        Log.e("totalrecords", "total record count=" + totalRecords);
                        Log.e("startindex", "total get record from server count=" + totalRecords);
                    }
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

	@Override
	public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId)
	{

		return storage.getEpubSelectionItemfromTable(selectionId);
	}

	@Override
	public EpubSelectionItem getEpubItemFromTableForSync(EpubSelectionItem item, int selectType)
	{

		return storage.getEpubItemfromTableForSync(item, selectType);
	}

	@Override
	public ShelfItem getBookItemFromBooksTable(String productId) {
		return storage.getBookshelfItem(productId);
	}

	@Override
	public CatalogItem getCatalogBook(String bookId) {
		return storage.getCatalogBook(bookId);
	}

	@Override
	public List<ShelfItem> getAllFromBooksTable() {
        List<ShelfItem> items = storage.getAllFromBooksTable();
		return items;
	}

	@Override
	public List<ShelfItem> getBackup() {
		return storage.getBackup();
	}

	@Override
	public List<Category> getCategories() {
		return storage.getCategories();
	}

	@Override
	public List<Category> getSubCategories() {

		return storage.getSubCategories();
	}

	@Override
	public List<Category> getSubCategories(String parentId) {

		return storage.getSubCategories(parentId);
	}

	@Override
	public int getBooksCountByCategoryId(String cateoryId) {
		return storage.getBooksCountByCategoryId(cateoryId);
	}

	/**
	 * Fetches the articles of one issue with a GET request signed by a time-based token. It
	 * deletes the articles the server lists as removed, stores the rest and saves the anchor under
	 * a setting named after the issue id. It does nothing while a catalogue sync is running, and
	 * every failure is only printed.
	 */
	@Override
	public void getAllArticleDetails(SyncListener syncListener, String issueId) {
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		if (isSyncInProgress) {
			return;
		}
		// The address is built as host +
		// api/v5.0/bookshelf?deviceId=<ANDROID_ID>&pageCode=issue&uid=<uid>&issueId=<id>, so host
		// must end with a slash.
		String baseUrl = host + "api/v5.0/bookshelf?deviceId=";
		String params = "&pageCode=issue&uid=" + settings.get(AUTH_SETTINGS) + "&issueId=" + issueId;
		String syncAnchor = null;
		// The stored anchor is only used to choose between updating and adding the setting; it is
		// not sent in the request.
		if (storage.getSettings(issueId) != null) {
			System.out.println("Testing_BOOKSHELF--> inside getAllarticleDetails if (storage.getSettings(Constants.SETTINGS_KEY_BOOKSHELF_SYNC_ANCHOR)");
			syncAnchor = storage.getSettings(issueId).get(issueId);
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String token = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The request token is the current UTC time encrypted with the device id
			token = AES256Key.encryptwith128(format.format(new Date()), androidId);
			if (token.contains("+")) {
				// A plus sign in a URL query decodes to a space, so each plus in the token is
				// replaced by its percent form %2B before sending.
				token = token.replaceAll("\\+", "%2B");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = baseUrl + androidId + params;
		if (token != null) {
			try {
				ByteArrayOutputStream ba = new GetRequest(url, token, null).execute();
				Mybookshelf mybookshelf = jParser.parserMyArticle(ba.toString());
				String newSyncAnchor = mybookshelf.getSyncAnchor();
				List<ShelfItem> items = mybookshelf.getBooklist();
				try {
					// Deletion uses the article-specific removal parser and deletes each listed id
					// from the bookshelf table.
					Set<String> removeSet = jParser.parsearticlefordelete(ba.toString());
					if (removeSet.size() > 0) {
						for (String articleId : removeSet) {
							storage.deleteBookshelfBook(articleId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				storage.addBookshelfBooks(items);
				// The anchor is keyed by the issue id itself, so each issue keeps its own sync
				// point.
				if (syncAnchor != null) {
					storage.updateSetting(issueId, newSyncAnchor);
				} else {
					storage.addSetting(issueId, newSyncAnchor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the back issues of a journal, marks the first returned item CURRENT ISSUE and the
	 * others BACK ISSUE, stores them and saves the anchor under the journal id. It returns null
	 * while a catalogue sync is running, and otherwise the list, which stays empty when the
	 * request fails before parsing.
	 */
	@Override
	public List<ShelfItem> getAllIssueDetails(SyncListener syncListener, String journalId) {
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		List<ShelfItem> items = new ArrayList<ShelfItem>();
		// Null here means a sync is in progress; callers have to tell it apart from an empty
		// result.
		if (isSyncInProgress) {
			return null;
		}
		String baseUrl = host + "api/v5.0/bookshelf?deviceId=";
		String params = "&pageCode=backIssues&uid=" + settings.get(AUTH_SETTINGS) + "&journalId=" + journalId;
		// getSettings is called twice, once to test for null and once to read the value.
		String syncAnchor = storage.getSettings(journalId) != null ? storage.getSettings(journalId).get(journalId) : null;
		String token = "";
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			token = AES256Key.encryptwith128(format.format(new Date()), androidId);
			if (token.contains("+")) {
				token = token.replaceAll("\\+", "%2B");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = baseUrl + androidId + params;
		if (token != null) {
			try {
				ByteArrayOutputStream ba = new GetRequest(url, token, null).execute();
				Mybookshelf mybookshelf = jParser.parserMyIssues(ba.toString());
				String newSyncAnchor = mybookshelf.getSyncAnchor();
				items = mybookshelf.getBooklist();
				// The server's order decides which item becomes the current issue; with three
				// items, index 0 is current and indexes 1 and 2 are back issues.
				if (items != null) {
					if (items.size() <= 0) {
						Log.d("ISSUES", "EMPTY");
					} else {
						items.get(0).setProductType("CURRENT ISSUE");
						if (items.size() > 1) {
							for (int i = 1; i < items.size(); i++) {
								items.get(i).setProductType("BACK ISSUE");
							}
						} else {
							Log.d("ISSUES", "No issues for this journal");
						}
					}
				}
				storage.addBookshelfBooks(items);
				if (syncAnchor != null) {
					storage.updateSetting(journalId, newSyncAnchor);
				} else {
					storage.addSetting(journalId, newSyncAnchor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The labels set above go into storage with the items and into the returned list.
		return items;
	}

	@Override
	public List<ShelfItem> getArticlesBasedOnIssueId(String issueId, Context context) {
		return storage.getArticlesBasedOnIssueId(issueId, context);
	}

	public AuthSettings getAuthSettings() {
		return auth;
	}

	@Override
	public String getBooKWebURL(String productId) {
		String userId = settings.get(AUTH_SETTINGS);
		return host + URI_PRODUCT + productId;
	}

	@Override
	public List<ShelfItem> getBookItemsByAccount(Account account) {
		return storage.getBookItemsByAccount(account);
	}

	@Override
	public List<ShelfItem> getBookShelfItemsNew(int mode, int subFilter, int from, int to, HashMap filters, String categoryId, String sortField) {
		return storage.getBookselfItemsNew(mode, subFilter, from, to, filters, categoryId, sortField);
	}

	/**
	 * Root of the per-user extracted-book folders; deleteBook and logout add /<uid>/<bookId>.
	 */
	@Override
	public String getBooksCacheDirectory() {
		return context.getExternalFilesDir(null).getPath() + File.separatorChar
				+ "Android/data/com.lexisnexis.lexread/book";
	}

	/**
	 * Only the part before the first underscore is looked up, so 123_4 reads the row for 123. An
	 * id without an underscore is used whole.
	 */
	@Override
	public ShelfItem getBookshelfItemFromBookshelfTable(String bookId) {
		String[] parts = bookId.split("_");
		return storage.getBookshelfItemFromBookshelfTable(parts[0]);
	}

	@Override
	public int getCPBooksCount() {
		return storage.getCPBooksCount();
	}

	@Override
	public List<CatalogItem> getCatalogs(int mode, int from, int to, String categoryId, String sortField) {
		return storage.getCatalogBooks(mode, from, to, categoryId, sortField);
	}

	@Override
	public int getCatalogsCount() {
		return storage.getCatalogsCount();
	}

	@Override
	public int getCategoryCount(int mode, String categoryId, String filter) {
		return storage.getCategoryCount(mode, categoryId, filter);
	}

	@Override
	public List<String> getChapterListForImageShelf(String bookId) {
		return storage.getChapterListForImageShelf(bookId);
	}

	@Override
	public List<String> getChapterListForImageShelf(String bookId, boolean flag) {
		return storage.getChapterListForImageShelf(bookId, flag);
	}

	@Override
	public ConcurrentLinkedQueue<String> getConcurrentLinkedQueue() {
		return concurrentLinkedQueue;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public int getCpBooksItemsCount() {
		return storage.getcpbooksItemsCount();
	}

	@Override
	public String getDeviceId() {
		return devicelocalId;
	}

	@Override
	public DownloadBookQueue getDownloadBasket() {
		return basket;
	}

	@Override
	public Object getDownloadLock() {
		return downloadLock;
	}

	@Override
	public List<ShelfItem> getFavoriteArticle(String bookId) {
		return storage.getFavoriteArticle(bookId);
	}

	@Override
	public String getImageDescription(String bookId, String imageName) {
		return storage.getImageDescription(bookId, imageName);
	}

	@Override
	public List<ImageShelfVO> getImageListOfChapter(String bookId, String chapter) {
		return storage.getImageListOfChapter(bookId, chapter);
	}

	@Override
	public List<String> getImageListOfChapterForImageShelf(String bookId, String chapter) {
		return storage.getImageListOfChapterForImageShelf(bookId, chapter);
	}

	/**
	 * Returns the Boolean object, which starts as true and changes only through
	 * setIsDownloadLocked.
	 */
	@Override
	public Boolean getIsDownloadLocked() {
		return isDownloadLocked;
	}

	/**
	 * issuesList is created with the object and never reassigned here, so the null check only
	 * matters if another class replaces the public field.
	 */
	@Override
	public int getIssueCount() {
		return issuesList != null ? issuesList.size() : 0;
	}

	@Override
	public CatalogItem getJournalFromIssueId(String issueId) {
		return storage.getJournalFromIssueId(issueId);
	}

	@Override
	public EpubSelectionItem getLastReadSyncPage(String bookId) {
		return storage.getLastReadSyncPage(bookId);
	}

	/**
	 * Defaults to false until setLatestSyncAnchor has written the flag.
	 */
	@Override
	public boolean getPublisherUpdated() {
		return mPublisherUpdatePreferences.getBoolean("publisher_update", false);
	}

	@Override
	public String getServerCpUrlSettings(String key) {
		return storage.getServerCpUrlSettings(key);
	}

	@Override
	public Map<String, String> getSetting() {
		return settings;
	}

	@Override
	public int getShelfCategoryCount(int mode, String categoryId, String filter) {
		return storage.getShelfCategoryCount(mode, categoryId, filter);
	}

	public Storage getStorage() {
		return storage;
	}

	/**
	 * Loads the settings, reads server and key values from them, records the device id and, when
	 * the catalog is empty, starts the first catalogue sync and waits for its first page. It is
	 * called by the constructor and can be called again through the interface, which re-reads
	 * everything.
	 */
	@Override
	public void init() {
		if (Logger.isDebugLevel()) {
			Logger.debug(BookstoreClient.class, "init :- Storage");
		}
		try {
			// Any exception leaves settings null, and so does a null result from Storage, so each
			// case takes the first-run branch below.
			this.settings = storage.getAllSettings();
		} catch (NullPointerException e) {
			this.settings = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// First run: every property in the asset is copied into settings and stored, and the
		// display.cp, display.bookshelf and stats.enable values are also written to the
		// preferences.
		if (settings == null) {
			this.settings = new HashMap<String, String>();
			try {
				InputStream in = context.getAssets().open("deviceconfig.properties");
				Properties prop = new Properties();
				prop.load(in);
				Set<Object> properties = prop.keySet();
				for (Object key : properties) {
					if (Logger.isDebugLevel()) {
						Logger.debug(getClass(), "Loading Default Property :key=" + key + ",value=" + prop.getProperty((String) key));
					}
					settings.put((String)key, prop.getProperty((String) key));
					// For display.cp and stats.enable, only the text false (ignoring case) turns
					// the flag off; any other value, even an empty one, turns it on.
					if(((String) key).equalsIgnoreCase("display.cp"))
					{
						mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
						if(prop.getProperty((String) key).equalsIgnoreCase("false"))
						{
							mGooglePreferences.setCPStatus(false);
						}else
						{
							mGooglePreferences.setCPStatus(true);
						}

					}
					 if(((String) key).equalsIgnoreCase("display.bookshelf"))
                    {
                        mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
                        if(prop.getProperty((String) key).equalsIgnoreCase("false"))
                        {
                            mGooglePreferences.setonbookshelf(true);
                        }else
                        {
                            mGooglePreferences.setonbookshelf(true);
                        }

                    }

					if(((String) key).equalsIgnoreCase("stats.enable"))
					{
						mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
						if(prop.getProperty((String) key).equalsIgnoreCase("false"))
						{
							mGooglePreferences.setStatsEnable(false);
						}else
						{
							mGooglePreferences.setStatsEnable(true);
						}

					}

				}
				// All defaults are written to storage in one call after the loop, so a failing
				// asset read stores nothing.
				storage.addSettings(settings);
			} catch (IOException e) {
				e.printStackTrace();
			}


            // The device id and locale for the annotation and PDF requests are assigned only on
            // this first-run path.
            androidDeviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            locale=settings.get("application.locale");
		}else
		{


			// Later runs: the asset is read again only when display.buy, display.cp or
			// display.bookshelf is missing. Of these, only display.buy is copied into settings and
			// storage; the other keys only update preferences.
			if (!(settings.containsKey("display.buy")&&settings.containsKey("display.cp")&&settings.containsKey("display.bookshelf")))
			{
				try
				{
					InputStream in = context.getAssets().open("deviceconfig.properties");
					Properties prop = new Properties();
					prop.load(in);
					Set<Object> properties = prop.keySet();
					for (Object key : properties)
					{

						if (Logger.isDebugLevel())
						{
							Logger.debug(getClass(), "Loading Default Property :key=" + key + ",value=" + prop.getProperty((String) key));
						}

                        if(((String) key).equalsIgnoreCase("display.bookshelf"))
                        {
                            mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
                            if(prop.getProperty((String) key).equalsIgnoreCase("false"))
                            {
                                mGooglePreferences.setonbookshelf(true);
                            }else
                            {
                                mGooglePreferences.setonbookshelf(true);
                            }

                        }

						// display.buy is added with addSetting whether or not a row exists, so it
						// relies on that key being absent, as the containsKey check above implies.
						if(((String) key).equalsIgnoreCase("display.buy"))
						{
							settings.put((String)key, prop.getProperty((String) key));
							storage.addSetting((String)key, prop.getProperty((String) key));
						}

						if(((String) key).equalsIgnoreCase("display.cp"))
						{
							mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
							if(prop.getProperty((String) key).equalsIgnoreCase("false"))
							{
								mGooglePreferences.setCPStatus(false);
							}else
							{
								mGooglePreferences.setCPStatus(true);
							}

						}
						if(((String) key).equalsIgnoreCase("stats.enable"))
						{
							mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
							if(prop.getProperty((String) key).equalsIgnoreCase("false"))
							{
								mGooglePreferences.setStatsEnable(false);
							}else
							{
								mGooglePreferences.setStatsEnable(true);
							}

						}

					}

				} catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}

		// Applies app.log.level when it is an integer; a non-numeric value is printed and ignored.
		String logLevel = settings.get("app.log.level");
		if (logLevel != null) {
			try {
				int level = Integer.parseInt(logLevel);
				Logger.setLogLevel(level);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// To load server.url from Properities
		try {
			// server.url is re-read from the asset on every init and overrides the stored value,
			// so the asset decides the server even for settings restored from storage.
			InputStream in = context.getAssets().open("deviceconfig.properties");
			Properties prop = new Properties();
			prop.load(in);

			settings.put("server.url", prop.getProperty("server.url"));
			storage.addSetting("server.url", prop.getProperty("server.url"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// These values are read after the asset override, so host matches the asset's server.url.
		host = settings.get("server.url");
		String serviceVersion = settings.get("server.api.version");
		privatekey = settings.get("privatekey");
		loginURL = settings.get("login.url");
		displayBuyButton=settings.get("display.buy");
		serverURL = host + serviceVersion;
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		this.setDeviceId(android_id);

        // An empty catalog table triggers the blocking first sync below; with rows present, init
        // returns without network work.
        if (storage.getCatalogsCount() == 0)
        {
            if (Logger.isDebugLevel())
            {
                Logger.debug(BookstoreClient.class, "initial FULL SYNC  ");
            }
            // Run the first catalog sync in the background and wait until its first page arrives
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        doSync(new SyncListener() {
                            @Override
                            public void receivingItems(int total, int progress,String message) {
                                // Only the first progress callback signals the waiting thread.
                                // Later pages keep loading in the background after init has
                                // returned.
                                if(!isFirstPageSynched) {
                                    isFirstPageSynched = true;

                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }
                            }

                            @Override
                            public void sendingItems(int total, int progress, String message) {
                            }
                        });
                    } catch (BookstoreException b) {
                        b.printStackTrace();
                    } finally {
                        // The waiter is also released when doSync fails, returns at once because a
                        // sync is running, or gets an empty first page and never calls the
                        // listener.
                        synchronized (lock) {
                            isFirstPageSynched = true;
                            lock.notify();
                        }
                    }
                }
            }).start();
            if (Logger.isDebugLevel()) {
                Logger.debug(BookstoreClient.class, "Fired FULL SYNC   ");
            }

            // The wait runs in a loop on the flag, so a notify sent before this thread starts
            // waiting, or a spurious wakeup, does not leave it blocked or waking early.
            synchronized (lock){
            try {
                while (!isFirstPageSynched) lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        }
    }

	/**
	 * Records an institution sign-in without a server call. It builds an AuthSettings for the uid
	 * and level, stores uid, loginlevel, institutionID and institutionName in both settings and
	 * storage, sets the preferences uid, saves the user name in the account preferences and marks
	 * the refresh intent as a login.
	 */
	public void institutionalLogin(String uid, String loginLevel, String institutionId, String userName, String institutionName) {
		initDownloadDirectory();
		Log.d("BookstoreClient", "institutionalLogin method called institutionId" + institutionId);
		AuthSettings authSettings = new AuthSettings();
		authSettings.setuId(uid);
		authSettings.setAccountStatus("success");
		authSettings.setLoginLevel(loginLevel);
		authSettings.setInstitutionID(institutionId);
		authSettings.setInstitutionName(institutionName);
		authSettings.setLoginTimeStamp("" + System.currentTimeMillis());
		// With an institution id, the analytics singleton is switched to institutional mode and
		// the id is encrypted.
		if (institutionId != null) {
			AWSEvents.getInstance(context).setInstitutionalLogin(true);
			EncryptAndStoreInstId(institutionId);
		}
		// Old rows are deleted only when a user was already stored. On a first institutional
		// login, any loginlevel or institution rows left by another path remain and the adds below
		// meet them.
		if (settings.get(AUTH_SETTINGS) == null) {
			settings.put(AUTH_SETTINGS, authSettings.getuId());
		} else {
			storage.deleteSetting(AUTH_SETTINGS);
			settings.put(AUTH_SETTINGS, authSettings.getuId());
			storage.deleteSetting("loginlevel");
			storage.deleteSetting("institutionID");
			storage.deleteSetting("institutionName");
		}
		settings.put("loginlevel", loginLevel);
		settings.put("institutionID", institutionId);
		settings.put("institutionName", institutionName);
		storage.addSetting(AUTH_SETTINGS, authSettings.getuId());
		storage.addSetting("loginlevel", loginLevel);
		storage.addSetting("institutionID", institutionId);
		storage.addSetting("institutionName", institutionName);
		refreshIntent.putExtra("login", true);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		mGooglePreferences.setuId(authSettings.getuId());
		// apply writes the user name asynchronously, so a reader right after this call may see the
		// old value in the file, though the in-memory preferences are already updated.
		SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();
		editor.putString("UserName", userName);
		editor.apply();
	}

	@Override
	public EpubSelectionItem isBookmarkExist(String bookId, String opfId, String range, int type) {
		return storage.isBookmarkExist(bookId, opfId, range, type);
	}

	/**
	 * The check is case-sensitive and matches anywhere in the text, so true and notrue enable the
	 * button while TRUE does not.
	 */
	@Override
	public boolean isBuyButtonEnabled() {
		return displayBuyButton != null && displayBuyButton.contains("true");
	}

	/**
	 * False until the download queue has been created.
	 */
	@Override
	public boolean isRun() {
		if (basket != null) {
			return basket.isRunning();
		}
		return false;
	}

	/**
	 * True whenever the AuthSettings entry holds a non-null value, which login, registration and
	 * institutional login set and remove_auth_settings and logout clear.
	 */
	@Override
	public boolean isSignedUp() {
		return settings.get(AUTH_SETTINGS) != null;
	}

	/**
	 * Signs in from an OpenID user-info JSON. It keeps the fields in static members and the prefs
	 * file, asks the server for this app's user id, handles revoked or over-limit devices, stores
	 * the uid, wipes data when a different user was signed in before, and runs a catalogue sync on
	 * this thread.
	 */
	@Override
	public void makeOpenIDAuthRequest(String userInfo) throws BookstoreException {
		try {
			// user_id, name, email, preferred_username and custom_attributes.Elan_ID are all
			// required; getString throws if one is missing, and that ends up as a
			// BookstoreException.
			JSONObject userJson = new JSONObject(userInfo);
			uId = userJson.getString("user_id");
			Log.d("volley++++", "uid1----" + uId);
			name = userJson.getString("name");
			Log.d("volley++++", "name----" + name);
			email = userJson.getString("email");
			Log.d("volley++++", "email----" + email);
			username = userJson.getString("preferred_username");
			Log.d("volley++++", "username-----" + username);
			Elan_ID = userJson.getJSONObject("custom_attributes").getString("Elan_ID");
			Log.d("volley++++", "Elan_ID----" + Elan_ID);
			Log.d("volley++++", "uid----" + uId);
			// The same values are kept in the private prefs file and written asynchronously by
			// apply.
			SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("", name);
			editor.putString("email", email);
			editor.putString("Elan_ID", Elan_ID);
			editor.putString("user_id", uId);
			editor.putString("username", username);
			editor.apply();
			Log.d("sharedvalue", "sharedvalue" + sharedPreferences.getString(Elan_ID, ""));
			Log.d("sharedvalue", "sharedvalue" + sharedPreferences.getString("", ""));
			JSONObject main = new JSONObject();
			main.put("userId", uId);
			main.put("elanId", Elan_ID);
			main.put("name", name);
			main.put("email", email);
			main.put("username", username);
			// This call goes to host directly, not to serverURL.
			ByteArrayOutputStream result = new PostRequest(host + "/webcall/getippuserid", main, null).execute();
			Log.d("volley++++", "result----" + result);
			if (result != null) {
				JSONObject response = new JSONObject(result.toString());
				// The response must have an e field. A device_revoked value sends an explicit
				// broadcast to the deauthorize receiver in this package and returns without
				// signing in.
				if (response.getString("e").contains("device_revoked")) {
					Intent intent = new Intent();
					intent.setAction("deauthorize");
					intent.setComponent(new ComponentName(context.getPackageName(),
							"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
					context.sendBroadcast(intent);
					return;
				}
				// A device_limit_exceeded value becomes a BookstoreException carrying the
				// localized message, which the outer catch wraps again with the same text.
				if (response.getString("e").contains("device_limit_exceeded")) {
					throw new BookstoreException(context.getResources().getString(R.string.max_device_limit_exceeded));
				}
				System.out.println("Before ParserLoginResponse in  BookstoreClient");
				auth = jParser.parserLoginResponse1(result.toString());
				System.out.println("after ParserLoginResponse in  BookstoreClient");
				// Both branches leave the new uid in the map and storage; the else branch deletes
				// the old row before adding.
				if (settings.get(AUTH_SETTINGS) == null) {
					System.out.println("Inside ParserLoginResponse in  BookstoreClient");
					settings.put(AUTH_SETTINGS, auth.getuId());
					storage.addSetting(AUTH_SETTINGS, auth.getuId());
					System.out.println("Inside ParserLoginResponse in  BookstoreClient");
				} else {
					storage.deleteSetting(AUTH_SETTINGS);
					settings.put(AUTH_SETTINGS, auth.getuId());
					storage.addSetting(AUTH_SETTINGS, auth.getuId());
				}
				refreshIntent.putExtra("login", true);
				mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
				mGooglePreferences.setuId(auth.getuId());
				// isPreviousUser compares the new uid with the stored previous uid, and a result
				// of 1 or 2 wipes the previous user's bookshelf, bookmarks, sync anchors and
				// files.
				deletePreviousUserData(isPreviousUser(auth.getuId()), mGooglePreferences.getPreviousUId());
				context.sendBroadcast(loadBookshelfIntent);
				// The full catalogue sync runs on the caller's thread, so this method blocks until
				// it finishes or fails.
				doSync(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	@Override
	public void openProductPage(String productUrl) {
		String url = !productUrl.startsWith("http://") && !productUrl.startsWith("https://") ? "http://" + productUrl : productUrl;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * Clears the user in memory (mapped to null) and in storage, after which isSignedUp reports
	 * false.
	 */
	@Override
	public void remove_auth_settings() {
		settings.put(AUTH_SETTINGS, null);
		storage.deleteSetting(AUTH_SETTINGS);
	}

	@Override
	public void resetCatalog() {
		storage.updateDownloadStatus();
	}

	@Override
	public void setDeviceId(String devicelocalId) {
		this.devicelocalId = devicelocalId;
	}

	@Override
	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public void setIsDownloadLocked(Boolean isDownloadLocked) {
		this.isDownloadLocked = isDownloadLocked;
	}

	@Override
	public void setIssue(String issueId) {
		issuesList.add(issueId);
	}

	/**
	 * commit writes synchronously, so getPublisherUpdated sees the value from the file as soon as
	 * this returns.
	 */
	@Override
	public void setLatestSyncAnchor(boolean updated) {
		mPublisherUpdatePreferences.edit().putBoolean("publisher_update", updated).commit();
	}

	@Override
	public String getUserId() {
		return settings.get(AUTH_SETTINGS);
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public List<ShelfItem> getBookShelfItems(int mode,int subFilter, int from, int to, String categoryId, String sortField) {

		return storage.getBookselfItems(mode,subFilter,from,to,categoryId,sortField);

	}
    @Override
    public int getBookShelfItemsCount() {

        return storage.getBookselfItemsCount();

    }

    @Override
    public ShelfItem getVolumeFromIssueId(String bookId) {
        return storage.getVolumeFromIssueId(bookId);
    }

    @Override
    public ArrayList<String> getAllCategoriesFromBookshelf() {
        return storage.getAllCategoriesFromBookshelf();
    }

	@Override
	public ShelfItem getShelfItem(String bookId) {
		return storage.getBookshelfItem(bookId);

	}

	/**
	 * Pushes locally changed epub bookmarks for one book and stores the server's bookmark
	 * timestamp. Nothing is sent when the request has no inserts, updates or deletes. JSON and
	 * platform errors are only printed.
	 */
	@Override
	public void syncOfflineBookMarks(ShelfItem item) throws BookstoreException {

		JSONObject json;
		boolean isEmptyRequest;
		// The builder writes the shared isBookmarkEmptyRequest field, so it is built and read
		// under the same lock to keep another book's sync thread from changing it in between.
		synchronized (this) {
			json= createOfflineBookMarkJsonRequest(item,SelectionType.OFFLINE_BOOKMARK);
			isEmptyRequest=isBookmarkEmptyRequest;
		}
		// The book's own stored server address is preferred; see isExistServerUrlInDb.
		String syncRequestUrl=isExistServerUrlInDb(item.getId());
		Log.e("EpubSync","syncRequestUrl="+syncRequestUrl+URI_SYNC_OFFLINE_BOOKMARKS);
		Log.e("EpubSync","syncOfflineBookMarks jsonRequest="+json.toString());
		// The request is skipped only when all three arrays came out empty.
		if(!isEmptyRequest){
			PostRequest request = new PostRequest(syncRequestUrl+URI_SYNC_OFFLINE_BOOKMARKS, json, null);

			try {
				ByteArrayOutputStream ba = request.execute();
				Log.e("syncOfflineBookMarks","epub-syncOfflineBookMarks response="+ba.toString());
				boolean isRetailbook=isBookType(item);
				// The true argument marks this as the offline (push) response, and the client
				// itself is passed to the parser.
				jsonParser.parseEpubBookmarkJsonResponse(ba.toString(),true,this,isRetailbook);
				String level = getSetting().get("loginlevel");
				// When isBookType is false the timestamp goes under the retail key; for types 11,
				// 13 and 16 it goes under the CP key.
				if(!isRetailbook) {
					mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING, EpubSelectionMapping.getOnlineBookmarksTimestamp());
				}else
				{
					mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_CPSYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING, EpubSelectionMapping.getOnlineBookmarksTimestamp());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
			}else
			{
				Logger.debug(BookstoreClient.class,"syncOfflineBookmarks:: Request is empty please check");
			}

	}

    /**
     * PDF version of syncOfflineBookMarks. It posts the bookmark arrays to the PDF offline
     * bookmark path and stores the timestamp under the PDF retail or CP bookmark key.
     */
    @Override
    public void syncOfflineBookMarksPDF(ShelfItem item) throws BookstoreException {

        JSONObject json;
        boolean isEmptyRequest;
        synchronized (this) {
            json= createOfflineBookMarkJsonRequestPDF(item,SelectionType.OFFLINE_PDF_BOOKMARK);
            isEmptyRequest=isBookmarkEmptyRequest;
        }
        String syncRequestUrl=isExistServerUrlInDb(item.getId());
        Log.e("PdfSync","syncRequestUrl="+syncRequestUrl+URI_SYNC_PDF_OFFLINE_BOOKMARKS);
        Log.e("PdfSync","syncOfflineBookMarksPDF jsonRequest="+json.toString());

        if(!isEmptyRequest){
        PostRequest request = new PostRequest(syncRequestUrl+URI_SYNC_PDF_OFFLINE_BOOKMARKS, json, null);

        try {
            ByteArrayOutputStream ba = request.execute();
            Log.e("PdfSync","syncOfflineBookMarksPDF response="+ba.toString());
            boolean isRetailbook=isBookType(item);
            // The static instance is passed to the parser here, while the epub methods pass this;
            // after construction both refer to the same object.
            jsonParser.parsePdfBookmarkJsonResponse(ba.toString(),true,instance,isRetailbook);
            String level = getSetting().get("loginlevel");
            if(!isRetailbook) {
                mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING, EpubSelectionMapping.getOnlineBookmarksTimestamp());
            }else
            {
                mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING, EpubSelectionMapping.getOnlineBookmarksTimestamp());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PlatformException e) {
            e.printStackTrace();
        }
            }else
            {
                Logger.debug(BookstoreClient.class,"syncOfflineBookmarks:: Request is empty please check");
            }

    }

    /**
     * Pushes locally changed epub highlights and notes for one book and stores the server's
     * highlight timestamp. It is skipped when every array is empty.
     */
    @Override
    public void syncOfflineHighlights(ShelfItem item) throws BookstoreException {

        JSONObject json;
        boolean isEmptyRequest;
        synchronized (this) {
            json= createOfflineHighlightJsonRequest(item, SelectionType.OFFLINE_HIGHLITES);
            isEmptyRequest=isHighlightEmptyRequest;
        }
        String syncRequestUrl=isExistServerUrlInDb(item.getId());
        Log.e("syncOfflineHighlights", "epub start time=" + System.currentTimeMillis());
        if(!isEmptyRequest){
        PostRequest request = new PostRequest(syncRequestUrl+URI_SYNC_OFFLINE_HIGHLITES, json, null);

        try {
            ByteArrayOutputStream ba = request.execute();
            Log.e("syncOfflineHighlights","syncOfflineHighlights response="+ba.toString());
            boolean isRetailbook=isBookType(item);
            jsonParser.parseEpubHighlightsJsonResponse(ba.toString(), true, this,isRetailbook);
            String level = getSetting().get("loginlevel");
            if(!isRetailbook) {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, EpubSelectionMapping.getOnlineHighlightTimestamp());
            }else
            {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_CPSYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, EpubSelectionMapping.getOnlineHighlightTimestamp());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PlatformException e) {
            e.printStackTrace();
        }

        }else
        {
            Logger.debug(BookstoreClient.class, "syncOfflineHighlights:: Request is empty please check");
        }

    }



    /**
     * Pushes locally changed PDF notes. The empty check reads isHighlightEmptyRequest, which
     * createNotesPDFRequest sets, and the timestamp goes under the PDF highlight keys.
     */
    @Override
    public void syncOfflineNotesPDF(ShelfItem item) throws BookstoreException {

        JSONObject json;
        boolean isEmptyRequest;
        synchronized (this) {
            json= createOfflineNotesJsonRequestPDF(item, SelectionType.OFFLINE_PDF_NOTES);
            // The notes builder shares the highlight flag, so this read has to stay inside the
            // same lock as the build.
            isEmptyRequest=isHighlightEmptyRequest;
        }
        String syncRequestUrl=isExistServerUrlInDb(item.getId());
        Log.e("PdfSync","syncRequestUrl="+syncRequestUrl);
        Log.e("PdfSync","syncOfflineNotesPDF jsonRequest="+json.toString());
        Log.e("syncOfflineNotesPDF","syncOfflineNotesPDF start time="+System.currentTimeMillis());
        if(!isEmptyRequest){
        PostRequest request = new PostRequest(syncRequestUrl+URI_SYNC_PDF_OFFLINE_NOTES, json, null);

        try {
            ByteArrayOutputStream ba = request.execute();
            Log.e("PdfSync","syncOfflineNotesPDF response="+ba.toString());
            boolean isRetailbook=isBookType(item);
            jsonParser.parsePdfNotesJsonResponse(ba.toString(), true, instance,isRetailbook);
            String level = getSetting().get("loginlevel");
            if(!isRetailbook) {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, EpubSelectionMapping.getOnlineHighlightTimestamp());
            }else
            {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_HIGHLIGHTES+ EXTRA_STRING, EpubSelectionMapping.getOnlineHighlightTimestamp());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PlatformException e) {
            e.printStackTrace();
        }

        }else
        {
            Logger.debug(BookstoreClient.class, "syncOfflineNotes:: Request is empty please check");
        }

    }
    /**
     * Returns null without any network call.
     */
    @Override
    public List<EpubSelectionItem> syncOnlineHighlights() {

        return null;
    }

    /**
     * Pulls epub highlights changed on the server since the stored timestamp, lets the parser
     * apply them with this client, and stores the new timestamp. The return value is null on every
     * path.
     */
    @Override
    public List<EpubSelectionItem> syncOnlineHighlights(ShelfItem item) throws BookstoreException {
        JSONObject json=  createEpubOnlineJsonRequest(item,SelectionType.ONLINE_HIGHLITES);
        String syncRequestUrl=isExistServerUrlInDb(item.getId());
        Log.e("EpubSync","syncRequestUrl="+syncRequestUrl+URI_SYNC_ONLINE_HIGHLITES);
        Log.e("EpubSync","syncOnlineHighlights jsonRequest="+json.toString());
        String url=syncRequestUrl+URI_SYNC_ONLINE_HIGHLITES;
        PostRequest request = new PostRequest(url, json, null);

        try {
            ByteArrayOutputStream ba = request.execute();
            Log.e("EpubSync","syncOnlineHighlights response="+ba.toString());

            boolean isRetailbook=isBookType(item);
            // false marks this as the online (pull) response, unlike the offline push.
            jsonParser.parseEpubHighlightsJsonResponse(ba.toString(), false, this,isRetailbook);
            String level = getSetting().get("loginlevel");
            if(!isRetailbook) {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, EpubSelectionMapping.getOnlineHighlightTimestamp());
            }else
            {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_CPSYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, EpubSelectionMapping.getOnlineHighlightTimestamp());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PlatformException e) {
            e.printStackTrace();
        }


        // Callers get null even after a successful sync; the results are applied inside the
        // parser.
        return null;
    }

    /**
     * Pulls PDF notes changed on the server. Besides JSON and platform errors it catches any other
     * exception and logs only its text, and it returns null on every path.
     */
    @Override
    public List<EpubSelectionItem> syncOnlineNotesPDF(ShelfItem items) throws BookstoreException {
        JSONObject json = null;
        json = createOnlinePDFNotesJsonRequest(SelectionType.ONLINE_PDF_NOTES,items);
        String syncRequestUrl=isExistServerUrlInDb(items.getId());
        Log.e("PdfSync","syncRequestUrl="+syncRequestUrl+URI_SYNC_PDF_ONLINE_NOTES);
        Log.e("PdfSync","syncOnlineNotesPDF jsonRequest="+json.toString());
        String url = syncRequestUrl+URI_SYNC_PDF_ONLINE_NOTES;
        PostRequest request = new PostRequest(url, json, null);

        try {
            ByteArrayOutputStream ba = request.execute();
            Log.e("PdfSync","syncOnlineNotesPDF response="+ba.toString());
            boolean isRetailbook=isBookType(items);
            jsonParser.parsePdfNotesJsonResponse(ba.toString(), false, instance,isRetailbook);
            String level = getSetting().get("loginlevel");
            if(!isRetailbook) {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, EpubSelectionMapping.getOnlineHighlightTimestamp());
            }else
            {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, EpubSelectionMapping.getOnlineHighlightTimestamp());
            }

        } catch (JSONException e) {
            Log.d("syncOnlineNotesPDF", "syncOnlineNotesPDFtest JSONException= "+e.toString());
            e.printStackTrace();
        } catch (PlatformException e) {
            Log.d("syncOnlineNotesPDF", "syncOnlineNotesPDFtest PlatformException= "+e.toString());
            e.printStackTrace();
        }catch (Exception e)
        {
            Log.d("syncOnlineNotesPDF", "syncOnlineNotesPDFtest Exception= "+e.toString());
        }

        return null;
    }

    /**
     * Pulls PDF bookmarks changed on the server and stores the new PDF bookmark timestamp under
     * the retail or CP key.
     */
    @Override
    public void syncOnlineBookMarksPDF(ShelfItem items) throws BookstoreException {
        JSONObject json = createOnlinePDFBookmarksJsonRequest(SelectionType.ONLINE_PDF_BOOKMARK, items);
        String syncRequestUrl=isExistServerUrlInDb(items.getId());
        Log.e("pdfsync"," pdf sync start Time "+System.currentTimeMillis());
        PostRequest request = new PostRequest(syncRequestUrl+URI_SYNC_PDF_ONLINE_BOOKMARKS, json, null);
        try {
            ByteArrayOutputStream ba = request.execute();
            Log.e("PDFSYNC","syncOnlineBookMarksPDF :response-"+ba.toString());
            boolean isRetailbook=isBookType(items);
            jsonParser.parsePdfBookmarkJsonResponse(ba.toString(),false,instance,isRetailbook);
            String level = getSetting().get("loginlevel");
            if(!isRetailbook) {
                mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING, EpubSelectionMapping.getOnlineBookmarksTimestamp());
            }else
            {
                mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING, EpubSelectionMapping.getOnlineBookmarksTimestamp());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PlatformException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls epub bookmarks changed on the server. Every exception in the request and parse step is
     * caught and printed, so only request building can throw a BookstoreException.
     */
    @Override
    public void syncOnlineBookMarks(ShelfItem items) throws BookstoreException {
        JSONObject json = null;
        json = createEpubOnlineJsonRequest(items,SelectionType.ONLINE_BOOKMARK);

        String syncRequestUrl=isExistServerUrlInDb(items.getId());
        Log.e("epubsync"," epub sync start Time "+System.currentTimeMillis());
        PostRequest request = new PostRequest(syncRequestUrl+URI_SYNC_ONLINE_BOOKMARKS, json, null);
        try {
			ByteArrayOutputStream ba = request.execute();
			boolean isRetailbook=isBookType(items);
			jsonParser.parseEpubBookmarkJsonResponse(ba.toString(),false,this,isRetailbook);
            String level = getSetting().get("loginlevel");
            if(!isRetailbook) {
                mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING, EpubSelectionMapping.getOnlineBookmarksTimestamp());
            }else
            {
                mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_CPSYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING, EpubSelectionMapping.getOnlineBookmarksTimestamp());
            }
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PlatformException e) {
			e.printStackTrace();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * The lock covers only creating and starting the thread. The syncs themselves run concurrently
	 * with the caller and with other books' threads.
	 */
	@Override
	public void syncOfflineServices(ShelfItem item) {

		synchronized (this) {
			SyncOfflineBookmarkAndHighlightsThread task= new SyncOfflineBookmarkAndHighlightsThread(item);
			task.start();
		}

	}

    /**
     * Starts the PDF sequence on its own thread: online bookmarks, offline bookmarks, online notes
     * and then offline notes.
     */
    @Override
    public void syncOfflineServicesPDF(ShelfItem item) {

        synchronized (this) {
            SyncOfflineBookmarkAndNotesThreadPDF task= new SyncOfflineBookmarkAndNotesThreadPDF(item);
            task.start();
        }

    }





    @Override
    public void syncOnlineBookMarks() {

    }

    @Override
    public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId) {
        return storage.getAllEpubSelectionsForBook(bookId);
    }
	
	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,int selectType) {
        return storage.getAllEpubSelectionsForBook(bookId, selectType);
    }

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId){

		return storage.getAllEpubNotesAndHighlights(bookId);
	}

    @Override
    public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,String opfId) {
        return storage.getAllEpubNotesAndHighlights(bookId,opfId);
    }

    @Override
    public List<EpubSelectionItem> getAllEpubBookmarks(String bookId){
		return storage.getAllEpubBookmarks(bookId);
    }

    @Override
    public List<EpubSelectionItem> getAllPdfBookmarks(String itemId) {
        return storage.getAllPdfBookmarks(itemId);
    }

    @Override
    public List<EpubSelectionItem> getAllPdfNotesForBook(String bookId) {
        return storage.getAllPdfNotesForBook(bookId);
    }

    @Override
    public List<EpubSelectionItem> getAllPdfNotesUpdate(String bookId) {
        return storage.getAllPdfNotesUpdate(bookId);
    }

    @Override
    public ArrayList<String> getAllBooksformat() {
        return storage.getAllBooksformat();

    }


	/**
	 * Marks the book as no longer new and adds one to its read count, so a count of 3 is stored as
	 * 4.
	 */
	@Override
	public void updateBookReadCount(ShelfItem items) {

		int readcount = items.getReadCount();
		items.setNew(0);
		items.setReadCount(++readcount);
		storage.updateBookshelfBook(items);

	}

	/**
	 * Stamps the book with the current time in the pattern dd-MM-yy|HH:mm|z and saves it.
	 */
	@Override
	public void updateBookLastViewedDate(ShelfItem item) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date time = calendar.getTime();
		// Calendar.getTime() returns an instant, and SimpleDateFormat formats it in its own
		// default zone, so the zone set on the calendar does not change the text.
		item.setLastReadDate(new SimpleDateFormat("dd-MM-yy|HH:mm|z").format(time));
		storage.updateBookshelfBook(item);
	}

	@Override
	public int updateBookMarksBasedOnTocOpfId(String bookId, String tocId, String opfId) {
		return storage.updateBookamrksBasedonTocOpfId(bookId, tocId, opfId);
	}

	@Override
	public int updateBooksTable(ShelfItem item) {
		return storage.updateBooksTable(item);
	}

	@Override
	public int updateCpBookshelfBook(ShelfItem item, Context context) {
		return storage.updateCpBookshelfBook(item, context);
	}

	/**
	 * Stores a fixed CP uid in the preferences; deleteBook and the bulk deleteBook use it as the
	 * cache folder for ids containing an underscore.
	 */
	@Override
	public void updateSettingsDB() {
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		mGooglePreferences.setcpUid("1111");
	}

	// Book types 11, 13 and 16 are content-provider books; every other type is retail
	private boolean isBookType(ShelfItem item) {

		int bookType=item.getBookType();
		 switch(bookType)
		   {
            case 0:
			Log.d("isBookType", "isBookType retail case 0 ");
			return false;

		   case 11:
             break;
           case 13:
                break;

           case 16:
			break;

		  default:
			return false;
		}
		return true;
	}
	
	/**
	 * Looks up the stored epub sync timestamp: bookType 1 reads the retail keys and 0 the CP keys,
	 * for bookmarks or highlights. PDF selection types, NONE and any other bookType give null.
	 */
	private String getTimeStamp(SelectionType selectType,int bookType){
		
		String timeStamp=null;
		// With a null result, the JSONObject.put calls in the builders remove the lastSyncTime key
		// instead of sending a null value.
		if(bookType==RETAIL_BOOK){
		switch (selectType) {		
		case ONLINE_BOOKMARK:
        case OFFLINE_BOOKMARK:{
        	timeStamp=mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING);
        	Logger.debug(BookstoreClient.class, "Time stamp retail online/offline bookmark value is "+timeStamp);
        }break;
		case ONLINE_HIGHLITES:
        case OFFLINE_HIGHLITES:{
        	timeStamp=mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING);
        	Logger.debug(BookstoreClient.class, "Time stamp retail online/offline highlites value is "+timeStamp);
        }break;
		
		// Empty default, so any other select type leaves timeStamp null.
		default:{
					
		}break;
		}
		
		}else if(bookType==CP_BOOK){
			switch (selectType) {		
			case ONLINE_HIGHLITES:
	        case OFFLINE_HIGHLITES:{
	        	timeStamp=mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_CPSYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING);
	        	Logger.debug(BookstoreClient.class, "Time stamp cp online/offline highlites value is "+timeStamp);
	        }break;
	        case ONLINE_BOOKMARK:
	        case OFFLINE_BOOKMARK:{
	        	timeStamp=mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_CPSYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING);
	        	Logger.debug(BookstoreClient.class, "Time stamp cp online/offline bookamrk value is "+timeStamp);
	        }break;
			
			default:{
						
			}break;
			}
			
		}
		
		return timeStamp;
	}


	/**
	 * Body for the online epub pulls. Login level 1, or a book where isBookType is false, sends
	 * the preferences uid and the retail timestamp. Otherwise it sends the book's own userId and
	 * the CP timestamp. The api key and uid are added in both cases.
	 */
	private JSONObject createEpubOnlineJsonRequest(ShelfItem sItem,SelectionType selectType)throws BookstoreException {

		JSONObject jsonRequest =new JSONObject();
		try {
			mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
			String level = getSetting().get("loginlevel");
			boolean isRetailbook=isBookType(sItem);

			// A null loginlevel counts as not level 1, so only isBookType decides.
			if((level!=null&&level.equalsIgnoreCase("1"))||!isRetailbook)
			{
				jsonRequest.put(PARAM_USERID,  mGooglePreferences.getuId());
				jsonRequest.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(selectType,1));
			}else
			{
				jsonRequest.put(PARAM_USERID, sItem.getUserId());
				jsonRequest.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(selectType,0));

			}
			// The api key comes from a static constants map in the web-service interface.
			jsonRequest.put(SYNC_PARAM_API_KEY,IWebService.ipc_Constants.get("apiKey"));
			jsonRequest.put(PDF_SYNC_PARAM__UID,  mGooglePreferences.getuId());
		}catch(JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

		return jsonRequest;

	}

    /**
     * Body for the PDF notes pull. uid is the preferences uid in both branches, which differ only
     * in timestamp (retail or CP). It also carries the book id, app version, a fixed account id
     * and device type, the package versionName, the device id and the locale.
     */
    private JSONObject createOnlinePDFNotesJsonRequest(SelectionType selectType,ShelfItem items)throws BookstoreException {

        JSONObject jsonRequest =new JSONObject();
        mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
        try {
            String level = getSetting().get("loginlevel");
            String userId=mGooglePreferences.getuId();
            boolean isRetailbook=isBookType(items);
            // The branch decides only which timestamp key is read.
            if((level!=null&&level.equalsIgnoreCase("1"))||!isRetailbook) {
                jsonRequest.put(PDF_SYNC_PARAM__UID,userId);
                jsonRequest.put(PDF_SYNC_PARAM__LASTSYNC,getPDFTimeStamp(selectType,1));
            }else
            {
                jsonRequest.put(PDF_SYNC_PARAM__UID,userId);
                jsonRequest.put(PDF_SYNC_PARAM__LASTSYNC,getPDFTimeStamp(selectType,0));
            }
            jsonRequest.put(PARAM_USERID,userId);
            jsonRequest.put(PDF_SYNC_PARAM__IPCMODALBOOKID,items.getId());
            jsonRequest.put(PDF_SYNC_PARAM__APPVER,appVersion);
            jsonRequest.put(PDF_SYNC_PARAM__IPC_ACCOUNT_ID,44);
            jsonRequest.put(PDF_SYNC_PARAM__DEVID,"3");
            try {
                // versionName comes from the installed package. If lookup fails the version key is
                // left out and the request still goes out.
                jsonRequest.put(PARAM_VERSION,context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A null device id or locale removes the key, since JSONObject.put treats a null value
            // as a removal.
            jsonRequest.put(PDF_SYNC_PARAM__DEVICE,androidDeviceId);
            jsonRequest.put(LOGIN_PARAMS_LOCALE,locale);

        }catch(JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }

        return jsonRequest;

    }

    /**
     * Body for the PDF bookmarks pull, with the same fields as the notes body; the timestamp comes
     * from the PDF bookmark keys.
     */
    private JSONObject createOnlinePDFBookmarksJsonRequest(SelectionType selectType,ShelfItem items)throws BookstoreException {

        JSONObject jsonRequest =new JSONObject();
        mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
        try {
            String level = getSetting().get("loginlevel");
            boolean isRetailbook=isBookType(items);
            if((level!=null&&level.equalsIgnoreCase("1"))||!isRetailbook)
            {
                jsonRequest.put(PDF_SYNC_PARAM__LASTSYNC,getPDFTimeStamp(selectType,1));
                jsonRequest.put(PDF_SYNC_PARAM__UID,  mGooglePreferences.getuId());

            }else
            {
                jsonRequest.put(PDF_SYNC_PARAM__UID,  mGooglePreferences.getuId());
                jsonRequest.put(PDF_SYNC_PARAM__LASTSYNC,getPDFTimeStamp(selectType,0));


            }

            jsonRequest.put(PDF_SYNC_PARAM__IPCMODALBOOKID, items.getId());
            jsonRequest.put(PDF_SYNC_PARAM__APPVER,appVersion);
            jsonRequest.put(PDF_SYNC_PARAM__IPC_ACCOUNT_ID,44);
            jsonRequest.put(PDF_SYNC_PARAM__DEVID,"3");
            try {
                jsonRequest.put(PARAM_VERSION,context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonRequest.put(PDF_SYNC_PARAM__DEVICE,androidDeviceId);
            jsonRequest.put(LOGIN_PARAMS_LOCALE,locale);
            jsonRequest.put(PARAM_USERID,  mGooglePreferences.getuId());



        }catch(JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }

        return jsonRequest;

    }

	/**
	 * Body for the epub bookmark push. The user and timestamp are chosen as in
	 * createEpubOnlineJsonRequest, and the bookmark arrays from createBookMarkRequest are
	 * attached. Building it sets isBookmarkEmptyRequest.
	 */
	private JSONObject createOfflineBookMarkJsonRequest(ShelfItem sItem,SelectionType selectType)throws BookstoreException{

		JSONObject json =new JSONObject();
		try {
			mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
			String level = getSetting().get("loginlevel");
			boolean isRetailbook=isBookType(sItem);
			if((level!=null&&level.equalsIgnoreCase("1"))||!isRetailbook){
                json.put("userId", mGooglePreferences.getuId());
                json.put("lastSyncTime",getTimeStamp(selectType,1));
			}else
			{
                json.put("userId", sItem.getUserId());
                json.put("lastSyncTime",getTimeStamp(selectType,0));


			}

            json.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get("apiKey"));
            json.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
            json.put(SYNC_PARAM_DEV_ID, "3");
            json.put(LOGIN_PARAMS_LOCAL, locale);
            json.put(SYNC_PARAMS_APP_VER, appVersion);
            // Marks the whole request as coming from the device's offline changes.
            json.put("origin", "OFFLINE");


            // The request builder runs here, so the empty flag is only valid after this line and
            // must be read under the caller's lock.
            json.put(SYNC_PARAM_BOOKMARKS, createBookMarkRequest(sItem));
            json.put(PDF_SYNC_PARAM__UID,mGooglePreferences.getuId());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
		return json;
		
	}

    /**
     * Body for the PDF bookmark push. It sends uid instead of userId for the user branch, a fixed
     * locale of en, and the arrays from createBookMarkPDFRequest.
     */
    private JSONObject createOfflineBookMarkJsonRequestPDF(ShelfItem sItem,SelectionType selectType)throws BookstoreException{

        JSONObject json =new JSONObject();
        try {
            mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
            String level = getSetting().get("loginlevel");
            boolean isRetailbook=isBookType(sItem);
            if((level!=null&&level.equalsIgnoreCase("1"))||!isRetailbook){
                json.put(PDF_SYNC_PARAM__UID,mGooglePreferences.getuId());
                json.put(SYNC_PARAM_LAST_SYNC,getPDFTimeStamp(selectType,1));
            }else
            {
                json.put(PDF_SYNC_PARAM__UID,sItem.getUserId());
                json.put(SYNC_PARAM_LAST_SYNC,getPDFTimeStamp(selectType,0));
            }
            json.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get("apiKey"));
            json.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
            json.put(PDF_SYNC_PARAM__DEVID,"3");
            json.put(PDF_SYNC_PARAM__IPC_ACCOUNT_ID,44);
            // The PDF push uses the fixed locale en rather than the locale field.
            json.put(PDF_SYNC_PARAM__LOCAL,"en");
            json.put(SYNC_PARAMS_APP_VER, appVersion);

            json.put(SYNC_PARAM_BOOKMARKS, createBookMarkPDFRequest(sItem));
            json.put(PARAM_USERID,mGooglePreferences.getuId());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
        return json;

    }

	/**
	 * Body for the epub highlight and note push. The user and timestamp are chosen as for
	 * bookmarks, and the arrays from createHighlightRequest set isHighlightEmptyRequest.
	 */
	private JSONObject createOfflineHighlightJsonRequest(ShelfItem sItem,SelectionType selectType)throws BookstoreException{
		
		JSONObject jsonRequest =new JSONObject();
		try {
			mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
			jsonRequest.put(SYNC_PARAM_API_KEY,IWebService.ipc_Constants.get("apiKey"));

			String level = getSetting().get("loginlevel");
			boolean isRetailbook=isBookType(sItem);
			if((level!=null&&level.equalsIgnoreCase("1"))||!isRetailbook){
                jsonRequest.put(PARAM_USERID, mGooglePreferences.getuId());
				jsonRequest.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(selectType,1));

			}else
			{
				jsonRequest.put(PARAM_USERID,sItem.getUserId());
				jsonRequest.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(selectType,0));
			}
			jsonRequest.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
			jsonRequest.put(SYNC_PARAM_DEV_ID, "3");
			jsonRequest.put(LOGIN_PARAMS_LOCAL, locale);
			jsonRequest.put(SYNC_PARAMS_APP_VER, appVersion);
			// The highlight and note arrays are built here, which sets the flag the caller reads.
			jsonRequest.put(SYNC_PARAM_HIGHLIGHTS, createHighlightRequest(sItem));
            jsonRequest.put(PDF_SYNC_PARAM__UID,mGooglePreferences.getuId());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
		return jsonRequest;
		
	}

    /**
     * Body for the PDF notes push. Both branches send the preferences uid and differ only in
     * timestamp; the note arrays come from createNotesPDFRequest.
     */
    private JSONObject createOfflineNotesJsonRequestPDF(ShelfItem sItem,SelectionType selectType)throws BookstoreException{

        JSONObject jsonRequest =new JSONObject();
        try {
            mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);


            String level = getSetting().get("loginlevel");
            boolean isRetailbook=isBookType(sItem);
            if((level!=null&&level.equalsIgnoreCase("1"))||!isRetailbook){
                jsonRequest.put(PDF_SYNC_PARAM__UID,mGooglePreferences.getuId());
                jsonRequest.put(SYNC_PARAM_LAST_SYNC,getPDFTimeStamp(selectType,1));
            }else
            {
                jsonRequest.put(PDF_SYNC_PARAM__UID,mGooglePreferences.getuId());
                jsonRequest.put(SYNC_PARAM_LAST_SYNC,getPDFTimeStamp(selectType,0));
            }
            jsonRequest.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get("apiKey"));
            jsonRequest.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
            jsonRequest.put(PDF_SYNC_PARAM__DEVID,"3");
            jsonRequest.put(PDF_SYNC_PARAM__IPC_ACCOUNT_ID,44);
            jsonRequest.put(PDF_SYNC_PARAM__LOCAL,"en");
            jsonRequest.put(SYNC_PARAMS_APP_VER, appVersion);

            // Builds the note arrays and sets isHighlightEmptyRequest as a side effect.
            jsonRequest.put(PDF_SYNC_NOTES, createNotesPDFRequest(sItem));
            jsonRequest.put(PARAM_USERID,mGooglePreferences.getuId());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
        return jsonRequest;

    }

	/***
	 * Creates HighLight/Note Json Request.
	 * @param sItem
	 * @return
	 * @throws JSONException
	 */
	private JSONObject createHighlightRequest(ShelfItem sItem) throws JSONException{
		
		 // Every highlight and note of the book is sorted into insert, update or delete arrays by
		 // server id, updated flag and status. Items that fit none of these are built and then
		 // dropped.
		 List<EpubSelectionItem> notesAndHighlights=getAllEpubNotesAndHighlights(sItem.getId());
		  isHighlightEmptyRequest=false;
		 JSONObject requestJson=new JSONObject();
		 
		 JSONArray addArray=new JSONArray();
		 JSONArray updateArray=new JSONArray();
		 JSONArray deleteArray=new JSONArray();

		 EpubSelectionItem epubItem=null;
		 
		// A null list is treated as empty, so the three arrays stay empty and the request is
		// marked empty.
		for(int i=0;notesAndHighlights!=null&&i<notesAndHighlights.size();i++){
			
			
			  JSONObject json=new JSONObject();
			  epubItem=notesAndHighlights.get(i);

            String bookId="";
            // The server book id is the part before the first underscore, so 123_4 is sent as 123.
            if(!epubItem.getBookId().contains("_")){
                bookId=epubItem.getBookId();
            }else {
                bookId=epubItem.getBookId().substring(0, epubItem.getBookId().indexOf("_"));
            }



			// Server id 0 means the server has never seen the selection, so it goes into
			// insertRecord with the local id as offlineId.
			if(epubItem.getServerId()==0){
				
                json.put("damsId",bookId);
                json.put("serverId",epubItem.getServerId());

                String selectionRange=epubItem.getSelectionRange();
                json.put("highlightValue",selectionRange);



                String highlightText=epubItem.getSelectionDisplayText();

                json.put("highlightText",highlightText);


                json.put(EpubSelectionMapping.COLOR_CODE,epubItem.getSelectionColor());


                json.put("opfId",epubItem.getOpfId());

                json.put("offlineId",Integer.toString(epubItem.getSelectionId()));


                json.put("origin","OFFLINE");
				json.put("createdDate",epubItem.getSelectionCreationDate());
				// A null value removes the key in org.json, so inserts go out without
				// modifiedDate.
				json.put("modifiedDate",null);
                json.put("selectionTitle",epubItem.getSelectionDisplayTitle());




                // Type 1 is sent as H and type 2 as N with its note text; every other value is
                // sent as SB.
                int type=epubItem.getSelectionType();
                if(type==1){
                    json.put("type", "H");
                }else if(type==2){
                    json.put("type","N");
                    String note=epubItem.getSelectionNotes();
                    json.put("noteText", note);
                }else
                {
                    json.put("type","SB");
                }

				addArray.put(json);

				
			}else if(epubItem.getServerId()>0&&!epubItem.getUpdated()&&epubItem.getStatus()==1){

                // Known on the server, not marked updated and still active (status 1): sent as an
                // update with the creation date repeated as modifiedDate.
                json.put("opfId",epubItem.getOpfId());
                json.put("damsId",bookId);

                String selectionRange=epubItem.getSelectionRange();
                json.put("highlightValue",selectionRange);
                String highlightText=epubItem.getSelectionDisplayText();
                json.put("highlightText",highlightText);

                json.put("serverId",epubItem.getServerId());
                json.put(EpubSelectionMapping.COLOR_CODE,epubItem.getSelectionColor());

                json.put("createdDate",epubItem.getSelectionCreationDate());
                json.put("offlineId",Integer.toString(epubItem.getSelectionId()));
                int type=epubItem.getSelectionType();
                if(type==1){
                    json.put("type", "H");
                }else if(type==2){
                    json.put("type","N");
                    String note=epubItem.getSelectionNotes();
                    json.put("noteText", note);
                }else
                {
                    json.put("type","SB");
                }
                json.put("modifiedDate",epubItem.getSelectionCreationDate());


                json.put("status","1");

                json.put("path","DEVICE");
				updateArray.put(json);
				
			}else if(epubItem.getStatus()==0&&epubItem.getServerId()>0){
                // Status 0 with a server id is a deletion. Only the server id, as a string, and
                // the book id are sent.
                json.put("serverId",Integer.toString(epubItem.getServerId()));
                json.put("damsId",bookId);
                deleteArray.put(json);
				
			}
			
			
		}
		
		requestJson.put(SYNC_PARAM_INSERT_BOOKMARK, addArray);
        requestJson.put(SYNC_PARAM_UPDATE_BOOKMARK, updateArray);
        requestJson.put(SYNC_PARAM_DELETE_BOOKMARK, deleteArray);

        // True only when all three arrays are empty, in which case the caller skips the request.
        isHighlightEmptyRequest = (addArray.length()==0&&deleteArray.length()==0&& updateArray.length()==0);

		return requestJson;
	}

	/***
	 * Creates BookMark Json Request.
	 * @param sItem
	 * @return
	 * @throws JSONException
	 */
	private JSONObject createBookMarkRequest(ShelfItem sItem) throws JSONException{
		
		 // Same insert, update and delete sorting as for highlights, applied to the book's epub
		 // bookmarks, with page data added to inserts and updates.
		 List<EpubSelectionItem> bookmarks= getAllEpubBookmarks(sItem. getId());

         isBookmarkEmptyRequest =false;
		  JSONObject requestJson=new JSONObject();

		 JSONArray addArray=new JSONArray();
		 JSONArray updateArray= new JSONArray();
		 JSONArray deleteArray=new JSONArray();
		 
		 EpubSelectionItem epubItem=null;
		for(int i=0;bookmarks!=null&&i<bookmarks.size();i++){
			
			  JSONObject json=new JSONObject();
			  epubItem=bookmarks.get(i);

            String bookId="";
            if(!epubItem.getBookId().contains("_")){
                bookId=epubItem.getBookId();
            }else {
                bookId=epubItem.getBookId().substring(0, epubItem.getBookId().indexOf("_"));
            }

            // Both preference files are read once per bookmark, even though the values depend only
            // on the book.
            SharedPreferences epub3Settings=   context.getSharedPreferences("Epub3Preferences"+bookId, Context.MODE_PRIVATE);
            int currentPageIndex=epub3Settings.getInt("Currentpage",0);
            String pageNumber=String.valueOf(currentPageIndex);
            SharedPreferences epubPrefs = context.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
            // The per-book setting is keyed by the full shelf item id, including any underscore
            // suffix.
            String value=epubPrefs.getString(sItem.getId(), null);

			// A new bookmark without a stored setting sends the current page as text for both
			// pageNo and actBookmark, for example 0 when none was saved.
			if(epubItem.getServerId()==0){

                json.put("damsId",bookId);
                json.put("serverId",epubItem.getServerId());
                json.put("opfId",epubItem.getOpfId());

                json.put("offlineId",Integer.toString(epubItem.getSelectionId()));


                json.put("origin","OFFLINE");
                json.put("createdDate",epubItem.getSelectionCreationDate());
                json.put("modifiedDate",null);
                json.put("selectionTitle",epubItem.getSelectionDisplayTitle());
                // Stored settings look like "<page>@..."; fall back to the current page otherwise
                if(value!=null) {
                    // For a stored value 57@…, pageNo becomes 57 and actBookmark the selection
                    // range. A non-numeric prefix throws NumberFormatException, which is not a
                    // JSONException and so passes up through the sync call.
                    int pageNo=Integer.parseInt(value.split("@")[0]);
                    json.put("actBookmark",epubItem.getSelectionRange());
                    json.put("pageNo",pageNo);

                }else
                {
                    json.put("pageNo", pageNumber);
                    json.put("actBookmark", pageNumber);
                }


				addArray.put(json);

				
			}else if(epubItem.getServerId()>0&&!epubItem.getUpdated()&&epubItem.getStatus()==1){

                json.put("opfId",epubItem.getOpfId());
                json.put("damsId",bookId);
                json.put("serverId",epubItem.getServerId());
                json.put("createdDate",epubItem.getSelectionCreationDate());
                json.put("offlineId",Integer.toString(epubItem.getSelectionId()));
                json.put("modifiedDate",epubItem.getSelectionCreationDate());
                json.put("selectionTitle",epubItem.getSelectionDisplayTitle());
                json.put("status","1");
                json.put("path","DEVICE");

                if(value!=null) {
                    int pageNo=Integer.parseInt(value.split("@")[0]);
                    json.put("actBookmark", epubItem.getSelectionRange());
                    json.put("pageNo", pageNo);
                }else
                {
                    json.put("pageNo", pageNumber);
                    json.put("actBookmark", pageNumber);
                }

				updateArray.put(json);
				
			}else if(epubItem.getStatus()==0&&epubItem.getServerId()>0){
				// Deletions carry only the server id as text and the book id.
				json.put("serverId", Integer.toString(epubItem.getServerId()));
				json.put("damsId",bookId);
				deleteArray.put(json);
				
			}
			
		}
		
		requestJson.put(SYNC_PARAM_INSERT_BOOKMARK, addArray);
		requestJson.put(SYNC_PARAM_UPDATE_BOOKMARK, updateArray);
		requestJson.put(SYNC_PARAM_DELETE_BOOKMARK, deleteArray);

        // Checked under the caller's lock right after this builder returns.
        isBookmarkEmptyRequest = (addArray.length()==0&&updateArray.length()==0&&deleteArray.length()==0);

		return requestJson;
		
	}


    private JSONObject createBookMarkPDFRequest(ShelfItem sItem) throws JSONException{

        // Sorts the book's PDF bookmarks the same way. Each entry carries damsId, and the page
        // number comes from the page tag.
        List<EpubSelectionItem> pdfBookmarks= getAllPdfBookmarks(sItem.getId());
        Log.d("BookstoreClient","createBookMarkPDFRequest"+pdfBookmarks.size());
        JSONObject requestJson=new JSONObject();
        isBookmarkEmptyRequest=false;
        JSONArray addArray=new JSONArray();
        JSONArray updateArray= new JSONArray();
        JSONArray deleteArray=new JSONArray();

        EpubSelectionItem epubItem=null;
        for(int i=0;pdfBookmarks!=null&&i<pdfBookmarks.size();i++){



            JSONObject json=new JSONObject();
            epubItem=pdfBookmarks.get(i);
            String bookId="";
            if(!epubItem.getBookId().contains("_")){
                bookId=epubItem.getBookId();
            }else {
                bookId=epubItem.getBookId().substring(0, epubItem.getBookId().indexOf("_"));
            }
            // damsId is added before the branch test, so delete entries include it as well.
            json.put("damsId",bookId);

            if(epubItem.getServerId()==0){

                // The offlineId is the stored PDF selection id when there is one, otherwise the
                // local selection id as text.
                if (epubItem.getPdfSelectionId()==null){
                    json.put("offlineId",Integer.toString(epubItem.getSelectionId()));
                }else {
                    json.put("offlineId",epubItem.getPdfSelectionId());
                }

                json.put("bookmarktitle","");
                json.put("bookmarkdescription", "");

                if(!epubItem.getPageTag().isEmpty()) {
                    String pageNo=epubItem.getPageTag();
                    if (pageNo!=null) {
                        // A tag such as Page 12 is sent as 12; tags without Page are sent
                        // unchanged.
                        if (pageNo.contains("Page")) {
                            pageNo = pageNo.replace("Page ", "").trim();
                        }
                    }
                    json.put("bookmarkPageNumber", pageNo);
                }

                json.put("origin","OFFLINE");
                json.put("createdDate",epubItem.getSelectionCreationDate());
                json.put("modifiedDate",null);
                json.put("serverId",epubItem.getServerId());
                addArray.put(json);


            }else if(epubItem.getServerId()>0&&!epubItem.getUpdated()&&epubItem.getStatus()==1){
                // Updates repeat the insert fields with status 1; modifiedDate is null here too
                // and so is left out.
                if (epubItem.getPdfSelectionId()==null){
                    json.put("offlineId",Integer.toString(epubItem.getSelectionId()));
                }else {
                    json.put("offlineId",epubItem.getPdfSelectionId());
                }
                json.put("bookmarktitle","");
                json.put("bookmarkdescription", "");

                if(!epubItem.getPageTag().isEmpty()) {
                    String pageNo=epubItem.getPageTag();
                    if (pageNo!=null) {
                        if (pageNo.contains("Page")) {
                            pageNo = pageNo.replace("Page ", "").trim();
                        }
                    }
                    json.put("bookmarkPageNumber", pageNo);
                }

                json.put("origin","OFFLINE");
                json.put("createdDate",epubItem.getSelectionCreationDate());
                json.put("modifiedDate",null);
                json.put("serverId",epubItem.getServerId());
                json.put("status","1");
                updateArray.put(json);

            }else if(epubItem.getStatus()==0&&epubItem.getServerId()>0){
                // Delete entries add the server id as text to the damsId set above.
                json.put("serverId", Integer.toString(epubItem.getServerId()));
                deleteArray.put(json);

            }

        }

        requestJson.put(SYNC_PARAM_INSERT_BOOKMARK, addArray);
        requestJson.put(SYNC_PARAM_UPDATE_BOOKMARK, updateArray);
        requestJson.put(SYNC_PARAM_DELETE_BOOKMARK, deleteArray);

        isBookmarkEmptyRequest = (addArray.length()==0&&updateArray.length()==0&&deleteArray.length()==0);

        return requestJson;

    }

    /***
     * Creates PDF Notes Json Request.
     * @param sItem
     * @return
     * @throws JSONException
     */
    private JSONObject createNotesPDFRequest(ShelfItem sItem) throws JSONException{

        // Sorts the book's PDF notes into the three arrays. Each note's rectangle is parsed into
        // the shared X1, Y1, X2 and Y2 fields before its entry is built.
        List<EpubSelectionItem> pdfNotes= getAllPdfNotesForBook(sItem.getId());
        isHighlightEmptyRequest=false;
        JSONObject requestJson=new JSONObject();
        JSONArray addArray=new JSONArray();
        JSONArray updateArray= new JSONArray();
        JSONArray deleteArray=new JSONArray();

        EpubSelectionItem epubItem=null;
        for(int i=0;pdfNotes!=null&&i<pdfNotes.size();i++){

            JSONObject json=new JSONObject();
            epubItem=pdfNotes.get(i);

            // The selection range holds the note rectangle as "(x1, y1, x2, y2)"
            String selectionRange=epubItem.getSelectionRange();
            // For (10, 20, 300, 400), X1=10, Y1=20, X2=300 and Y2=400. A range of exactly 0 clears
            // all four to null, and any other range must have at least four comma-separated parts.
            if(!selectionRange.equals("0")){
                String[] coordinates=selectionRange.split(",");
                X1=coordinates[0].trim();
                if(X1.contains("(")){
                    X1=X1.replace("(","").trim();
                }
                Y1=coordinates[1].trim();
                X2=coordinates[2].trim();
                Y2=coordinates[3].trim();
                if(Y2.contains(")")){
                    Y2=Y2.replace(")","").trim();
                }
            }else{
                X1=null;
                Y1=null;
                X2=null;
                Y2=null;
            }

            // As in the other builders, only the part before the first underscore is sent as
            // damsId.
            String bookId="";
            if(!epubItem.getBookId().contains("_")){
                bookId=epubItem.getBookId();
            }else {
                bookId=epubItem.getBookId().substring(0, epubItem.getBookId().indexOf("_"));
            }
            json.put("damsId",bookId);

            if(epubItem.getServerId()==0){

                if (epubItem.getPdfSelectionId()==null){
                    json.put("offlineId",Integer.toString(epubItem.getSelectionId()));
                }else {
                    json.put("offlineId",epubItem.getPdfSelectionId());
                }
                json.put("noteYcoordinate",Y1);
                json.put("notePageNumber",epubItem.getPageTag());
                json.put("createdDate",epubItem.getSelectionCreationDate());
                json.put("noteXcoordinate",X1);
                json.put("noteDescription",epubItem.getSelectionDisplayText());
                // Inserts send width and height joined by a comma, so 300 and 400 give 300,400,
                // and null coordinates give the text null,null.
                json.put("notePageWidth",X2+","+Y2);
                json.put("modifiedDate","");
                json.put("selectionTitle","");
                json.put("notewindowcolor","");
                json.put("serverId",epubItem.getServerId());
                addArray.put(json);

            }else if(epubItem.getServerId()>0&&!epubItem.getUpdated()&&epubItem.getStatus()==1){

                if (epubItem.getPdfSelectionId()==null){
                    json.put("offlineId",Integer.toString(epubItem.getSelectionId()));
                }else {
                    json.put("offlineId",epubItem.getPdfSelectionId());
                }
                // This put replaces the offlineId chosen just above, so updates send the selection
                // tag id.
                json.put("offlineId",Integer.toString(epubItem.getSelectionTagId()));
                json.put("noteYcoordinate",Y1);
                json.put("notePageNumber",epubItem.getPageTag());
                json.put("createdDate",epubItem.getSelectionCreationDate());
                json.put("noteXcoordinate",X1);
                json.put("noteDescription",epubItem.getSelectionDisplayText());
                // Updates send only X2 as the page width, without the height part that inserts
                // include.
                json.put("notePageWidth",X2);
                json.put("modifiedDate","");
                json.put("selectionTitle","");
                json.put("notewindowcolor","");
                json.put("serverId",epubItem.getServerId());
                json.put("status","1");
                updateArray.put(json);

            }else if(epubItem.getStatus()==0&&epubItem.getServerId()>0){
                json.put("serverId", Integer.toString(epubItem.getServerId()));
                deleteArray.put(json);

            }

        }

        requestJson.put(SYNC_PARAM_INSERT_BOOKMARK, addArray);
        requestJson.put(SYNC_PARAM_UPDATE_BOOKMARK, updateArray);
        requestJson.put(SYNC_PARAM_DELETE_BOOKMARK, deleteArray);

        // Shares the highlight flag, which syncOfflineNotesPDF reads.
        isHighlightEmptyRequest = (addArray.length()==0&&updateArray.length()==0&&deleteArray.length()==0);

        return requestJson;

    }

	/**
	 * Signs out only when the server confirms deregistration. It then clears the backup list and
	 * pending downloads, removes the auth setting, bookshelf items and sync anchors, blanks the
	 * insights ids, deletes the user's files, resets the retail epub timestamps and broadcasts a
	 * refresh. A false result leaves everything in place.
	 */
	@Override
	public void logout() throws BookstoreException {
		// deRegister throws on any request error, so a network failure ends logout with a
		// BookstoreException before anything is cleared.
		if (deRegister()) {
			if (storage.getBackup() != null) {
				storage.getBackup().clear();
			}

            if (basket != null) {
    			if (!basket.concurrentQueue.isEmpty()) {
				for (String issueItem : basket.concurrentQueue) {
					String level = getSetting()
							.get("loginlevel");
					// A null login level keeps every queued download; only levels other than 2 and
					// 3 are removed.
					if (level != null && !level.equals("2") && !level.equals("3")) {
						if (basket.concurrentQueue.peek().equals(issueItem)) {
							basket.setStop(true, true);
						}
						basket.concurrentQueue.remove(issueItem);
					}
				}
    			}
				if (basket.concurrentQueue.isEmpty() && basket.isRunning()) {
					basket.setStop(true, true);
					// To stop the current downloading basket
				}
    		}
			// The auth row is removed from storage here, and the map entry is set to null below.
			storage.deleteSetting(AUTH_SETTINGS);// Clear existing user before
			deleteBookshelfItems();										// new
			// login

			settings.put(AUTH_SETTINGS, null);
			settings.put("app.catlogs.syncanchor", null);
			storage.deleteSetting("app.bookshelf.syncanchor");
			storage.deleteSetting("app.catlogs.syncanchor");


            mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
            String existingUser=mGooglePreferences.getuId();

            // The insights ids are cleared as empty strings, matching what login writes when none
            // come back.
            mGooglePreferences.setInsightsSiteId("");
            mGooglePreferences.setInsightsTenantId("");

            // Four deletions cover the user's book folders in two places, the user's PDF, and a
            // file named .pdf in the ebooks folder.
            deleteFiles(context.getExternalFilesDir(null)+"/book/"+ existingUser);
			deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/book" + "/" + existingUser);
			deleteFiles(context.getExternalFilesDir(null)+ "/Android/data/com.lexisnexis.lexread/ebooks" + "/" + existingUser + ".pdf");
			deleteFiles(context.getExternalFilesDir(null)+ "/Android/data/com.lexisnexis.lexread/ebooks" + "/.pdf");
			// Only the retail epub timestamps are reset; the CP and PDF keys keep their values.
			mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING, "0");
			mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, "0");

			context.sendBroadcast(refreshIntent);

		}

	}

    // Returns 0 for the same user, 1 for a different user, -1 if either id is missing
    // and 2 if the preferences are not loaded yet
    public int isPreviousUser(String userID) {

        // mGooglePreferences is loaded lazily, and 2 is returned when it has not been loaded.
        if(mGooglePreferences == null) {
            Log.d("TAG", "mGooglePreferences is  null");
            return 2;
        }

        String prevUserId = mGooglePreferences.getPreviousUId();

        Log.d("TAG", "isPreviousUser :prevUserId" + prevUserId + "current user id:-" + userID);
        // A null current or previous id gives -1, so a first login with no previous user deletes
        // nothing.
        if ((userID == null) || (prevUserId == null)) {
            Log.d("TAG", "isPreviousUser User null");
            return -1;
        } else if ((prevUserId != null) && (userID.equals(prevUserId))) {
            Log.d("TAG", "isPreviousUser Same User");
            return 0;
        }else
        {
            Log.d("TAG", "isPreviousUser Different User");
            return 1;
        }

    }
    /**
     * Acts on the result of isPreviousUser. -1 returns false and 0 returns true without deleting
     * anything. 1 or 2 wipes the bookshelf, sync anchors, bookmarks, download status and the
     * previous user's book, PDF, evideos and srt folders, then returns false.
     */
    public boolean deletePreviousUserData(int userType,String prevuId) {

        Log.d("TAG", "deletePreviousUserData");
        // The only caller shown ignores the return value, so the deletions matter rather than the
        // result.
        switch (userType) {
            case -1: {
                Log.d("TAG", " deletePreviousUserData:user is not available");
                return false;
            }

            case 0: {

                Log.d("TAG", "deletePreviousUserData:previous user");
                return true;
            }

            // Reached for 1 (a different user) and 2 (preferences not loaded). For example,
            // previous uid u1 with a new uid u2 removes book/u1 and ebooks/u1.pdf.
            default: {
                Log.d("TAG", "deletePreviousUserData: different user");
                settings.put("app.catlogs.syncanchor", null);
                storage.deleteMyBookshelf(0);
                storage.deleteSetting("app.bookshelf.syncanchor");
                storage.deleteSetting("app.catlogs.syncanchor");
                deleteAllBookmarkDatabase();
                storage.updateDownloadStatus();
                // Removing files from book directory
                deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/book" + "/" + prevuId); // Removing book
                deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/ebooks" + "/" + prevuId + ".pdf"); // Removing PDF and there directory also
                deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/ebooks" + "/evideos"); // Removing evideos
                deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/book" + "/evideos");
                //delete srt file
                deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/book" + "/srt");


            }

            break;
        }

        return false;

    }


    /**
     * Gives the final location of a downloaded config: testbooks/AAO/<name>/config.xml under the
     * external files folder.
     */
    @Override
    public String getConfigFileName(String name) {
        String bookFileName = getTestBooksDirectory() + File.separator + "AAO"+ File.separator+ name +File.separator +"config.xml";
        return bookFileName;
    }

    /**
     * One bookshelf request without paging. It sends an empty lastUpdated when an anchor exists,
     * deletes the rows the server lists as removed, stores the rest, saves the anchor, broadcasts
     * a refresh and syncs categories.
     */
    @Override
    public void partialSync() throws BookstoreException {
        String syncAnchor = null;
        try {

            String url = serverURL + URI_MYBOOKSHELF;
            Map<String, String> setting = storage.getSettings("app.bookshelf.syncanchor");
            if (setting != null) {
                syncAnchor = setting.get("app.bookshelf.syncanchor");
            }
            JSONObject main = getJSONRequestObject();
            if (Logger.isDebugLevel()) {
                Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + syncAnchor);
            }
            // Without an anchor, mGooglePreferences must already be loaded, because the migration
            // flag is read from it.
            if (syncAnchor != null) {
                main.put("lastUpdated", "");
            } else if (mGooglePreferences.getBookshelfsMigration()) {
                mGooglePreferences.setBookshelfsMigration(false);
            }
            Log.e("Json object", "bookshelf url " + url);
            Log.e("Json object", "json value:" + main);
            PostRequest request = new PostRequest(url, main, null);
            ByteArrayOutputStream ba = request.execute();

            Log.e("json data of books ", ba.toString());
            Mybookshelf mybookshelf = jParser.parserMyBookshelf(ba.toString());
            String newSyncAnchor = mybookshelf.getSyncAnchor();
            if (Logger.isDebugLevel()) {
                Log.d("multiuser", "New Sync Anchor from bookshelf:-" + syncAnchor);
            }
            List<ShelfItem> items = mybookshelf.getBooklist();
            Log.e("book count", "book count=" + items.size());
            try {
                Set<String> removeSet = jParser.parsemybookfordelete(ba.toString());

                if (removeSet.size() <= 0) {
                    Log.e("remove", "dno books to remove");
                } else {
                    Iterator<String> iterator = removeSet.iterator();
                    while (iterator.hasNext()) {
                        storage.deleteBookshelfBook(iterator.next());
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            storage.addBookshelfBooks(items);
            if (syncAnchor != null) {
                storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
            } else {
                storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
            }

            context.sendBroadcast(refreshIntent);
            Log.e("sync", "category  syncing");
            doSyncCategories(null);


        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        } catch (PlatformException e) {
            throw new BookstoreException("Server Error");
        }

    }

    /**
     * Posts the trimmed user name and the AES-encrypted password to loginURL when set, or else to
     * serverURL + /login. On a response it stores the uid in settings, storage and preferences,
     * stores the insights ids and asks the UI to load the bookshelf.
     */
    @Override
    public String login(String username, String password) throws BookstoreException {
        try {

            initDownloadDirectory();// Initialize ebooks diretory on each
            // login process.
            String authKey = null;
            // Blank credentials skip the request entirely and return null without an exception.
            if (StringUtil.isNotBlank(username) && StringUtil.isNotBlank(password)) {
                this.username = username;
                JSONObject main = new JSONObject();
                main.put(SYNC_PARAM_DEVICE_ID, devicelocalId);
                main.put(LOGIN_PARAMS_LOCAL, "en");
                // The app version here is a fixed literal, not the appVersion field used by the
                // other requests.
                main.put(LOGIN_PARAMS_APP_VER, "194REYE032");
                main.put(LOGIN_PARAMS_USERNAME, username.trim());
                main.put(LOGIN_PARAMS_PASSWORD, AESEncryption.encrypt(password.trim(), privatekey));
                PostRequest request;
                // A non-empty login.url setting replaces the default login address.
                if (loginURL != null && !loginURL.isEmpty()) {
                    request = new PostRequest(loginURL, main, null);
                } else {
                    request = new PostRequest(serverURL + URI_USER_LOGIN, main, null);
                }

                ByteArrayOutputStream result = request.execute();
                // A null body leaves the stored user unchanged, and the method still returns
                // normally.
                if (result != null) {
                    auth = jParser.parserLoginResponse(result.toString());
                    Log.e("login", "login response " + result.toString());
                    if (settings.get(AUTH_SETTINGS) == null) {
                        settings.put(AUTH_SETTINGS, auth.getuId());
                        storage.addSetting(AUTH_SETTINGS, auth.getuId());
                    } else {
                        storage.deleteSetting(AUTH_SETTINGS);// Clear existing user before
                        // new login
                        settings.put(AUTH_SETTINGS, auth.getuId());
                        storage.addSetting(AUTH_SETTINGS, auth.getuId());
                    }

                    refreshIntent.putExtra("login", true);

                    mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
                    mGooglePreferences.setuId(auth.getuId());
                    try
                    {
                        // Missing insights ids are stored as empty strings, so old values from
                        // another user do not remain; any error here is only printed.
                        if(auth.getInsightsSiteId() != null){

                            mGooglePreferences.setInsightsSiteId(auth.getInsightsSiteId());
                            mGooglePreferences.setInsightsTenantId(auth.getInsightsTenantId());
                        }
                        else {
                            mGooglePreferences.setInsightsSiteId("");
                            mGooglePreferences.setInsightsTenantId("");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    context.sendBroadcast(loadBookshelfIntent);

                }
            }
            // authKey is never assigned, so success returns null as well; callers learn about
            // failures only from the exception.
            return authKey;
        } catch (Exception e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }

    /**
     * The returned stream stays open, and its connection is not disconnected here. The caller
     * reads it and then calls closeConfigFileStream; a second call replaces the tracked stream.
     */
    @Override
    public InputStream getConfigurationStream(String configFileName) throws IOException {
        HttpURLConnection connection = openConnection2(configFileName);
        InputStream fileStream = connection.getInputStream();
        configStream = new BufferedInputStream(fileStream, CHUNK_SIZE);
        return configStream;

    }
    /**
     * Opens a GET connection to the config address built from the asset's server.url, with caching
     * off, and connects it before returning. I/O errors go to the caller.
     */
    HttpURLConnection openConnection2(String configFileName) throws IOException{
        URL url=new URL(getConfigUrl(configFileName));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("GET");
        // Only the connect phase is limited (8000 ms); reads use the connection's default timeout.
        connection.setConnectTimeout(8000);
        connection.connect();
        return connection;
    }
    String getConfigUrl(String urlName) {
        String loginURL=getServerUrl();
        return loginURL+File.separator+urlName+FILE_EXTENTION_ON_SERVER;
    }
    String getTestBooksDirectory(){
        String downloadDirectory = context.getExternalFilesDir(null) + File.separator+ "testbooks";
        return downloadDirectory;

    }

    /**
     * Reads server.url from the asset on every call. The result is an empty string when the asset
     * cannot be read and null when the key is missing.
     */
    private String getServerUrl(){
        String loginURL = "";
        try{
            Properties props = new Properties();
            InputStream ins = context.getAssets().open("deviceconfig.properties");

            props.load(ins);
            loginURL = props.getProperty("server.url");
        }catch (IOException e) {
            e.printStackTrace();
        }
        return loginURL;
    }

    /**
     * Runs the PDF sync steps for one book in a fixed order, pulling server changes before pushing
     * local ones for bookmarks and then for notes. A BookstoreException in one step skips the
     * steps after it and is only printed.
     */
    public class SyncOfflineBookmarkAndNotesThreadPDF extends Thread {

        ShelfItem item;

        public SyncOfflineBookmarkAndNotesThreadPDF(ShelfItem item) {

            this.item=item;
        }

        @Override
        public void run() {

            // The pull comes first, so rows updated from the server are in place before the push
            // reads local changes.
            try {
                syncOnlineBookMarksPDF(item);
                syncOfflineBookMarksPDF(item);
                syncOnlineNotesPDF(item);
                syncOfflineNotesPDF(item);
            } catch (BookstoreException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Epub counterpart with the same order: online bookmarks, offline bookmarks, online highlights
     * and offline highlights. A BookstoreException from any step ends the sequence.
     */
    public class SyncOfflineBookmarkAndHighlightsThread extends Thread {

        ShelfItem item;
        public SyncOfflineBookmarkAndHighlightsThread(ShelfItem item) {

            this.item=item;
        }

        @Override
        public void run() {

            // Each push builds its request under the client's lock, while the pulls run without
            // it.
            try {
			syncOnlineBookMarks(item);
			syncOfflineBookMarks(item);
            syncOnlineHighlights(item);
			syncOfflineHighlights(item);
			} catch (BookstoreException e) {
				e.printStackTrace();
			}

        }

    }



    /**
     * PDF counterpart of getTimeStamp: bookType 1 reads the retail PDF keys and 0 the CP PDF keys.
     * Only the PDF bookmark and PDF notes types match; epub types give null.
     */
    private String getPDFTimeStamp(SelectionType selectType,int bookType){
        String timeStamp=null;
        if(bookType==RETAIL_BOOK){
            switch (selectType) {
                case ONLINE_PDF_BOOKMARK:
                case OFFLINE_PDF_BOOKMARK: {
                    timeStamp = mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING);
                    Log.i("Bookstoreclient","getPDFTimeStamp Time stamp value is "+timeStamp);

                }
                break;
                case OFFLINE_PDF_NOTES:
                case ONLINE_PDF_NOTES: {
                    timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING);
                    Log.i("Bookstoreclient","getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES"+timeStamp);

                }
                break;

                default: {

                }
                break;
            }

        }
        else if(bookType==CP_BOOK){
            switch (selectType) {
                case OFFLINE_PDF_NOTES:
                case ONLINE_PDF_NOTES: {
                    timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING);

                    Log.i("Bookstoreclient","getPDFTimeStamp Time stamp value for notes="+timeStamp);
                }
                break;
                case OFFLINE_PDF_BOOKMARK:
                case ONLINE_PDF_BOOKMARK: {
                    timeStamp = mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING);

                    Log.i("Bookstoreclient","getPDFTimeStamp Time stamp value for bookmark="+timeStamp);
                }
                break;

                default: {

                }
                break;
            }

        }

        return timeStamp;
    }

    /**
     * Selection kinds that choose a timestamp key. NONE, ONLINE_PDF_HIGHLIGHTS and
     * OFFLINE_PDF_HIGHLIGHTS match no case in either timestamp helper, so they yield null.
     */
    private enum SelectionType {
        ONLINE_BOOKMARK,
        ONLINE_HIGHLITES,
        OFFLINE_BOOKMARK,
        OFFLINE_HIGHLITES,
        NONE,
        OFFLINE_PDF_BOOKMARK,
        ONLINE_PDF_BOOKMARK,
        ONLINE_PDF_HIGHLIGHTS,
        OFFLINE_PDF_HIGHLIGHTS,
        ONLINE_PDF_NOTES,
        OFFLINE_PDF_NOTES
    }

}
