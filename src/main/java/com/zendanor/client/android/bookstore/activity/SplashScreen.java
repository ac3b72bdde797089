/*
 * Startup screen that applies the saved reader brightness, closes at once when the security module
 * reports root access, and otherwise creates a master key, shows the splash layout and asks for
 * storage permissions. Once permissions are granted, onCreateAction records an Amazon Mobile
 * Analytics appOpen event, prepares the download folders and starts InitTask. InitTask waits on a
 * background thread while the service client is obtained and either processes a file the app was
 * opened with or runs a verification web service. Its onPostExecute then opens the bookshelf or
 * catalog screen and finishes the splash. Fields such as launchedFile, launchCheck and
 * isLaunchedthroughIpef are written during the background step and read when routing.
 */
package com.zendanor.client.android.bookstore.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.Util;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.StorageUtil;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.webservice.download.BookstoreHttpClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.awseventsutil.TaskGetIP;
import com.zendanor.ioffline.sdk.eservice.webservices.BackgroundProcess;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.eservice.webservices.Verification;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;
import com.lexisnexis.lexread.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;

public class SplashScreen extends BaseActivity {

    /**
     * Holds the window attributes so the saved brightness can be written back with setAttributes
     * in onCreate.
     */
    WindowManager.LayoutParams windowParams;
    private GoogleVersionPreferences mGooglePreferences;
    private ProgressBar progressBar;
    private BookstoreHttpClient mBookstoreHttpClient = new BookstoreHttpClient();
    private String mDownloadDirectory;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Security mSecurity;
    private FirebaseCrashlytics mFirebaseCrashlytics;
    private SharedPreferences mDownloadUrlPreferences;

    SharedPreferences analyticsPreferences;

    private String file_path = "";
    /**
     * Set in InitTask.doInBackground from the launch intent and read in onPostExecute to choose
     * the route; reset to false after the next screen is started.
     */
    private boolean isLaunchedthroughIpef = false;
    private boolean launchCheck = false;
    /**
     * Requested together; onRequestPermissionsResult checks only the first grant result, which is
     * the write permission given this order.
     */
    private String[] permGroup = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int READ_WRITE_PERMISSION = 99;
    /**
     * Local path of the file the app was launched with, filled by LaucnchedThroughIpefClick or
     * extractContentUri and passed to BackgroundProcess.
     */
    private String launchedFile = null;
    AWSEvents awsEvents = null;

    ServiceClient serviceClient;
    public static String mPresentActivity;
    /**
     * Extra key put on the bookshelf intent with the value "ipef" when the app was opened with a
     * file.
     */
    static  String launchExtraKey = "launch";

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void refreshOnResume() {
    }

