/*
 * Runs book downloads as an Android Service. onStartCommand hands a book id to a background
 * HandlerThread, whose BookDownloadHandler resolves a download URL over HTTP POST and then
 * executes the BookDownloadTask registered for that id. The handler thread then blocks on the
 * client's download lock until the task's doInBackground releases it. The task streams the file
 * into a .tmp file, writes percent progress to storage and the static listener, renames the file
 * when complete, extracts or decrypts it by format, and reports an analytics event after a
 * successful extraction. Two static maps, the book queue and the per-id task map, are shared with
 * static callers such as cancelDownloading, and broadcast intents report refresh, connectivity and
 * error states.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.institutionflow.InstitutionalPreEntitlement;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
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
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle: onCreate builds shared state and the download thread before any onStartCommand runs,
 * and onDestroy quits that thread, cancels registered tasks and sets both static maps to null,
 * which is why the static helpers check those maps for null.
 */
public class BookDownloadService1 extends Service {


    private Object lock = new Object();

    /**
     * Queue of shelf items keyed by item id. updateBookItem and populatePendingUrls add to it,
     * onStartCommand removes the id it schedules, and onDestroy sets it to null.
     */
    public static ConcurrentHashMap<String, ShelfItem> concurrentHashMap;
    /**
     * Maps item id to its BookDownloadTask. updateBookHandler adds an entry only when the id is
     * absent, fetchDownloadURl executes the entry, and onPostExecute or cancelDownloading remove
     * it; cancelAllTasks and removeBooksFromDownload cancel tasks but leave their entries.
     */
    public static ConcurrentHashMap<String, BookDownloadTask> concurrentHashMap_asynctask;
    /**
     * Broadcast on each onStartCommand pass; onPostExecute replaces this field with a new intent
     * carrying refresh=refreshupdate before sending it.
     */
    public Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    /**
     * Broadcast when a finished task or a failing onStartCommand pass finds the device offline.
     */
    public Intent connectionchange = new Intent("com.zendanor.ebindia.android.bookstore.activity.connection.change");
    private boolean exception = false;
    /**
     * Checked by the read loop in doInBackground: when true the loop stops early, and the file is
     * renamed with status 3 if it reached 100%, otherwise kept with status 7 (or 0 after logout).
     * onStartCommand and notifyOtherDownloadThreadAndUpdateQueue reset it to false.
     */
    private boolean interrupt = false;
    /**
     * When true, an incomplete download stores status 0 with no progress instead of status 7.
     */
    private boolean logout = false;
    private boolean isDownloadRunning = false;
    /**
     * Set when a task's finally block or a failing onStartCommand pass finds no network; it ends
     * the onStartCommand loop and is reset at the next onStartCommand.
     */
    private boolean disconnect = false;
    /**
     * Result of the most recent EPUB extraction in downloadHere.
     */
    private EPub book;
    /**
     * Directory for .tmp and finished files, set by initDownloadDirectory with a trailing slash.
     */
    private String downloadDirectory;
    /**
     * Extraction target chosen by the most recent downloadHere call; deleteFiles removes it when
     * parsing fails.
     */
    private String cacheDirectory;
    private JSONParser parser;
    private GoogleVersionPreferences mGooglePreferences;
    private String host;
    private ServiceClient mClient;
    private String apiVersion;
    private String privatekey;
    /**
     * host followed by apiVersion, set in init; URI_BOOKDOWNLOADURL is appended to it for download
     * URL requests.
     */
    private String serverURL;
    private Security mSecurity;
    private Storage storage;
    private String url;
    private boolean running;
    private String loginURL;
    private String userId;
    private String locale;
    private String androidDeviceId;
    /**
     * Loaded by init from storage, or on first run from the deviceconfig.properties asset.
     */
    private Map<String, String> settings;
    private String displayBuyButton;
    private Context context;
    /**
     * The pending_download_url preferences. unZipContent reads PDF values under id_format keys,
     * and populatePendingUrls queues books from its keys.
     */
    private SharedPreferences mDownloadUrlPreferences;
    /**
     * Thread whose looper runs BookDownloadHandler; started in onCreate and quit in onDestroy.
     */
    volatile HandlerThread downloadThread;
    /**
     * Request body for the bookdownloadurl POST, built once in onCreate. fetchDownloadURl adds
     * keys to this same object, so bid is overwritten on each request while institutionId and
     * subId, once added, stay for later requests.
     */
    private JSONObject headers;
    private static boolean isServiceRunning;
    public static final String TAG = "DownloadBookQueue";

    /**
     * Set when doInBackground fails for a reason other than an unopenable output file; the finally
     * block turns it into status 7 and a connection broadcast, then resets it.
     */
    boolean connectionError = false;
    /**
     * Set when the .tmp file cannot be opened; the finally block reports status 6 with a File not
     * found! error and resets it, unless the device is offline.
     */
    boolean fileNotFound = false;
    /**
     * These stream fields belong to the service, not the task, so every BookDownloadTask uses the
     * same fields; the task's finally block closes whatever they hold.
     */
    int bytesRead = 0;
    FileOutputStream outputStream;
    BufferedInputStream inputStream;

    /**
     * Static callback target for start, progress, finish and low-space events; registerListener
     * sets it and unregisterListener clears it.
     */
    public static BookFileDownloadListner mFiledownloadListener;

    /**
     * Settings key whose value jsonHeaders sends as uid when no GoogleVersionPreferences object is
     * available.
     */
    public static final String AUTH_SETTINGS = "AuthSettings";
    /**
     * Log in API constants
     */
    private static final String LOGIN__API_VER = "version";
    /**
     * Default header values that jsonHeaders sends under the LOGIN_ constant keys.
     */
    private Object apiVersion_download = "5.1";
    private static final String LOGIN_PARAMS_APP_VER = "appVer";
    private Object appVersion = "3.3.0.1";
    private static final String LOGIN_PARAMS_DEVICE_ID = "deviceId";
    String deviceId;
    private Object local = "en";
    private static final String LOGIN_PARAMS_LOCAL = "local";
    private static final String LOGIN_PARAMS_PASSWORD = "pass";
    private static final String LOGIN_PARAMS_USERNAME = "uname";
    /**
     * Appended to serverURL to form the endpoint that the plain download URL requests POST to.
     */
    private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";

    private Object mBookDownloadLock = new Object();
    private boolean isDownloadStarted = false;
    private int startId = 0;

    /**
     * Message.what codes: prepareBundle sets them and BookDownloadHandler.handleMessage dispatches
     * on them.
     */
    private static final int DOWNLOAD_START = 4;

    private static final int DOWNLOAD_BOOK = 1;

    private static final int DOWNLOAD_FINISH = 5;

    private static final int DOWNLOAD_ERROR = 6;

    private static final int UPDATE_PROGRESS = 3;

    /**
     * Bundle keys shared by prepareBundle and handleMessage.
     */
    private static final String DOWNLOAD_BOOK_ID = "bookId";

    private static final String DOWNLOAD_PROGRESS = "progress";

    private static final String DOWNLOAD_STATUS = "downloadStatus";

    private static final String DOWNLOAD_BOOK_URL = "downloadurl";

    private static final int DEFAULT_TIMEOUT = 200000;

    /**
     * Bytes requested per read in the download loop, 8192, the same as the BufferedInputStream
     * buffer.
     */
    private static final int CHUNK_SIZE = 8 * 1024;

    /**
     * Created in onCreate on downloadThread's looper; prepareBundle obtains messages from it, so
     * onCreate must run before updateBookHandler.
     */
    static volatile BookDownloadHandler handler;
    /**
     * Content-Length converted to megabytes for the free-space check, bytes divided by 1048576; an
     * unknown length of -1 gives about -0.00000095.
     */
    double fileSizeMb = 0;

    /**
     * Clears the listener whatever argument is passed, so registerListener must be called again
     * before callbacks resume.
     */
    public static void unregisterListener(BookFileDownloadListner iFileDownloadListner) {
        mFiledownloadListener = null;
    }

