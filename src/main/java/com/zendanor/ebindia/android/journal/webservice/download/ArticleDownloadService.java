/*
 * Each start request becomes one task on a single worker thread, so articles download one after
 * another in the order they were started. The task first asks for a URL (an entitlement-server
 * POST for login levels 2 and 3, otherwise the store's bookdownloadurl), then streams the file
 * into a .tmp file, renames it and prepares it for reading. Every stage writes the article's
 * status to Storage before the matching local broadcast goes out. The static maps let screens hand
 * in an item and cancel a task without binding to the service.
 */
package com.zendanor.ebindia.android.journal.webservice.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.download.BookExtractionUtil;
import com.zendanor.client.android.bookstore.webservice.download.NetworkUtil;
import com.zendanor.client.android.bookstore.webservice.institutionflow.InstitutionalPreEntitlement;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Downloads journal articles one at a time, as BookDownloadService1 downloads books: the file's URL from the store
 * (bookdownloadurl; for institution users the entitlement server of the article's journal), the file into the ebooks
 * folder, an EPUB extracted into book/<uid>/<id>/ and a protected PDF decrypted. Statuses: 3 downloading, 2 done,
 * 6 refused, 7 stopped. The journal screens hear of it by local broadcasts: "article_downloading" with "refresh"
 * "refreshUI" when a download starts, then "progress" (the percent as a String, "100" when done) and "bookId";
 * "article_urlnot_found" with "ItemId" (and "canceltask" when cancelled); "article_no_connection".
 */
public class ArticleDownloadService extends Service {

    /**
     * Filled by updateBookItem before the start intent, and emptied by onStartCommand; an id with
     * no entry here is read from Storage instead.
     */
    private static final Map<String, ShelfItem> queued = new ConcurrentHashMap<>();
    /**
     * Maps an article id to its pending or running task so that cancelDownloading can reach it;
     * each task removes its own entry once it has run.
     */
    private static final Map<String, Future<?>> tasks = new ConcurrentHashMap<>();
    /**
     * A single thread, so one download runs at a time and later starts wait in the queue.
     */
    private ExecutorService downloads;
    private ServiceClient client;
    private Storage storage;

    /** The article, as the screen holds it, to download when the service is started for its id. */
    public static void updateBookItem(ShelfItem item) {
        queued.put(item.getId(), item);
    }

    /** Stops the article's download, waiting or running; false when there is none. */
    public static boolean cancelDownloading(String id) {
        // Removing the entry first means a second cancel for the same id returns false;
        // cancel(true) interrupts a running download, which the read loop notices and turns into
        // status 7 with the "canceltask" broadcast.
        Future<?> task = tasks.remove(id);
        return task != null && task.cancel(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloads = Executors.newSingleThreadExecutor();
        client = BookstoreClient.getInstance(this);
        storage = StorageFactory.getInstance(this).getStorage();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String id = intent.getStringExtra("bookId");
        ShelfItem item = queued.remove(id);
        // The screen's copy wins over the stored row, so fields set on it after the last save are
        // the ones used.
        final ShelfItem article = item != null ? item : storage.getBookshelfItem(id);
        // The task is wrapped so that cleanup runs even when it was cancelled before starting:
        // FutureTask.run then skips the body, but the override still removes the entry and calls
        // stopSelf.
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                download(article);
            }
        }, null) {
            @Override
            public void run() {
                super.run();
                // This is the two-argument remove, so it drops the entry only while it still maps
                // to this task; a newer start for the same id keeps its own entry.
                tasks.remove(id, this);
                // stopSelf(startId) stops the service only when no later start has arrived, so
                // queued downloads keep it alive.
                stopSelf(startId);
            }
        };
        // The task is registered before it is queued, so a cancel sent right after the start
        // already finds it.
        tasks.put(id, task);
        downloads.execute(task);
        // A killed service is not restarted, and any unfinished download is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts the running download, which then ends as status 7, and drops the
        // tasks still waiting.
        downloads.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void download(ShelfItem article) {
        String id = article.getId();
        File folder = new File(getExternalFilesDir(null), "Android/data/com.lexisnexis.lexread/ebooks");
        // Bytes go to "<id>.tmp", and the final name appears only after the whole stream has been
        // read, so a half-written file never carries the article's file name.
        File part = new File(folder, id + ".tmp");
        try {
            String url = downloadUrl(article);
            // A null URL means the store or entitlement server refused; that gives status 6 rather
            // than 7.
            if (url == null) {
                storage.updateDownloadStatus(id, 6, 0, null);
                send(new Intent("article_urlnot_found").putExtra("ItemId", id));
                return;
            }
            storage.updateDownloadStatus(id, 3, 0, null);
            send(new Intent("article_downloading").putExtra("refresh", "refreshUI").putExtra("bookId", id));
            folder.mkdirs();
            URLConnection connection = new URL(url).openConnection();
            // The length is -1 when the server sends none, and progress then stays at 0 until the
            // end.
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int progress = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    // Thread.interrupted also clears the flag; it is checked once per 8 KB chunk,
                    // so a cancel takes effect within one read.
                    if (Thread.interrupted()) {
                        throw new InterruptedIOException();
                    }
                    out.write(buffer, 0, n);
                    total += n;
                    // The product is computed in long, so large files cannot overflow; for example
                    // 250,000 of 1,000,000 bytes gives 25. The cap of 99 holds back 100 until the
                    // file has been opened.
                    int percent = length > 0 ? (int) Math.min(99, total * 100 / length) : 0;
                    // Storage and the screens are only told when the whole percent changes, at
                    // most about a hundred times, not once per chunk.
                    if (percent != progress) {
                        progress = percent;
                        storage.updateDownloadStatus(id, 3, progress, null);
                        send(new Intent("article_downloading").putExtra("progress", String.valueOf(progress)).putExtra("bookId", id));
                    }
                }
            }
            File file = new File(folder, article.getFileName());
            part.renameTo(file);
            // If the EPUB cannot be extracted, the article is marked stopped and the screen gets
            // the not-found broadcast.
            if (!open(article, file)) {
                storage.updateDownloadStatus(id, 7, 0, null);
                send(new Intent("article_urlnot_found").putExtra("ItemId", id));
                return;
            }
            // Only here does the status reach 2, with progress 100 and the final file's path
            // saved.
            storage.updateDownloadStatus(id, 2, 100, file.getAbsolutePath());
            send(new Intent("article_downloading").putExtra("progress", "100").putExtra("bookId", id));
        } catch (InterruptedIOException e) {
            part.delete();
            storage.updateDownloadStatus(id, 7, 0, null);
            send(new Intent("article_urlnot_found").putExtra("ItemId", id).putExtra("canceltask", "true"));
        } catch (Exception e) {
            e.printStackTrace();
            part.delete();
            storage.updateDownloadStatus(id, 7, 0, null);
            // The connection check decides which message the screen gets: "article_no_connection"
            // when offline, otherwise the not-found broadcast.
            send(NetworkUtil.checkConnectionFromService(this) ? new Intent("article_urlnot_found").putExtra("ItemId", id)
                    : new Intent("article_no_connection"));
        }
    }

    /** The file's URL, or null when refused; institution users (login level 2 or 3) ask their entitlement server. */
    private String downloadUrl(ShelfItem article) throws Exception {
        String level = client.getSetting().get("loginlevel");
        JSONParser parser = new JSONParser(this);
        // Level 2 or 3 is an institution user; any other value, including a missing one, takes the
        // store path below.
        if ("2".equals(level) || "3".equals(level)) {
            // The entitlement record belongs to the article's journal, not to the article; a
            // record without "url" counts as refused.
            String journalId = storage.getJournalIdFromArticleId(article.getId(), this);
            Map<String, String> ipef = storage.getIpeftoBook(journalId);
            if (ipef == null || ipef.get("url") == null) {
                return null;
            }
            ShelfItem journal = storage.getBookshelfItem(journalId);
            // The bookId sent is the article id up to its first "_" (for example "123_45" gives
            // "123"). The user and institution ids come from the journal's shelf row.
            JSONObject user = new JSONObject().put("userType", level).put("bookId", article.getId().split("_")[0])
                    .put("userId", journal.getUserId()).put("institutionId", journal.getInstitutionID())
                    .put("bookFormat", article.isPDF() ? "pdf" : "epub").put("siteCode", ipef.get("siteCode"))
                    .put("covertartURL", article.getMediumImageDownloadURL()).put("enc", "No");
            JSONObject request = new JSONObject().put("apiKey", IWebService.ipc_Constants.get("apiKey")).put("userDetails", user);
            String answer = new PostRequest(ipef.get("url"), request, null).execute().toString();
            // doInBackground is called directly, so the parsed link is resolved on this worker
            // thread before the method returns.
            String url = new InstitutionalPreEntitlement(this).doInBackground(parser.parseCPDownloadURL(answer, article, this));
            // Results of 8 characters or fewer, and the two marker strings, are treated as a
            // refusal.
            return url.length() > 8 && !url.equals("Url_Not_Proper") && !url.equals("END_PORTEL_MISMATCH") ? url : null;
        }
        // Store users are identified by the device's ANDROID_ID, their user id and the article id.
        JSONObject request = new JSONObject().put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                .put("uid", client.getUserId()).put("bid", article.getId());
        String serverUrl = client.getSetting().get("server.url") + client.getSetting().get("server.api.version");
        // The endpoint is server.url followed by server.api.version and "/bookdownloadurl";
        // parseDownloadURL turns the answer into the URL or null.
        return parser.parseDownloadURL(new PostRequest(serverUrl + "/bookdownloadurl", request, null).execute().toString(), storage, article);
    }

    /** Extracts an EPUB for the reader, or decrypts a protected PDF, as the book download does. */
    private boolean open(ShelfItem article, File file) {
        String level = client.getSetting().get("loginlevel");
        if (article.isPDF()) {
            // The PDF keys are stored as an "@"-separated string under "<id>_<format>"; when
            // nothing is stored, the default "" splits into a single part.
            String keys = getSharedPreferences("pending_download_url", Context.MODE_PRIVATE).getString(article.getId() + "_" + article.getFormat(), "");
            // Because && binds tighter than ||, decryption needs either a level other than null
            // and "1" or an id containing "_", and in both cases at least three parts. For
            // "a@b@c", "b" and "c" are passed.
            if ((level != null && !level.equals("1") || article.getId().contains("_")) && keys.split("@").length > 2) {
                BookExtractionUtil.decryptPDFBook(file.getPath(), keys.split("@")[1], keys.split("@")[2], article, this);
            }
            // A PDF is always reported as opened, whether or not it was decrypted.
            return true;
        }
        GoogleVersionPreferences preferences = GoogleVersionPreferences.getGoogleAppVersion(this);
        // Institution users extract under their own uid, so the same article extracts into a
        // different folder per login type.
        String uid = "2".equals(level) || "3".equals(level) ? preferences.getcpUid() : preferences.getuId();
        // The target folder is <books cache>/<uid>/<article id>/.
        String folder = client.getBooksCacheDirectory() + File.separatorChar + uid + File.separatorChar + article.getId() + File.separatorChar;
        ExtractEpub epub = new ExtractEpub(folder, file.getPath(), this, article);
        try {
            // A present encryption key selects the password-protected reader; the file path is
            // also given to the constructor.
            if (article.getEncKey() != null) {
                epub.readPasswordProtectedEpub(file.getPath(), article.getEncKey(), false);
            } else {
                epub.read(file.getPath());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