    /**
     * Replaces the process-wide default Locale and updates the base context's resources, so
     * strings loaded afterwards use the new language; for example "fr" makes later getString calls
     * resolve French resources.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /*
     * Moves an old "ebooks" or "book" folder to the current books location.
     */
    public void copyFilesOnMigration() {
        // All three paths are built under the app's external files directory, so nothing outside
        // app-specific storage is touched.
        String oldLexreadDir = context.getExternalFilesDir(null) + "/ebooks/";
        String oldBookDir = context.getExternalFilesDir(null) + "/book/";
        String targetDir = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread.ebooks/";
        File target = new File(targetDir);
        File olDir = new File(oldLexreadDir);
        File obDir = new File(oldBookDir);
        // Only one folder is moved: when both exist, "ebooks" wins and "book" is left in place;
        // when neither exists, nothing happens.
        if (olDir.exists()) {
            olDir.renameTo(target);
        } else if (obDir.exists()) {
            obDir.renameTo(target);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("IP", "splashScreen oncreate");
        Util.isDebugMode(this);
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
        // Opens the private "pending_download_url" preferences file; it is not read again within
        // this class.
        mDownloadUrlPreferences = this.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        Log.e("IP", "splashScreen oncreate2");
        windowParams = getWindow().getAttributes();
        // Brightness is applied to the window before super.onCreate and before any layout, so the
        // splash already shows at the reader's saved level.
        windowParams.screenBrightness = mGooglePreferences.getReaderBrightness();
        getWindow().setAttributes(windowParams);
        Log.e("IP", "splashScreen oncreate3");
        if (Logger.isDebugLevel()) {
            Logger.debug(SplashScreen.class, "onCreate method -");
        }

        super.onCreate(savedInstanceState);
        Log.e("IP", "splashScreen oncreate4");

        /* Enable all log levels for the AWS SDK */
        java.util.logging.Logger l = java.util.logging.Logger.getLogger("com.amazonaws");
        l.setLevel(Level.ALL);
        Log.e("IP", "splashScreen oncreate 5");
        // Security module variant 1 is used only for the root check; variant 0 is fetched later
        // for key creation.
        mSecurity = SecurityProvider.getSecurityModule(this, 1);
        Log.e("IP", "splashScreen oncreate6");
        boolean b = mSecurity.isRootAccessGiven();
        Log.e("IP", "splashScreen oncreate 7 result=" + b);
        StorageUtil storageUtil = new StorageUtil(this);
        storageUtil.storeDummyVarToAvoidFirstPlay(0);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //Firebase crashanalytics
        mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
        mFirebaseCrashlytics.setCrashlyticsCollectionEnabled(true);

        // A rooted device finishes here without a layout, a permission request or onCreateAction,
        // so no appOpen event is recorded and no next screen starts.
        if (b) {
            finish();
        } else {
            Log.e("IP", "splashScreen oncreate 8");
            mSecurity = SecurityProvider.getSecurityModule(this, 0);
            mSecurity.createMasterKey();
            Log.e("IP", "splashScreen oncreate 9");
            // The layout is set before the permission request so the splash stays visible behind
            // the system dialog.
            initScreenObjects();

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "apa");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            // Logs a select_content event with fixed item values on every launch that passes the
            // root check.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            // With permissions missing, onCreateAction is deferred until
            // onRequestPermissionsResult runs with request code 99; with them already granted it
            // runs immediately.
            if (!Utility.hasPermissions(getApplicationContext(), permGroup)) {
                ActivityCompat.requestPermissions(this, permGroup, READ_WRITE_PERMISSION);
            } else {
                onCreateAction();
            }
        }
    }