    /**
     * Resolves a download URL through the pre-entitlement endpoint stored for the book. It builds
     * userDetails from the shelf item and its stored bookshelf record, POSTs them with the apiKey
     * to the url from storage.getIpeftoBook, extracts a URL with parser.parseCPDownloadURL and
     * resolves that through InstitutionalPreEntitlement. It returns null when no endpoint is
     * stored, when the result is null, one of the listed error codes, or 8 characters or shorter;
     * caught exceptions fall through to the final return.
     */
    private String getPreEntitlementFile(ShelfItem shelfItem) {

        String urlServer = null;
        JSONObject reqData;
        String downloadURl = null;
        String fileURL;
        try {
            reqData = new JSONObject();
            JSONObject reqData1 = new JSONObject();
            String bookId = shelfItem.getId();
            // Items of type 20 use the id returned by getJournalIdFromArticleId for both the
            // endpoint lookup and the bookshelf record.
            if (shelfItem.getItemType() == 20) {
                String journalId = storage.getJournalIdFromArticleId(bookId, context);
                bookId = journalId;
            }
            HashMap<String, String> hashMap = storage.getIpeftoBook(bookId);
            if (shelfItem.getItemType() == 20) {
                reqData1.put("userType", mClient.getSetting().get("loginlevel"));
                // Only the part before the first underscore is sent: an id 1234_8 sends 1234.
                reqData1.put("bookId", shelfItem.getId().split("_")[0]);
                ShelfItem shelfBook = storage.getBookshelfItem(bookId);
                reqData1.put("userId", shelfBook.getUserId());
                reqData1.put("institutionId", shelfBook.getInstitutionID());
            } else {
                reqData1.put("userType", mClient.getSetting().get("loginlevel"));
                reqData1.put("bookId", shelfItem.getId().split("_")[0]);
                ShelfItem shelfBook = storage.getBookshelfItem(bookId);
                reqData1.put("userId", shelfBook.getUserId());
                reqData1.put("institutionId", shelfBook.getInstitutionID());
            }
            // Only formats 8 and 7 add bookFormat; any other format sends the request without it.
            if (shelfItem.getFormat() == 8) {
                reqData1.put("bookFormat", "pdf");
            } else if (shelfItem.getFormat() == 7) {
                reqData1.put("bookFormat", "epub");
            }
            if (hashMap != null) {
                reqData1.put("siteCode", hashMap.get("siteCode"));
            }
            reqData1.put("covertartURL", shelfItem.getMediumImageDownloadURL());
            reqData1.put("enc", "No");

            reqData.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
            reqData.put("userDetails", reqData1);
            if (hashMap != null) {
                fileURL = hashMap.get("url");
            } else {
                fileURL = null;
            }
            // With no stored endpoint, no request is made and null is returned.
            if (fileURL == null)
                return downloadURl;
            PostRequest postRequest = new PostRequest(fileURL, reqData, null);
            ByteArrayOutputStream response = postRequest.execute();
            String ebindJsonUrl = parser.parseCPDownloadURL(response.toString(), shelfItem, context);

            InstitutionalPreEntitlement downLoadIpftoFile = new InstitutionalPreEntitlement(context);
            // Called as a plain method, so the resolution finishes on the download thread before
            // the checks below.
            downloadURl = downLoadIpftoFile.doInBackground(ebindJsonUrl);
            if (downloadURl != null) {
                if (downloadURl.equals("Url_Not_Proper"))
                    urlServer = "Book download url Url_Not_Proper " + downloadURl;
                else if (downloadURl.equals("END_PORTEL_MISMATCH"))
                    urlServer = "Book download url END_PORTEL_MISMATCH " + downloadURl;
                else if (downloadURl.equals("ES_1006"))
                    urlServer = "Book download url ES_1006 " + downloadURl;
                else if (downloadURl.length() > 8) {
                    // Only a value longer than 8 characters that matches none of the codes above
                    // is returned; for example a 6-character value is logged as an unknown error
                    // and null is returned.
                    urlServer = "Book download url " + downloadURl;
                    Log.e("bookDownloadUrl", urlServer);
                    return downloadURl;
                } else
                    urlServer = "Book download url unknow error " + downloadURl;
            } else {
                urlServer = "Book download url " + downloadURl;
            }
            Log.e("bookDownloadUrl", urlServer);
            // error codes are not usable download urls
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PlatformException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadURl;
    }

    /**
     * Runs on downloadThread, so messages, including the blocking wait inside fetchDownloadURl,
     * are handled one after another. DOWNLOAD_BOOK starts a download; the other cases forward
     * events to mFiledownloadListener and do nothing when it is null.
     */
    public class BookDownloadHandler extends Handler {

        public BookDownloadHandler(Looper downloadThreadLooper) {
            super(downloadThreadLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Reads the bundle but makes no call; progress reaches the listener through
                // BookDownloadTask.onProgressUpdate instead.
                case UPDATE_PROGRESS:
                    if (mFiledownloadListener != null) {
                        Bundle data = msg.getData();
                    }
                    break;
                case DOWNLOAD_FINISH:
                    if (mFiledownloadListener != null) {
                        Bundle data = msg.getData();
                        // prepareBundle does not put DOWNLOAD_STATUS, so for messages built there
                        // getInt returns 0.
                        mFiledownloadListener.onBookDownloadFinished(data.getInt(DOWNLOAD_STATUS), 100, data.getString(DOWNLOAD_BOOK_ID));
                        Log.e("DownloadBookQueue", "Listener------" + "Finished " + data.getString(DOWNLOAD_BOOK_ID));
                    }
                    break;
                case DOWNLOAD_ERROR:
                    if (mFiledownloadListener != null) {
                        Bundle data = msg.getData();
                        String itemID = data.getString(DOWNLOAD_BOOK_ID);
                        // Stores status 8 only when a listener is registered and the item exists
                        // in storage.
                        ShelfItem item = storage.getBookshelfItem(itemID);
                        Log.e("DownloadBookQueue", "Listener------" + "Error " + itemID);
                        if (item != null) {
                            Log.i("DownloadBookQueue", "Error while downloading ------" + " updating STATUS_UNKNOWN to download");
                            item.setDownloadStatus(8);
                            storage.updateBooksTable(item);
                        }
                    }
                    break;
                case DOWNLOAD_START:

                    if (mFiledownloadListener != null) {
                        Bundle data = msg.getData();

                        mFiledownloadListener.onBookDownloadStart(data.getInt(DOWNLOAD_STATUS),
                                data.getLong(DOWNLOAD_PROGRESS),
                                data.getString(DOWNLOAD_BOOK_ID));
                        Log.e("DownloadBookQueue", "Listener------" + "Start " + data.getString(DOWNLOAD_BOOK_ID));

                    }
                    break;
                case DOWNLOAD_BOOK:
                    try {
                        Bundle data = msg.getData();
                        String bookId = data.getString(DOWNLOAD_BOOK_ID);
                        // Blocks this handler thread until the started task releases the download
                        // lock. Platform or JSON failures mark the item status 6 and broadcast
                        // urlnotfound with DownloadUrl=connection; other exceptions are only
                        // printed and leave the stored status unchanged.
                        fetchDownloadURl(bookId);
                    } catch (PlatformException | JSONException e) {
                        e.printStackTrace();
                        String failedId = msg.getData().getString(DOWNLOAD_BOOK_ID);
                        storage.updateDownloadStatus(failedId, 6, 0, null);
                        Intent intentbook = new Intent(
                                "com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                        intentbook.putExtra("ItemId", failedId);
                        intentbook.putExtra("DownloadUrl", "connection");
                        sendBroadcast(intentbook);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    Log.i("DownloadBookQueue", "Listener------" + "def ");
            }
        }
    }

    /**
     * This Method register to receive the Event call backs of Book File
     * downloading.
     *
     * @param iFileDownloadListener
     */
    public static void registerListener(BookFileDownloadListner iFileDownloadListener) {
        mFiledownloadListener = iFileDownloadListener;
    }


    /**
     * Local binder: clients in the same process get the service object through getServiceInstance
     * and call its public methods directly.
     */
    public class DownloadBinder extends Binder {
        public BookDownloadService1 getServiceInstance() {
            return BookDownloadService1.this;
        }
    }

    public DownloadBinder mDownloadBinder = new DownloadBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mDownloadBinder;
    }

    /**
     * Order matters: storage and mClient must exist before init reads settings, init sets deviceId
     * and serverURL before jsonHeaders uses them, and handler must exist before onStartCommand
     * posts to it. If jsonHeaders throws, headers stays null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url", MODE_PRIVATE);
        refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
        connectionchange = new Intent("com.zendanor.ebindia.android.bookstore.activity.connection.change");
        mClient = BookstoreClient.getInstance(this);
        storage = StorageFactory.getInstance(this).getStorage();
        mSecurity = SecurityProvider.getSecurityModule(getApplicationContext(), 0);
        context = this;
        // Replaces any queue that updateBookItem created before the service started.
        concurrentHashMap = new ConcurrentHashMap<String, ShelfItem>();
        parser = new JSONParser(this);
        deviceId = Settings.Secure.getString(BookDownloadService1.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        init();
        initDownloadDirectory();
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
        try {
            headers = jsonHeaders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // start must precede getLooper, which waits until the thread's looper is ready.
        downloadThread = new HandlerThread("Bookdownloder Thread", Thread.MAX_PRIORITY);
        downloadThread.start();
        handler = new BookDownloadHandler(downloadThread.getLooper());
    }


    /**
     * Builds a fixed path under the app's external files directory, creates its tmp subdirectory
     * and any missing parents, and stores the parent path with a trailing slash as
     * downloadDirectory; downloads are written into that parent, not into tmp.
     */
    private void initDownloadDirectory() {
        String dir_path = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/ebooks/";
       File completePath = new File(dir_path + "tmp");
        if (!completePath.exists()) {
            System.out.println("Directory not found: creating..");
            completePath.mkdirs();
        } else {
            System.out.println("Directory found: ..");
        }
        downloadDirectory = dir_path;
    }

    /**
     * quit drops messages still queued on downloadThread. Tasks are cancelled before the static
     * maps are set to null, and isServiceRunning is cleared.
     */
    @Override
    public void onDestroy() {
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.quit();
        }
        try {
            if (concurrentHashMap_asynctask != null) {

                cancelAllTasks(concurrentHashMap_asynctask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopForeground(true);
        concurrentHashMap = null;
        concurrentHashMap_asynctask=null;
        isServiceRunning = false;
        Log.e("Service", "Service ondestory method");
        super.onDestroy();
    }

    /**
     * Returns the live static queue, which is null after onDestroy.
     */
    public static ConcurrentHashMap<String, ShelfItem> getBookDownloadQueue() {
        return concurrentHashMap;
    }

    /**
     * Adds or replaces the item under its id, creating the queue first when the service has not
     * created it yet or onDestroy cleared it.
     */
    public static void updateBookItem(ShelfItem bookshelfItem) {
        if (concurrentHashMap == null) {
            Log.e("update book", " selected book id " + bookshelfItem.getId());
            concurrentHashMap = new ConcurrentHashMap<String, ShelfItem>();

        } else {
            Log.e("update book", " hashmap is null");
        }


        concurrentHashMap.put(bookshelfItem.getId(), bookshelfItem);

    }

    /**
     * Builds the JSON headers sent with download url requests.
     */
    private JSONObject jsonHeaders() throws JSONException {
        JSONObject headers = new JSONObject();
        headers.put(LOGIN_PARAMS_DEVICE_ID, deviceId);
        headers.put(LOGIN_PARAMS_LOCAL, local);
        headers.put(LOGIN_PARAMS_APP_VER, appVersion);
        headers.put("uid", mGooglePreferences != null ? mGooglePreferences.getuId() : settings.get(AUTH_SETTINGS));
        headers.put(LOGIN__API_VER, apiVersion_download);
        return headers;
    }
    /**
     * Picks the URL source by login level: at levels 2 and 3, items whose format is not 2 use
     * getPreEntitlementFile and format 2 items POST to serverURL/bookdownloadurl with institution
     * fields; any other level, including a null one, POSTs with only bid added. With a URL, it
     * executes the registered task and waits for it; without one, it stores status 6 and
     * broadcasts urlnotfound with an error text chosen from parser.getDownloadUrlError.
     */
    private void fetchDownloadURl(String bookID) throws PlatformException, JSONException {

        ShelfItem bookshelfItem = storage.getBookshelfItem(bookID);
        String downloadURl = null;
        String loginLevel = BookstoreClient.getInstance(context).getSetting()
                .get("loginlevel");
        if(loginLevel != null && (loginLevel.equals("2") || loginLevel.equals("3"))) {
            if(bookshelfItem.getFormat() != 2){
                if(mDownloadUrlPreferences != null){
                    String bookDownloadUrl = mDownloadUrlPreferences.getString(bookID, "");
                    downloadURl = getPreEntitlementFile(bookshelfItem);
                    Log.e("fetchDownloadURl", "after post request of " + downloadURl);
                }

            } else {
                headers.put("bid", bookID);
                headers.put("institutionId", bookshelfItem.getInstitutionID());
                headers.put("subId", 2);
                url = serverURL + URI_BOOKDOWNLOADURL;
                Log.e("fetchDownloadURl", "server url " + url);
                Log.e("fetchDownloadURl", "json object " + headers);

                PostRequest postRequest = new PostRequest(url, headers, null);


                ByteArrayOutputStream response = postRequest.execute();
                // A null result here is explained by parser.getDownloadUrlError in the branch
                // below.
                downloadURl = parser.parseDownloadURL(response.toString(), storage, bookshelfItem);

                Log.e("fetchDownloadURl", "after post request of " + response.toString());
            }
        } else {
            headers.put("bid", bookID);

            url = serverURL + URI_BOOKDOWNLOADURL;
            Log.e("fetchDownloadURl", "server url " + url);
            Log.e("fetchDownloadURl", "json object " + headers);

            PostRequest postRequest = new PostRequest(url, headers, null);


            ByteArrayOutputStream response = postRequest.execute();
            downloadURl = parser.parseDownloadURL(response.toString(), storage, bookshelfItem);
            Log.e("fetchDownloadURl", "after post request of " + response.toString());
        }

        if (downloadURl != null) {

            bookshelfItem.setDownloadUrl(downloadURl);
            BookDownloadTask downloadTask = concurrentHashMap_asynctask.get(bookshelfItem.getId());
            // Without a registered task, for example after cancelDownloading removed it, nothing
            // starts and this thread does not wait.
            if (downloadTask == null)
                return;
            Log.e("BookDownloadService", "before calling the asynctask execute method");

            // The task runs on the AsyncTask executor while this thread continues; status 3 with
            // 0% is stored before waiting.
            downloadTask.execute(bookshelfItem);
            // The lock flag is false during the status write and true afterwards; the task's
            // notifyOtherDownloadThreadAndUpdateQueue clears it and calls notify, which ends the
            // wait loop below. An InterruptedException is printed and the loop checks the flag
            // again.
            mClient.setIsDownloadLocked(false);
            storage.updateDownloadStatus(bookID, 3, 0, null);
            mClient.setIsDownloadLocked(true);
            // wait until the download task releases the lock
            while (mClient.getIsDownloadLocked()) {
                synchronized (mClient.getDownloadLock()) {
                    try {
                        mClient.getDownloadLock().wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {

            String error = parser.getDownloadUrlError();
            Intent intentbook;
            // All three error branches store status 6 and broadcast urlnotfound with
            // DownloadUrl=downloadnu; they differ only in the error extra, which the
            // product_not_subscribed branch omits.
            if (error.contains("download_limit_exceeded")) {

                storage.updateDownloadStatus(bookID, 6, 0, null);
                intentbook = new Intent(
                        "com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                intentbook.putExtra("ItemId", bookID);
                intentbook.putExtra("DownloadUrl", "downloadnu");
                intentbook.putExtra("error", "Book maximum download limit is exceeded!");
            } else if(error.contains("product_not_subscribed")){

                storage.updateDownloadStatus(bookID, 6, 0, null);
                intentbook = new Intent(
                        "com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                intentbook.putExtra("ItemId", bookID);
                intentbook.putExtra("DownloadUrl", "downloadnu");

            } else {
                storage.updateDownloadStatus(bookID, 6, 0, null);
                intentbook = new Intent(
                        "com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                intentbook.putExtra("ItemId", bookID);
                intentbook.putExtra("DownloadUrl", "downloadnu");
                intentbook.putExtra("error", "Book download url is empty!");
            }
            sendBroadcast(intentbook);


            if (Logger.isErrorLevel())
                System.out.println("intent.getStringExtra() Download url not found bookid " + bookID);
        }
    }

    /**
     * One download of one shelf item. doInBackground streams the URL to a .tmp file, renames it
     * when complete, extracts or decrypts it and writes statuses to storage; its finally block
     * reports failures and releases the handler thread waiting in fetchDownloadURl.
     * onProgressUpdate and onPostExecute relay progress and completion to mFiledownloadListener.
     */
    class BookDownloadTask extends AsyncTask<ShelfItem, Integer, String> {

        ShelfItem shelfItem;
        EPub epubBook;
        ServiceClient serviceClient;
        GoogleVersionPreferences googlePrefs;
        /**
         * Set by cancelAllTasks together with cancel(true).
         */
        boolean cancelRequested;

        /**
         * Clears interrupt and the download-lock flag before notify, so the waiting thread sees
         * false when it wakes and leaves its loop. doInBackground calls this from its finally
         * block, so it runs after every path through that try, including early returns and
         * exceptions.
         */
        private void notifyOtherDownloadThreadAndUpdateQueue() {
            interrupt = false;
            mClient.setIsDownloadLocked(false);

            synchronized (mClient.getDownloadLock()) {
                mClient.getDownloadLock().notify();
            }
        }

        /**
         * EPUB and audiobook items are extracted by downloadHere while epubBook is null; PDFs are
         * decrypted in place when the condition below holds and report true either way; any other
         * type, or an exception from downloadHere, yields false.
         */
        private boolean unZipContent(String filePath) {
            Log.d(TAG, "inside unzipcontent ");
            String cacheDirectoryLoc ;
            if (shelfItem.isEPUB()) {
                if (epubBook == null) {
                    if (Logger.isDebugLevel()) {
                        cacheDirectoryLoc = serviceClient.getBooksCacheDirectory();
                        Logger.debug(BookDownloadTask.class, " Extracting EPUB " + cacheDirectoryLoc);
                    }
                    try {
                        return downloadHere(shelfItem);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    return false;
                }

            }
            else if (shelfItem.isPDF()){
                String loginLevel = serviceClient.getSetting().get("loginlevel");
                // Evaluated as (level set and not 1) or id contains an underscore, so an id with
                // an underscore is decrypted even at level 1.
                if(loginLevel != null && !loginLevel.equals("1") || shelfItem.getId().contains("_")){
                    if(mDownloadUrlPreferences != null){
                        // The preferences value under id_format, for example key 1234_8, is split
                        // on @ and its second and third parts are passed: a value a@b@c passes b
                        // and c.
                        String bookId = shelfItem.getId() + "_" + shelfItem.getFormat();
                        Log.e("BOOK_ID",bookId);
                        BookExtractionUtil.decryptPDFBook(filePath, mDownloadUrlPreferences.getString(bookId, "").split("@")[1], mDownloadUrlPreferences.getString(bookId, "").split("@")[2], shelfItem, context);
                    }
                    }
                return true;
            }
            else {
                if (shelfItem.isAudioBook()) {
                    if (epubBook == null) {
                        if (Logger.isDebugLevel()) {
                            cacheDirectoryLoc = serviceClient.getBooksCacheDirectory();
                            Logger.debug(BookDownloadTask.class, " Extracting EPUB " + cacheDirectoryLoc);
                        }
                        try {
                            return downloadHere(shelfItem);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } else {
                        return false;
                    }
                }
            }
            return false;
        }

        /**
         * Extracts the EPUB expected at ebooks/<id>.epub, the directory downloads are renamed
         * into, to book/<user id>/<id>/ under the same external base. Levels 2 and 3 use the cp
         * uid, others the plain uid, and a non-null encKey selects password-protected reading. On
         * a parse failure the extraction directory is deleted and false returned; the parsed book
         * is kept in the service field book.
         */
        private boolean downloadHere(ShelfItem shelfItem) {

            String cacheDirPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + "Android/data/com.lexisnexis.lexread/book";
            String cacheDirPathZip = context.getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + "Android/data/com.lexisnexis.lexread/ebooks";
            String filePathZip = cacheDirPathZip + File.separatorChar + shelfItem.getId() + ".epub";
            googlePrefs = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
            Log.d(TAG, "DownloadBookQueue unZipContent item.getId() = "+shelfItem.getId());
            String loginLevel = serviceClient.getSetting().get("loginlevel");

            String encKey = shelfItem.getEncKey();
            if(loginLevel != null && (loginLevel.equals("2") || loginLevel.equals("3"))){


                try {
                    String googleCpID = googlePrefs.getcpUid();
                    // For example a cp uid u7 and id 1234 give an extraction directory ending in
                    // book/u7/1234/.
                    cacheDirectory = cacheDirPath + File.separatorChar + googleCpID + File.separatorChar + shelfItem.getId() + File.separatorChar;
                    ExtractEpub extractEpub = new ExtractEpub(cacheDirectory, filePathZip, BookDownloadService1.this, shelfItem);
                    if(encKey != null) {
                        Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
                        try {
                            book = extractEpub.readPasswordProtectedEpub(filePathZip, encKey, shelfItem.isAudioBook());
                            return true;
                        } catch (ParserException e) {
                            e.printStackTrace();
                            Log.d("PATH_FILE", "DownloadBookQueue encKey!=null catch block book is deleted");
                            deleteFiles(cacheDirectory);
                            return false;
                        }
                    }
                    try {
                        book = extractEpub.read(filePathZip);
                        return true;
                    } catch (ParserException e) {
                        e.printStackTrace();
                        Log.d("PATH_FILE", "DownloadBookQueue encKey==null catch block book is deleted");
                        deleteFiles(cacheDirectory);
                        return false;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else{
                String googleUid = googlePrefs.getuId();

                cacheDirectory = cacheDirPath + File.separatorChar + googleUid + File.separatorChar + shelfItem.getId() + File.separatorChar;

                Log.d("ELSAPAC", "DownloadBookQueue unZipContent cacheDirectory = "+cacheDirectory);
                Log.d("ELSAPAC", "DownloadBookQueue unZipContent filepath = "+filePathZip);
                ExtractEpub extractEpub = new ExtractEpub(cacheDirectory, filePathZip, BookDownloadService1.this, shelfItem);
                // In this branch a parse failure is not handled inline; it falls through to the
                // shared deleteFiles and return false below, while other exceptions propagate to
                // unZipContent.
                if(encKey != null) {
                    Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
                    try {
                        book = extractEpub.readPasswordProtectedEpub(filePathZip, encKey, shelfItem.isAudioBook());
                        return true;
                    } catch (ParserException e) {
                        e.printStackTrace();
                        Log.d("PATH_FILE", "DownloadBookQueue encKey!=null catch block book is deleted");
                    }
                }else {
                    Log.d("PATH_FILE", "DownloadBookQueue encKey==null");
                    try {
                        book = extractEpub.read(filePathZip);
                        return true;
                    } catch (ParserException e) {
                        e.printStackTrace();
                        Log.d("PATH_FILE", "DownloadBookQueue encKey==null catch block book is deleted");
                    }
                }
            }
            deleteFiles(cacheDirectory);
            return false;
        }

        /**
         * Resets the static progress value before the download starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e("BookdownloadTask", "pre execute");


            Log.e("BookdownloadTask", "start Time " + System.currentTimeMillis());
            bookdownlod_progress = 0;

        }

        /**
         * Runs on the main thread; a null listener throws inside the try and the update is only
         * printed, while doInBackground still stores the progress in storage.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            try {
                mFiledownloadListener.onProgressupdate(UPDATE_PROGRESS, values[0], shelfItem.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(values);

        }

        /**
         * A non-null status means doInBackground reached a success return, which also covers the
         * interrupted and low-space paths: the listener gets status 5 at 100%, or if that call
         * throws, including for a null listener, a refreshupdate broadcast is sent. A null status
         * sends refreshupdate. Both paths remove the task from concurrentHashMap_asynctask, so
         * updateBookHandler registers a fresh task for the id next time.
         */
        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            Log.e("BookDownloadTask", "end Time " + System.currentTimeMillis());
            bookdownlod_progress = 0;
            if (status != null) {

                try {
                    mFiledownloadListener.onBookDownloadFinished(5, 100, shelfItem.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception ", "exception of listener");
                    refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                    refreshIntent.putExtra("refresh", "refreshupdate");
                    sendBroadcast(refreshIntent);

                }
                try {
                    concurrentHashMap_asynctask.remove(shelfItem.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("BookDownloadTask", "onPostExecute status null ");
                try {
                    refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                    refreshIntent.putExtra("refresh", "refreshupdate");
                    sendBroadcast(refreshIntent);
                    concurrentHashMap_asynctask.remove(shelfItem.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }

        /**
         * Removes the path recursively with an external rm -r process when the path exists; the
         * process is started but not waited for, and an IOException from starting it is only
         * printed.
         */
        public void deleteFiles(String path) {
            File file = new File(path);
            if (file.exists()) {
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(new String[]{"rm", "-r", path});
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }


        /**
         * Deletes the temp file named from the id with ':' and '/' removed, the name
         * doInBackground writes. The platform calls onCancelled(String) for a cancelled task, and
         * its super call runs this method as well.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e(TAG, "onCancelled");
            try {
                String file_path = downloadDirectory + "/" + shelfItem.getId().replace(":", "").replace("/", "") + ".tmp";
                Log.e(TAG, "onCancelled temp file path=" + file_path);
                deleteFiles(file_path);
            } catch (Exception e) {
                Log.e(TAG, "onCancelled exception");
            }
        }

        /**
         * Deletes the temp path built from the unmodified id; when the id contains no ':' or '/',
         * this is the same file onCancelled() already targeted.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);

            Log.e("cancleDownloading","onCancelled(s)");
            try {
                String file_path = downloadDirectory + "/" + shelfItem.getId() + ".tmp";
                Log.e("cancleDownloading","onCancelled(s) temp file path=" + file_path);
                deleteFiles(file_path);
            } catch (Exception e) {
                Log.e("cancleDownloading","onCancelled(s) exception");
            }
        }

        /**
         * Runs only while ActivityManager lists this service; otherwise it cancels itself and
         * returns null without reaching the finally block that releases the download lock.
         * startTime is taken before the download, so the analytics time includes extraction.
         */
        @Override
        protected String doInBackground(ShelfItem... params) {
            boolean serviceRunning;
            try {
                serviceRunning = myServiceIsRunning();
                Log.e("bookdownloadservice", "service is running " + serviceRunning);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("bookdownloadservice", "service is running exception");
                serviceRunning = false;
            }
            if(serviceRunning) {
                long startTime = System.currentTimeMillis();
                shelfItem = params[0];
                try {
                    HttpURLConnection connection;
                    // ':' and '/' are stripped so the id forms a single file name: id a:b/c writes
                    // abc.tmp.
                    String tmpFile = shelfItem.getId().replace(":", "");
                    tmpFile = tmpFile.replace("/", "");
                    String filePathLoc = downloadDirectory + "/" + tmpFile + ".tmp";
                    Log.e("BookDownload", "Temp:"+ filePathLoc);
                    URL url = new URL(shelfItem.getDownloadUrl());
                    connection = (HttpURLConnection) url.openConnection();

                    connection.connect();

                    // Only one 301 hop is followed here, using its Location header.
                    if (connection.getResponseCode() == 301) {
                        String newUrl = connection.getHeaderField("Location");
                        connection = (HttpURLConnection) new URL(newUrl).openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                    }
                    // getContentLength returns -1 when the length is unknown; the same value feeds
                    // the megabyte figure, so 5242880 bytes gives 5.0 MB.
                    int fileLength = connection.getContentLength();
                    long FileSize = 0;
                        FileSize =connection.getContentLength();
                        fileSizeMb = FileSize;
                        fileSizeMb = (fileSizeMb/(1024*1024)) ;// File size in MB
                        Log.i("sasa", "file_size = " + fileSizeMb);


                    // Continues only when free space in MB is strictly greater than the file size;
                    // otherwise the low-space branch at the end runs.
                    if (callFreeSpaceCalculation(shelfItem, fileSizeMb)) {
                        try {

                            File fileLoc = new File(downloadDirectory);

                            if (!fileLoc.exists()) {
                                fileLoc.mkdirs();
                            }

                            // false truncates any earlier .tmp for this id, so each attempt starts
                            // from byte 0.
                            outputStream = new FileOutputStream(filePathLoc, false);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Log.i("DownloadBookQueue", "from FileNotFoundException block");
                            // Marks this case so the generic catch does not also set
                            // connectionError.
                            fileNotFound = true;
                            connectionError = false;
                        }

                        InputStream is = connection.getInputStream();
                        inputStream = new BufferedInputStream(is, 8192);




                        byte[] buffer = new byte[CHUNK_SIZE];
                        long total = 0;
                        int progress = 0;
                        // Ends on end of stream or when interrupt is set; each pass reads up to
                        // 8192 bytes.
                        while (!interrupt) {
                            bytesRead = inputStream.read(buffer, 0, CHUNK_SIZE);
                            if (bytesRead != -1) {
                                total += bytesRead;
                                if (Logger.isDebugLevel()) {
                                    Log.d(TAG, "progress****" + "=" + (int) (total * 100 / fileLength));
                                }
                                outputStream.write(buffer, 0, bytesRead);


                                // Progress is the integer percent of Content-Length, published and
                                // stored only when it changes: 3 MB of a 10 MB file gives 30 once.
                                // With no Content-Length nothing is published during the loop.
                                if (fileLength > 0 && progress != (int) (total * 100 / fileLength)) {
                                    bookdownlod_progress = (int) (total * 100 / fileLength);
                                    progress = (int) (total * 100 / fileLength);
                                    publishProgress(progress);
                                    if (Logger.isInfoLevel()) {
                                        Log.e(TAG,"progress = "+progress);

                                    }
                                    // Storage writes from this task are made while holding the
                                    // download lock, as are the final status writes below.
                                    synchronized (mClient.getDownloadLock()) {
                                        storage.updateDownloadStatus(shelfItem.getId(), 3, progress, null);
                                        if (Logger.isDebugLevel()) {
                                            System.out.println("Sending Referes Intent....");
                                        }
                                    }
                                }
                                //Book Cancel options
                                if (isCancelled()){
                                    Log.e(TAG,"async task is cancled ");
                                    // cancel(true) interrupts this thread; if its interrupt status
                                    // is still set, sleep throws InterruptedException and the
                                    // catch below ends the task. Otherwise the streams are closed
                                    // and the next read throws IOException, which reaches the same
                                    // catch.
                                    Thread.sleep(1);
                                    try {
                                        bookdownlod_progress = 0;
                                        outputStream.flush();
                                        outputStream.close();
                                        inputStream.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                break;
                            }
                        }

                        // Reached when the stream ended or interrupt was set.
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                        // Without a Content-Length the whole file is there when the stream ends.
                        if (fileLength <= 0 && bytesRead == -1) progress = 100;

                        // An interrupted download records its state and returns success here; the
                        // finally block still runs and releases the handler thread.
                        if (interrupt) {
                            synchronized (mClient.getDownloadLock()) {
                                if (progress == 100) {
                                    googlePrefs = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
                                    googlePrefs.setIsNewBook(shelfItem.getId(), "true");
                                    File temp = new File(filePathLoc);
                                    File file = new File(downloadDirectory + "/" + shelfItem.getFileName());
                                    temp.renameTo(file);
                                    storage.updateDownloadStatus(shelfItem.getId(), 3, progress, null);
                                } else {
                                    if (logout) {
                                        storage.updateDownloadStatus(shelfItem.getId(), 0, 0, null);
                                    } else {
                                        storage.updateDownloadStatus(shelfItem.getId(), 7, progress, null);
                                    }
                                }
                                Log.d("XYZ********3", interrupt + Thread.currentThread().getName());
                                return "success";
                            }
                        }

                        File temp = new File(filePathLoc);

                        File file = new File(downloadDirectory + "/" + shelfItem.getFileName());
                        // The .tmp file becomes the final file only when progress reached exactly
                        // 100: total equals the reported length, or the stream ended without one.
                        if (progress == 100) {
                            googlePrefs = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
                            googlePrefs.setIsNewBook(shelfItem.getId(), "true");
                            temp.renameTo(file);
                        }

                        Log.v("DownloadBookQueue","downloading finished");
                        // Status writes: 100% stores status 3 with the final path, logout stores
                        // 0, and anything else stores 7 with the reached percent. unZipContent
                        // runs after this in every case. PDFs then get status 2 whatever it
                        // returned; other formats get status 2 and the analytics event on success,
                        // or status 7 and an unzippingerror broadcast on failure.
                        synchronized (mClient.getDownloadLock()) {
                            serviceClient = BookstoreClient.getInstance(BookDownloadService1.this);

                            googlePrefs = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
                            if (progress == 100) {
                                googlePrefs.setIsNewBook(shelfItem.getId(), "true");
                                storage.updateDownloadStatus(shelfItem.getId(), 3, progress, file.getAbsolutePath());
                            } else {
                                //Update DB based on user Action
                                if (logout) {
                                    storage.updateDownloadStatus(shelfItem.getId(), 0, 0, null);
                                } else {
                                    storage.updateDownloadStatus(shelfItem.getId(), 7, progress, file.getAbsolutePath());
                                }
                            }
                            Log.d(TAG,"befor unzip content milis "+(System.currentTimeMillis()%1000));
                            boolean unzipped = unZipContent(file.getAbsolutePath());
                            if (shelfItem.isPDF()) {
                                try {
                                    storage.updateDownloadStatus(shelfItem.getId(), 2, progress, file.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (!unzipped) {

                                    Intent intentbook = new Intent("unzippingerror");
                                    intentbook.putExtra("ItemId", shelfItem.getId());
                                    intentbook.putExtra("DownloadUrl", "connection");
                                    storage.updateDownloadStatus(shelfItem.getId(), 7, 0, null);
                                    sendBroadcast(intentbook);
                                    bookdownlod_progress = 0;
                                    Log.e(TAG, "unzipping is failed due to some internal problem");
                                } else {
                                    Log.e(TAG, "unzipping is successfull");
                                    try {
                                        storage.updateDownloadStatus(shelfItem.getId(), 2, progress, file.getAbsolutePath());
                                        bookDownloadCompleteAnalytics(shelfItem, startTime);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            Log.d(TAG,"after unzip content milis "+(System.currentTimeMillis()%1000));

                        }
                    } else {
                        // Low space is handled only when a listener is registered: status 7, the
                        // listener's fileSpaceNotAvailbale call, and cancellation of this task by
                        // id. Because the task is cancelled, the platform calls onCancelled
                        // instead of onPostExecute.
                        if (mFiledownloadListener != null) {
                            storage.updateDownloadStatus(shelfItem.getId(), 7, 0, null);
                            mFiledownloadListener.fileSpaceNotAvailbale(7, shelfItem);
                            cancelDownloading(shelfItem.getId());
                        }
                    }


                } catch (Exception e) {
                    // Any failure in the try, including cancellation, ends with null;
                    // connectionError is set unless the failure was the unopenable output file,
                    // and the finally block picks the report.
                    e.printStackTrace();

                    Log.i("DownloadBookQueue", "from generic exception block");
                    if (!fileNotFound) {
                        connectionError = true;
                    }
                    bookdownlod_progress = 0;
                    return null;

                } finally {
                    // Runs on every path through the try. After a 300 ms pause it reports, in this
                    // order of priority, offline, connection error or file not found; the offline
                    // case clears connectionError but leaves fileNotFound set.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isOnline()) {
                        disconnect = true;
                        connectionError = false;
                        sendBroadcast(connectionchange);
                        bookdownlod_progress = 0;
                    } else if (connectionError) {
                        connectionError = false;
                        Intent intentbook = new Intent(
                                "com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                        intentbook.putExtra("ItemId", shelfItem.getId());
                        intentbook.putExtra("DownloadUrl", "connection");
                        Log.i("DownloadBookQueue", "from exceptioncatch final block");
                        Storage storage = StorageFactory.getInstance(context).getStorage();
                        storage.updateDownloadStatus(shelfItem.getId(), 7, 0, null);
                        sendBroadcast(intentbook);
                        bookdownlod_progress = 0;
                    } else if (fileNotFound) {
                        fileNotFound = false;
                        Log.i("DownloadBookQueue", "from fileNotFoundException final block");
                        Intent intentbook = new Intent(
                                "com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                        intentbook.putExtra("ItemId", shelfItem.getId());
                        intentbook.putExtra("DownloadUrl", "fileNotFoundException");
                        intentbook.putExtra("error", "File not found!");
                        storage.updateDownloadStatus(shelfItem.getId(), 6, 0, null);
                        sendBroadcast(intentbook);
                        bookdownlod_progress = 0;
                    }
                    // Must stay in finally: without it fetchDownloadURl keeps waiting and no later
                    // DOWNLOAD_BOOK message is handled.
                    notifyOtherDownloadThreadAndUpdateQueue();


                    // Repeats the close for paths that left the streams open; exceptions, such as
                    // from a null stream, are only printed.
                    try {
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return "success";
            }else {
                cancel(true);
                Log.e(TAG, "cancel in doinbackground status" + getStatus());
                bookdownlod_progress = 0;
            }
            return null;
        }
    }

    /**
     * Last published percent of the running download, reset to 0 at start, end and on errors;
     * being static, one value covers all tasks.
     */
    public static long bookdownlod_progress;

    /**
     * Cancels the registered task for book_id with interruption and removes its map entry,
     * returning true only when a task was found. Removing the entry lets updateBookHandler
     * register a new task for that id.
     */
    public static boolean cancelDownloading(String book_id) {
        if(concurrentHashMap_asynctask!=null)
        {
            BookDownloadTask task = concurrentHashMap_asynctask.get(book_id);
            Log.e("book id","cancel book id="+book_id);
            if(task!=null)
            {
                task.cancel(true);
                Log.e("cancelDownloading","task canceled "+task.getStatus());
                try{
                    concurrentHashMap_asynctask.remove(book_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            }else
            {
                Log.e("cancelDownloading","task not canceled bcz its null "+" size of hashmap="+concurrentHashMap_asynctask.size());
            }
        }else{
            Log.e("BookDownloadService","concurrentHashMap_asynctask is null in cancel downloading");
        }
        return false;
    }
    /**
     * Iterates the given map's keys but looks tasks up in concurrentHashMap_asynctask; onDestroy
     * passes that same map. Tasks are cancelled with interruption and flagged, but their entries
     * stay.
     */
    void cancelAllTasks(Map concurrentHashMap)
    {

        for (Iterator<Map.Entry<String, BookDownloadService1.BookDownloadTask>> it = concurrentHashMap.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = it.next();
            BookDownloadService1.BookDownloadTask task = concurrentHashMap_asynctask.get(entry.getKey());
            Log.e("book id","cancel book id="+entry.getKey());
            if(task!=null)
            {
                task.cancel(true);
                task.cancelRequested=true;
                Log.e("cancelDownloading","task canceled "+task.getStatus());

            }else
            {
                Log.e("cancelDownloading","task not canceled bcz its null "+" size of hashmap="+concurrentHashMap_asynctask.size());
            }

        }

    }
    /**
     * Cancels every registered task with interruption; entries remain in the map, and any
     * exception is only printed.
     */
    public static void removeBooksFromDownload()
    {
        try{
            if(concurrentHashMap_asynctask!=null && concurrentHashMap_asynctask.size()>0)
            {
                Map concurrentHashMap = concurrentHashMap_asynctask;
                for (Iterator<Map.Entry<String, BookDownloadService1.BookDownloadTask>> it = concurrentHashMap.entrySet().iterator(); it.hasNext(); )
                {
                    Map.Entry entry = it.next();
                    BookDownloadService1.BookDownloadTask task = concurrentHashMap_asynctask.get(entry.getKey());
                    Log.e("book id","cancel book id="+entry.getKey());
                    String msg = "";
                    if(task!=null)
                    {
                        task.cancel(true);
                        msg = "task canceled " +task.getStatus();

                    }else
                    {
                        msg = "task not canceled bcz its null "+" size of hashmap="+concurrentHashMap_asynctask.size();

                    }
                    Log.e("cancledownloading",msg);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Registers a new BookDownloadTask for itemID unless one is already registered, in which case
     * the new one is discarded; creates the task map on first use; then posts DOWNLOAD_BOOK to the
     * download thread after 100 ms. Tasks are created here, on the thread running onStartCommand.
     */
    private void updateBookHandler(String itemID, int startId) {
        Message msgObj = prepareBundle(itemID, 100, DOWNLOAD_BOOK);

        BookDownloadTask bookDwnldTask = new BookDownloadTask();

        if(concurrentHashMap_asynctask != null)
        {
            if(!concurrentHashMap_asynctask.containsKey(itemID))
            {
                concurrentHashMap_asynctask.put(itemID, bookDwnldTask);
                Log.e("asynctask","concurrentHashMap_asynctask adding new item "+itemID);
            }
        }
        else
        {
            concurrentHashMap_asynctask = new ConcurrentHashMap<String, BookDownloadTask>();
            concurrentHashMap_asynctask.put(itemID, bookDwnldTask);
            Log.e("asynctask","concurrentHashMap_asynctask crating and adding new item "+itemID);
        }

        handler.sendMessageDelayed(msgObj, 100);
    }

    /**
     * The message is obtained from handler so it targets the download thread. The id is stored as
     * a CharSequence, which handleMessage reads back with getString; the progress value is stored
     * but the DOWNLOAD_BOOK case does not read it.
     */
    private Message prepareBundle(String itemID, long progress, int type) {
        Message msg = handler.obtainMessage();

        Bundle data = new Bundle();
        data.putCharSequence(DOWNLOAD_BOOK_ID, itemID);
        data.putLong(DOWNLOAD_PROGRESS, progress);

        msg.what = type;
        msg.setData(data);

        return msg;
    }



    /**
     * initial setup
     */
    public void init() {

        if (Logger.isDebugLevel()) {
            Logger.debug(BookDownloadService1.class, "init :- Storage");
        }

        // A NullPointerException from storage counts as no settings; any other exception is
        // printed and leaves settings as it was, which is null on the first call from onCreate.
        try {
            settings = storage.getAllSettings();
        } catch (NullPointerException e) {
            settings = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // First run: every property from the deviceconfig.properties asset is copied into settings
        // and stored, and display.cp and display.bookshelf also update GoogleVersionPreferences.
        // An IOException leaves settings empty and nothing is stored.
        if (settings == null) {
            settings = new HashMap<>();
            /*
             * In initial run populate settings in database
             */
            try {
                InputStream inputStream = getAssets().open("deviceconfig.properties");
                Properties properties = new Properties();
                properties.load(inputStream);
                inputStream.close();

                for (Object key : properties.keySet()) {
                    if (Logger.isDebugLevel()) {
                        Logger.debug(getClass(), "Loading Default Property :key=" + key + ",value=" + properties.getProperty((String) key));
                    }
                    settings.put((String) key, properties.getProperty((String) key));
                    if (((String) key).equalsIgnoreCase("display.cp")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                        String value = properties.getProperty((String) key);
                        // Only the text false, in any letter case, turns the CP status off; any
                        // other value turns it on.
                        if (value.equalsIgnoreCase("false")) {
                            mGooglePreferences.setCPStatus(false);
                        } else {
                            mGooglePreferences.setCPStatus(true);
                        }
                    }
                    if (((String) key).equalsIgnoreCase("display.bookshelf")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                        // the bookshelf is shown whatever the configured value
                        if (properties.getProperty((String) key).equalsIgnoreCase("false")) {
                            mGooglePreferences.setonbookshelf(true);
                        } else {
                            mGooglePreferences.setonbookshelf(true);
                        }
                    }
                }
                storage.addSettings(settings);
            } catch (IOException e) {
                e.printStackTrace();
            }


            androidDeviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            locale = this.settings.get("application.locale");
        } else {
            // Later runs reload the asset only when one of the three display keys is missing; then
            // only display.buy is added to settings and storage, while display.cp and
            // display.bookshelf update preferences without being stored.
            if (!settings.containsKey("display.buy") || !settings.containsKey("display.cp") || !settings.containsKey("display.bookshelf")) {
                try {
                    InputStream inputStream = getAssets().open("deviceconfig.properties");

                    Properties properties = new Properties();
                    properties.load(inputStream);
                    inputStream.close();

                    for (Object key : properties.keySet()) {
                        if (Logger.isDebugLevel()) {
                            Logger.debug(getClass(), "Loading Default Property :key=" + key + ",value=" + properties.getProperty((String) key));
                        }
                        if (((String) key).equalsIgnoreCase("display.bookshelf")) {
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                            // the bookshelf is shown whatever the configured value
                            if (properties.getProperty((String) key).equalsIgnoreCase("false")) {
                                mGooglePreferences.setonbookshelf(true);
                            } else {
                                mGooglePreferences.setonbookshelf(true);
                            }
                        }
                        if (((String) key).equalsIgnoreCase("display.buy")) {
                            settings.put((String) key, properties.getProperty((String) key));
                            storage.addSetting((String) key, properties.getProperty((String) key));
                        }
                        if (((String) key).equalsIgnoreCase("display.cp")) {
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                            String value2 = properties.getProperty((String) key);
                            if (value2.equalsIgnoreCase("false")) {
                                mGooglePreferences.setCPStatus(false);
                            } else {
                                mGooglePreferences.setCPStatus(true);
                            }

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // app.log.level must be an integer; a value that fails to parse is printed and the log
        // level stays unchanged.
        String lvlStr = this.settings.get("app.log.level");
        if (lvlStr != null) {
            try {
                Logger.setLogLevel(Integer.parseInt(lvlStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        host = this.settings.get("server.url");
        apiVersion = this.settings.get("server.api.version");

        privatekey = this.settings.get("privatekey");
        loginURL = this.settings.get("login.url");
        displayBuyButton = this.settings.get("display.buy");

        // Plain concatenation: host H and version V give HV, and a missing setting contributes the
        // text null.
        serverURL = this.host + this.apiVersion;

        deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // An empty catalog produces only debug log lines here.
        if (storage.getCatalogsCount() == 0) {
            if (Logger.isDebugLevel()) {
                Logger.debug(BookDownloadService1.class, "initial FULL SYNC  ");
            }
            if (Logger.isDebugLevel()) {
                Logger.debug(BookDownloadService1.class, "Fired FULL SYNC   ");
            }
        }
    }

    /**
     * Offline, it shows a toast and queues nothing. Online, each key of the pending-URL
     * preferences with a non-null value and a stored item whose status is not 2, 3 or 6 is set to
     * status 5, saved, and added to the queue unless already queued.
     */
    private void populatePendingUrls() {
    if(!NetworkUtil.checkConnectionFromService(getApplicationContext())){
        Toast.makeText(getApplicationContext(), "No network found",Toast.LENGTH_SHORT).show();
        return;
    }
         if(mDownloadUrlPreferences.getAll() == null)
             return;
        for (String bookId : mDownloadUrlPreferences.getAll().keySet()) {
           String bookDownloadUrl = mDownloadUrlPreferences.getString(bookId, null);
            Log.i(TAG, "Populate Pending Url Book is value is-------- : " + bookDownloadUrl + " and key is " + bookId);
            if(bookId != null && !bookId.equals("") && bookDownloadUrl != null ) {
               ShelfItem shelfItem = storage.getBookshelfItem(bookId);
               if(shelfItem != null && shelfItem.getDownloadStatus() != 2 &&
                       shelfItem.getDownloadStatus() != 3 && shelfItem.getDownloadStatus() != 6) {
                   Log.i(TAG, "Key to pending url is-------- : " + bookId + " DOWNLOADSTATUS " + shelfItem.getDownloadStatus());
                   if (!concurrentHashMap.containsKey(shelfItem.getId())) {
                       shelfItem.setDownloadStatus(5);
                       storage.updateBooksTable(shelfItem);
                       concurrentHashMap.put(shelfItem.getId(), shelfItem);
                   }
               }
            }
        }
    }

    /**
     * Schedules the intent's book id on the download thread and removes it from the queue map; the
     * download itself runs later on that thread. For example, with queue {A, B} and bookID A, the
     * first pass posts DOWNLOAD_BOOK for A and removes it, leaving {B}; A is no longer queued, so
     * the loop ends after one pass.
     */
    @Override
    public int onStartCommand(Intent intent1, int flags, int startId) {

        running = true;

        interrupt=false;
        disconnect=false;
        // When the queue map exists this is false, so the loop body runs at least once, even for
        // an empty map.
        boolean bookDqueue= concurrentHashMap != null || concurrentHashMap.size() != 0 ?false:true;
        this.startId=startId;
        String bookID=intent1.getStringExtra("bookId");


        // The loop ends when disconnect is set, the queue map is empty, or bookID is no longer
        // queued. Each pass queues bookID again and removes only bookID from the map.
        while (!bookDqueue)
        {

            interrupt = false;

            boolean isInternetAvailable= isOnline();

            context.sendBroadcast(refreshIntent);

            try{
                updateBookHandler(bookID, startId);
                if(!(disconnect || concurrentHashMap.isEmpty()))
                {
                    concurrentHashMap.remove(bookID);
                }


            }
            catch (Exception e)
            {
                // A failure while scheduling waits 300 ms, then either marks the service
                // disconnected and broadcasts the connection change, or stores status 6 and
                // broadcasts urlnotfound.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!isOnline()) {
                    disconnect = true;
                    sendBroadcast(connectionchange);


                } else {
                    storage.updateDownloadStatus(bookID, 6, 0, null);
                    Intent intentbook = new Intent(
                            "com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                    intentbook.putExtra("ItemId", bookID);
                    intentbook.putExtra("DownloadUrl", "connection");
                    sendBroadcast(intentbook);
                    e.printStackTrace();
                }
                if(!(disconnect || concurrentHashMap.isEmpty()))
                {
                    concurrentHashMap.remove(bookID);
                }
            }
            bookDqueue=disconnect || concurrentHashMap.isEmpty() || !concurrentHashMap.containsKey(bookID)? true:false;


        }
        return START_STICKY_COMPATIBILITY;
    }


    /**
     * check Internet connectivity
     */
    public boolean isOnline() {
        boolean isConnected = false;

        try {
            // Checks the active network only; no active network or any exception leaves the result
            // false.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                isConnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;

    }

    /**
     * Compares free space on the external files volume, in MB, with the download size: 100000
     * available blocks of 4096 bytes give 390.625 MB, enough for a 50 MB file. An unknown length
     * of -1 gives a negative size, so even zero free space passes.
     */
    private boolean callFreeSpaceCalculation(ShelfItem shelfItem, double fileSizeMb) {
        Log.v("BookDownloadService1", "callFreeSpaceCalculation" + fileSizeMb);
        Log.v("BookDownloadService1", "callFreeSpaceCalculation" + shelfItem.getFileSize());
        String size = String.valueOf(fileSizeMb);
        if (size != null) {
            File path = context.getExternalFilesDir(null);
            StatFs stat = new StatFs(path.getAbsolutePath());
            double blockSize = 0;
            double availableBlocks = 0;
            // API 18 added the long getters; older versions use the int ones.
            if (Build.VERSION.SDK_INT >= 18) {
                availableBlocks = stat.getAvailableBlocksLong();
                blockSize = stat.getBlockSizeLong();
            } else {
                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            }
            double availableSpace = (availableBlocks * blockSize)/1.048576E06; // in MB
            if (availableSpace > fileSizeMb) {
                return true;
            } else {
                return false;
            }


        }
        return false;
    }

    /**
     * Scans running services for this class name; doInBackground uses the result to skip the
     * download when the service is not listed.
     */
    public boolean myServiceIsRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BookDownloadService1.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



    /**
     * The format label checks pdf, then epub, then epub3, and is empty for anything else. Size
     * text is converted with decimal units: 2.5 MB gives 2500000 and 300 kb gives 300000, while
     * other units, mixed case such as Mb, or a null size give 0. Elapsed time runs from the start
     * of doInBackground.
     */
    public void bookDownloadCompleteAnalytics(ShelfItem shelfItem, long startTime) {

        String fileFormat = "";
        if (shelfItem.isPDF()) {
            fileFormat = "pdf";
        } else if (shelfItem.isEPUB()) {
            fileFormat = "epub";
        }else if(shelfItem.isEPUB3()){
            fileFormat = "epub3";
        }
        long fileSize=0;
        long endTime = System.currentTimeMillis();

        if(shelfItem.getFileSize()!=null) {
            fileSize = 0;
            String shelfItemFileSize =shelfItem.getFileSize();{

                if(shelfItemFileSize.contains("MB") || shelfItemFileSize.contains("mb")){
                    // The number is the trimmed text before the unit: 1.2mb gives 1.2.
                    double sizeInDouble = Double.parseDouble(shelfItemFileSize.contains("mb") ? shelfItemFileSize.split("mb")[0].trim() : shelfItemFileSize.contains("MB") ?shelfItemFileSize.split("MB")[0].trim(): "");
                    fileSize = (long) (sizeInDouble * 1000 * 1000);

                } else  if(shelfItemFileSize.contains("KB") || shelfItemFileSize.contains("kb")){
                    double sizeInDouble = Double.parseDouble(shelfItemFileSize.contains("kb") ? shelfItemFileSize.split("kb")[0].trim() : shelfItemFileSize.contains("KB") ?shelfItemFileSize.split("KB")[0].trim(): "");
                    fileSize = (long) (sizeInDouble * 1000);
                }

            }
        }
        long bookDownloadTime = endTime - startTime;
        createBookDownloadCompleteEvent(bookDownloadTime, shelfItem.getId(), fileFormat, fileSize);

    }

    /**
     * Maps the label to 7, 8 or 9, with epub and pdf matching the format codes used in
     * getPreEntitlementFile and 0 for anything else, and records a bookDownloadComplete event with
     * fileSize and bookDownloadTime metrics only when the analytics manager exists.
     */
    public void createBookDownloadCompleteEvent(long bookDownloadTime, String bookId, String fileFormat, long fileSize) {
        AWSEvents awsEvents = AWSEvents.getInstance(NetworkUtil.appContext);
        Log.d("AWS", "createBookDownloadCompleteEvent bookId ="+bookId+" format = "+fileFormat);
        int fileFormatId = 0;
        switch (fileFormat) {
            case "epub":
                fileFormatId = 7;
                break;
            case "pdf":
                fileFormatId = 8;
                break;
            case "epub3":
                fileFormatId = 9;
                break;
        }

        if(awsEvents.getMobileAnalyticsManager() != null){
            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient()
                    .createEvent("bookDownloadComplete")
                    .withMetric("fileSize", (double) fileSize)
                    .withMetric("bookDownloadTime", (double) bookDownloadTime);
            event.addAttribute("screenName", "Bookshelf");
            awsEvents.addBookId(event, bookId);

            awsEvents.addFileFormat(event, fileFormatId);
            awsEvents.awsRecordEvents(event, awsEvents.addCommonAttribute(event, true));
        }
    }


}