    public void onCreateAction() {

        Log.e("IP", "splashScreen oncreate 10");
        // awsEvents may be null or lack a manager; the IP block below is skipped then, while the
        // appOpen block relies on its catch clauses.
        awsEvents = AWSEvents.getInstance(this);
        Log.e("IP","splashScreen:awsEvents = "+awsEvents);
        if(awsEvents!=null && awsEvents.getMobileAnalyticsManager()!=null){
            analyticsPreferences = this.getSharedPreferences("analytics", MODE_PRIVATE);
            String ip = analyticsPreferences.getString("ip",null);
            Log.e("IP","splashScreen:"+ip);
            // A lookup runs only when a network is connected and no IP is cached; otherwise a
            // cached IP, if any, is applied straight away.
            if(checkConnectivity() && ip==null){
                try {
                    // TaskGetIP runs as an AsyncTask, and a separate thread blocks on its result
                    // with a 10 second limit so the UI thread never waits for it.
                    final TaskGetIP takGetApi = new TaskGetIP();
                    takGetApi.execute("http://reader-service.example/reader/ip/");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String fetchedIp = takGetApi.get(10000, TimeUnit.MILLISECONDS);
                                Log.e("IP", "TaskGetIP 1 result:" + fetchedIp);
                                if (fetchedIp != null) {
                                    // Caching the IP in the "analytics" preferences makes later
                                    // launches skip the lookup; on timeout or null nothing is
                                    // stored and the next launch tries again.
                                    analyticsPreferences.edit().putString("ip", fetchedIp).apply();
                                    awsEvents.setIp(fetchedIp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                if(ip!=null){
                    awsEvents.setIp(ip);
                }
            }
        }
        try {
            // Any failure while creating or recording the appOpen event is only logged, so startup
            // continues to the download folders and InitTask.
            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("appOpen");
            awsEvents.addCommonAttributeCheck(event,false);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
            Log.d("AWS","appOpen");
        }catch (InitializationException e){
            Log.e(SplashScreen.class.getName(), "Failed to initialize Amazon Mobile Analytics", e);
        }catch (Exception e){
            Log.e(SplashScreen.class.getName(), "Failed to  Amazon Mobile Analytics", e);
        }

        initDownoadDirectory();

        // extractIntent returns an extension name or an empty string, never null, so the task
        // starts whenever that call returns.
        if (extractIntent(getIntent()) != null) {
            InitTask InitTask = new InitTask();
            // The thread pool executor lets InitTask run alongside tasks started with plain
            // execute, such as TaskGetIP, which share the serial executor.
            InitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }


    /**
     * Background startup step: doInBackground resolves the service client, reads the launch intent
     * and calls a web service, storing a status string; onPostExecute turns that status into
     * toasts, extras and flags on the next screen's intent.
     */
    class InitTask extends AsyncTask<String, Integer, Exception> {

        /**
         * Stays empty when the app was opened with a file but launchedFile is null, since neither
         * web service call runs; onPostExecute then reaches the final else branch.
         */
        private String WebServiceStatus = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        @Override
        synchronized protected Exception doInBackground(String... values) {
            // Five iterations of a 400 ms sleep hold the splash for about two seconds; the client
            // is fetched only on the first pass, and an interrupt only cuts short that iteration's
            // sleep.
            for (int i = 0; i < 5; i++) {
                try {
                    if (i == 0) {
                        serviceClient = BookstoreClient.getInstance(SplashScreen.this);
                    }

                    new Thread();
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Runs on the background thread because reading the intent may copy a content stream
            // or download a file over http.
            isLaunchedthroughIpef = LaucnchedThroughIpefClick(getIntent());
            // Three cases: opened with a usable file path, which is sent to BackgroundProcess; not
            // opened with a file, which triggers Verification; or opened with a file whose path
            // stayed null, where no call is made.
            if (isLaunchedthroughIpef && launchedFile != null) {
                WebServiceStatus = new BackgroundProcess(SplashScreen.this).doInBackground(launchedFile);
            } else if (!isLaunchedthroughIpef) {
                WebServiceStatus = new Verification(SplashScreen.this).doWebService();
            }

            // Every path returns null, so onPostExecute never receives an exception and relies on
            // WebServiceStatus alone.
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            Intent i;
            // The saved bookshelf preference decides between the bookshelf screen and the catalog
            // branch below.
            if (mGooglePreferences.getonbookshelf()) {
                i = new Intent(SplashScreen.this, BookshelfRecyclerActivity.class);
                // The status checks are separate ifs followed by one if/else-if/else chain, so a
                // status can match twice; for example "processed" shows its toast and sets the
                // flag and extra, then the final else sets the same flag and extra again.
                if (isLaunchedthroughIpef) {
                    i.putExtra(launchExtraKey, "ipef");
                    if (WebServiceStatus.equals("processed")) {
                        Toast.makeText(SplashScreen.this, context.getResources().getString(R.string.book_already_exist_in_bookshelf),
                                Toast.LENGTH_LONG).show();
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("Splash",3333);
                    }

                    if (WebServiceStatus.equals("expired")) {
                        Toast.makeText(SplashScreen.this,
                                context.getResources().getString(R.string.book_expired), Toast.LENGTH_LONG)
                                .show();
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("Splash",3333);
                    }
                    if (WebServiceStatus.equals("expired today")) {
                        Toast.makeText(SplashScreen.this, context.getResources().getString(R.string.book_will_expire_today),
                                Toast.LENGTH_LONG).show();
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("Splash",3333);
                    }
                    // finish here does not stop the method: the bookshelf intent is still started
                    // below and finish is called again.
                    if (WebServiceStatus.equals("END_PORTEL_MISMATCH")) {
                        Toast.makeText(SplashScreen.this,
                                context.getResources().getString(R.string.auth_failed_cant_download_book_from_this_portal),
                                Toast.LENGTH_LONG).show();
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("Splash",3333);
                        finish();
                    }
                    // For "ES_1006" the intent carries app_upgrade=true and no reorder flag unless
                    // an earlier status check had set one.
                    if (WebServiceStatus.equals("ES_1006")) {
                        Logger.debug(InitTask.class, "App is Revoked :: Passing Message to user");
                        i.putExtra("app_upgrade",true);
                        i.putExtra("Splash",3333);
                    } else if (WebServiceStatus.equals("Url_Not_Proper")) {

                        Toast.makeText(SplashScreen.this,
                                context.getResources().getString(R.string.sorry_url_is_not_proper_unable_to_download),
                                Toast.LENGTH_SHORT).show();
                        i.putExtra("Splash",3333);
                    } else {
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("Splash",3333);
                    }
                }

                // The splash always finishes after starting the next screen, so Back from there
                // does not return to it.
                startActivity(i);
                isLaunchedthroughIpef = false;
                finish();
            } else {

                // Either migration flag triggers a sync on the UI thread before routing;
                // serviceClient was set during doInBackground, and a BookstoreException is only
                // printed.
                if (mGooglePreferences.getCatalogMigration() || mGooglePreferences.getBookshelfsMigration()) {

                    try {
                        serviceClient.doSync(null);
                    } catch (BookstoreException e) {
                        e.printStackTrace();
                    }
                }

                if (!isLaunchedthroughIpef) {
                    if (launchCheck) {
                        Toast.makeText(SplashScreen.this,
                                context.getResources().getString(R.string.sry_something_went_wrong_access_book_from_notification_bar),
                                Toast.LENGTH_LONG).show();
                    }
                    i = new Intent();
                    i.setClass(SplashScreen.this, CatalogRecylerviewActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {

                    // A launch with a file opens the bookshelf even when the bookshelf preference
                    // is off.
                    i = new Intent(SplashScreen.this, BookshelfRecyclerActivity.class);

                    i.putExtra(launchExtraKey, "ipef");

                    if (WebServiceStatus.equals("processed")) {
                        Toast.makeText(SplashScreen.this, context.getResources().getString(R.string.book_already_exist_in_bookshelf),
                                Toast.LENGTH_LONG).show();
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("Splash",3333);

                    }
                    if (WebServiceStatus.equals("expired")) {
                        Toast.makeText(SplashScreen.this,
                                "Book is expired", Toast.LENGTH_LONG)
                                .show();
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("Splash",3333);
                    }
                    // Here "expired today" adds only the Splash extra and no reorder flag, unlike
                    // the bookshelf branch above.
                    if (WebServiceStatus.equals("expired today")) {
                        Toast.makeText(SplashScreen.this,
                                "Book will expire today", Toast.LENGTH_LONG)
                                .show();
                        i.putExtra("Splash",3333);
                    }
                    if (WebServiceStatus.equals("END_PORTEL_MISMATCH")) {
                        Toast.makeText(SplashScreen.this, "Authentication Failed: cannot download books from this portal",
                                Toast.LENGTH_LONG).show();
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("Splash",3333);
                        finish();
                    }
                    if (WebServiceStatus.equals("ES_1006")) {
                        Logger.debug(InitTask.class, "App is Revoked :: Passing Message to user");
                        i.putExtra("app_upgrade",true);
                        i.putExtra("Splash",3333);
                    }else if (WebServiceStatus.equals("Url_Not_Proper")) {
                        Toast.makeText(SplashScreen.this,
                                context.getResources().getString(R.string.sorry_url_is_not_proper_unable_to_download),
                                Toast.LENGTH_SHORT).show();
                        i.putExtra("Splash",3333);
                    } else {
                        i.putExtra("Splash",3333);
                    }

                }

                startActivity(i);
                isLaunchedthroughIpef = false;
                finish();
            }
        }
    }

    private void createAllBooksShelfandMapExistingBooks(List<ShelfItem> books) {

        addAllBooksToAllBookShelf(books);

    }

    /**
     * Reads every row of the books table and maps the rows to shelves only while the
     * all-books-shelf flag in the preferences is still false.
     */
    private void updateBooksToShelfMappingForAllBooks() {
        List<ShelfItem> allBooks = serviceClient.getAllFromBooksTable();
        Logger.debug(SplashScreen.class,
                "book list" + (allBooks != null ? (Object) Integer.valueOf(allBooks.size()) : "book list is null"));
        if (!mGooglePreferences.isAllBookShelfUpdated()) {
            createAllBooksShelfandMapExistingBooks(allBooks);
        }
    }

    /**
     * Runs in order: build shelves from the list, clear the books table only when it held more
     * than one book, update account ids, then set the flag so the mapping is not repeated; with
     * exactly one book the table is kept, and the flag is set even for a null list.
     */
    private void addAllBooksToAllBookShelf(List<ShelfItem> books) {
        if (books != null) {
            createAllBooksAndOtherShelf(books);
        }
        if (books != null && books.size() > 1) {
            deleteAllBooksFromTable();
        }
        updateAllBooksAccountId(books);
        mGooglePreferences.setAllBookShelfUpdate(true);
    }

    private void deleteAllBooksFromTable() {
        Logger.debug(SplashScreen.class, "delete  books table");
        serviceClient.deleteAllFromBookshelfTable();
    }

    private void updateAllBooksAccountId(List<ShelfItem> books) {
    }

    private void createAllBooksAndOtherShelf(List<ShelfItem> books) {
    }

    /**
     * Called from the background task, so the "file not available" toast is posted with
     * runOnUiThread; the boolean return goes straight back to the caller.
     */
    private boolean checkPhysicalFile(String path) {
        Log.d("CHECK", "=" + path);
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SplashScreen.this, context.getResources().getString(R.string.ipef_file_not_available),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
    }

    /**
     * Copies the bundled asset "metadatatest.epub" to the given path through a 1024-byte buffer;
     * an IOException is printed and not rethrown.
     */
    private void copyFromAssets(String path) {
        AssetManager assetManager = getAssets();
        try {
            InputStream in = assetManager.open("metadatatest.epub");
            File outFile = new File(path);
            OutputStream out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            while (in.read(buffer) > 0) {
                out.write(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initDownoadDirectory() {
        // The ief folder and .nomedia both sit under this ebooks path inside the app's external
        // files directory.
        String downloadDir = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/ebooks/";

        /*
         * Create ief folder and nomedia if not available
         */

        File ief = new File(downloadDir + File.separator + "ief");
        if (!ief.exists()) {
            // mkdirs also creates the parent ebooks folder, so the .nomedia file below can be
            // created in it.
            ief.mkdirs();
        }
        mDownloadDirectory = ief.getAbsolutePath();

        File nomedia = new File(downloadDir + File.separator + ".nomedia");
        if (!nomedia.exists()) {
            try {
                // The Android media scanner skips a folder containing .nomedia, so downloaded
                // books do not show up in gallery or music apps.
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean LaucnchedThroughIpefClick(Intent intent) {

        Uri uri = intent.getData();
        String type = intent.getType();
        String un = String.valueOf(uri);
        Logger.debug(SplashScreen.class, "Pick completed:uri.. " + un + " " + type);
        if (uri != null) {
            String str = uri.toString();
            if (str != null && str.toLowerCase().startsWith("file://")) {
                launchedFile = uri.toString().replace("file://", "");
                Logger.debug(SplashScreen.class, "Uri not null pick completed path is : " + launchedFile);
                return checkPhysicalFile(launchedFile);

            } else if (str != null && str.toLowerCase().startsWith("content://")) {

                if (!"application/pdf".equals(type) && !"application/epub+zip".equals(type)) {
                    launchedFile = extractContentUri(uri);
                    Log.d("CHECK", "{else}==" + launchedFile);
                    Logger.debug(SplashScreen.class, "Uri not null pick completed path is : " + launchedFile);
                    // A null copy result marks launchCheck so the catalog route can warn the user.
                    if (launchedFile == null) {
                        launchCheck = true;
                        return false;
                    } else {
                        return checkPhysicalFile(launchedFile);
                    }
                }

            } else if ((str != null && str.startsWith("http://"))) {
                File file = new File(mDownloadDirectory + File.separator + "temp.ipef");
                launchedFile = mBookstoreHttpClient.downloadIpefFile(file, str);
                return checkPhysicalFile(file.getPath());
            }
        }
        return false;
    }

    private String extractContentUri(Uri uri) {
        try {
            String split[] = uri.toString().split("/");
            String filename = split[split.length - 1];
            String outputPath = context.getExternalFilesDir(null) + "/Download.apa." + filename;
            File outputFile = new File(outputPath);
            Log.d("SplashScreen", "aftre file create" + outputFile.getPath());
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                Log.d("SplashScreen", "inside inputstream");
                FileUtils.copyInputStreamToFile(inputStream, outputFile);
                Log.d("SplashScreen", "path" + outputFile.getPath());
                Log.d("SplashScreen", "absolute" + outputFile.getAbsolutePath());
                launchedFile = outputFile.getPath();
                return launchedFile;
            }
            // A null stream from the content resolver returns null without changing launchedFile.
            return null;
        } catch (Exception e) {
            Log.d("SplashScreen", "exception" + e.getMessage());
            // On any exception the current launchedFile is returned, which is null unless an
            // earlier step had set it.
            return launchedFile;
        }
    }

    /**
     * Queries the "_data" column for the URI and returns the first row's value; returns null when
     * the cursor is null or empty or an IllegalArgumentException occurs, and closes the cursor in
     * every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};
        String ss = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                ss = cursor.getString(column_index);

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("SplashScreen", "EXCEPTION------ :IllegalArgumentException " + e.getMessage());

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ss;
    }

    /**
     * Compares the URI authority with the downloads documents provider; a null authority gives
     * false.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Classifies the activity's own intent data by extension when the scheme is "file", storing
     * the path in file_path; the match is case-sensitive, so "a.PDF" gives "".
     */
    private String extractIntent(Intent intent) {
        Uri data = getIntent().getData();
        getIntent().getType();
        if (data != null && data != null && data.getScheme().equals("file")) {
            file_path = data.getPath();
            if (file_path.endsWith(".pdf")) {
                return "pdf";
            } else if (file_path.endsWith(".epub")) {
                return "epub";
            } else if (file_path.endsWith(".ipef")) {
                return "ipef";
            }
        }
        return "";
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when none does.
     */
    private boolean checkConnectivity() {
        ConnectivityManager connectivity =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info[] = connectivity.getAllNetworkInfo();
        int i;
        for (i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                Log.d("CHECK", "connected");
                return true;
            }

        }
        return false;
    }

    @Override
    public void onTotalChanged(int total) {
    }

    @Override
    public void deleteDownloaded() {
    }

    @Override
    protected void updateNavigationStatus() {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (Logger.isDebugLevel()) {
            Logger.debug(SplashScreen.class, "onConfigurationChanged method -");
        }
        // Inflates the layout again and reapplies the portrait lock so the splash matches the new
        // configuration.
        initScreenObjects();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void createView(Bundle savedInstanceState) {
    }

    private void initScreenObjects() {
        setContentView(R.layout.store_splash);
        // The portrait_only resource flag locks orientation on devices configured for it;
        // otherwise orientation follows the system.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void expandGroupEvent(int groupPosition, boolean isExpanded) {
        // Toggles the group: an expanded group collapses and a collapsed one expands.
        if (isExpanded) {
            categoryList.collapseGroup(groupPosition);
        } else {
            categoryList.expandGroup(groupPosition);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void updateUserNameAfterLogOut() {
    }

    @Override
    protected void handleClickEvents(View v) {
    }

    @SuppressWarnings("deprecation")

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (Logger.isDebugLevel()) {
            Logger.debug(SplashScreen.class, "onActivityResult method -");
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void setConnectionAlert() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // awsEvents is still null before onCreateAction runs, for example while the permission
        // dialog is open, so no session is resumed then.
        if (awsEvents != null) {
            awsEvents.resumeMobileAnalyticsSession();
        }
    }

    @Override
    protected void onDestroy() {
        if (Logger.isDebugLevel()) {
            Logger.debug(SplashScreen.class, "onDestroy method -");
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (awsEvents != null) {
            // Pauses the analytics session that onResume resumed, under the same null guard.
            awsEvents.pauseMobileAnalyticsSession();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is shown
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Logger.isDebugLevel()) {
            Logger.debug(SplashScreen.class, "onKeyDown method keyCode="
                    + keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * While requesting any permission from user check for the return value
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result, as when the request is cancelled, or a denied first permission closes
        // the splash without starting any other screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onCreateAction();
        } else {
            finish();
        }
    }
}
