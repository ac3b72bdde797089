/*
 * Opens a PDF book from the shelf. onResume works out the book file, loads its shelf record and
 * starts syncNotesandBookmarks, whose onPreExecute calls openbook on the main thread before the
 * sync runs in the background. openbook picks a password from the login level and the book id,
 * then onFileSelected checks it with checkDifferentFileType and starts ViewerActivity at the last
 * read page, finishing this activity. A failed password brings up the password dialog, whose OK
 * calls onFileSelected again, and the attempt counter shared by these methods ends that loop with
 * an error alert.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.pdftron.pdfnet.util.AnalyticsHandler;
import com.pdftron.pdfnet.viewer.CompleteReaderMainActivityBase;
import com.pdftron.pdfnet.viewer.FilePickerCallbacks;
import com.pdftron.pdfnet.viewer.PasswordDialogFragment;
import com.pdftron.pdfnet.viewer.ViewerActivity;

import java.io.File;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFNet;

/**
 * Syncs the book's notes and bookmarks, resolves the document password
 * and opens the PDF book in {@link ViewerActivity}.
 */
@SuppressWarnings({"ThrowFromFinallyBlock", "unused"})
public class PDFTronMainActivity extends CompleteReaderMainActivityBase implements
        PasswordDialogFragment.PasswordDialogFragmentListener,
        FilePickerCallbacks {
    // The file handed to openbook, set in onResume from filePath after the local copy check.
    File bookFile;
    String ebooksDir;
    String fileName;
    String[] filePathParts;

    public interface MainActivityListener {
        void onPreLaunchViewer();

        void onDataChanged();
    }

    public static final int REQ_RESULT_DATA = 0;

    private Context mContext = this;
    private String bookid;
    private String filePath;
    private ShelfItem mBookItem;
    private ServiceClient mController;
    private ServiceClient mServiceClient;
    private syncNotesandBookmarks syncAnnotations;
    private ProgressBar progressBar;
    private TextView mProgressText;
    // Failed checks that still get the dialog: the counter goes 1, 2, 3 with a dialog each time,
    // and the fourth failure shows the error alert and resets it.
    private static final int MAX_PASSWORD_ATTEMPTS = 3;
    private int mPasswordAttemptCounter = 0;
    EPUBManager epubManager;
    // Taken from the intent in onResume and passed unchanged to ViewerActivity; keyString is also
    // the password in several openbook cases.
    String keyString, ivString;
    // Replaced by the "BK_string" extra in onResume, which may be null; only a non-null value is
    // decrypted into the password in openbook.
    String retailUserKey = "";
    String decryptedPassword = "";

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the running sync is then cancelled with interruption
        // and the field cleared.
        super.onBackPressed();
        if (syncAnnotations != null) {
            syncAnnotations.cancel(true);
        }
        syncAnnotations = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_ui);

        // Fetched once per instance from the shared getInstance.
        if (epubManager == null)
            this.epubManager = EPUBManager.getInstance();

    }

    @Override
    public void onFileSelected(File file, String password) {
        // Check if we can open the document with the password. Pass it to the next activity if possible.
        if (file != null) {
            if (file.getAbsolutePath() == null) {
                file = new File(file.getPath());
            }
        } else {
            file = null;
        }

        // A missing file gets the error alert, whose OK finishes this activity. An existing file
        // opens only if the check passes; otherwise the check has already shown the password
        // dialog or an alert.
        if (file != null && file.exists()) {
            CheckDifferentFileTypeResult r = checkDifferentFileType(file, password);
            if (r.getOpenDocument()) {
                // The viewer gets the extras this activity received, plus the password that passed
                // the check and the last read page from the shelf record.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), this, ViewerActivity.class);
                intent.putExtra("password", r.getPassword());
                intent.putExtra("ReaderConstants.BOOK_ID", bookid);
                intent.putExtra("filepathbsa", filePath);
                intent.putExtra("iv_string", ivString);
                intent.putExtra("key_string", keyString);
                intent.putExtra("com.zendanor.bowker.android.reader.pageno", mBookItem.getLastReadpage());
                startActivity(intent);
                // Finishing here also brings onPause, which cancels the sync task.
                finish();
            }
        } else {
            showAlertDialog(this, getResources().getString(R.string.error_opn_file_msg),
                    getResources().getString(R.string.error_opn_file_head));
        }
    }

    // Pairs whether the document may be opened with the password that was tried, returned
    // unchanged.
    private class CheckDifferentFileTypeResult {
        private boolean openDocument;
        private String password;

        public CheckDifferentFileTypeResult(boolean openDocument, String password) {
            this.openDocument = openDocument;
            this.password = password;
        }

        public boolean getOpenDocument() {
            return this.openDocument;
        }

        public String getPassword() {
            return this.password;
        }
    }

    /**
     * Checks whether the file can be opened with the given password.
     * If it cannot, shows the password dialog, or an error after too many attempts.
     *
     * @param file        the file to check.
     * @param oldPassword the current value of the password.
     * @return whether the document can be opened, with the password used
     */
    public CheckDifferentFileTypeResult checkDifferentFileType(File file, String oldPassword) {
        boolean canOpenDocument = false;
        PDFDoc tempDoc = null;
        try {
            tempDoc = new PDFDoc(file.getAbsolutePath());
            tempDoc.lock();
            // A document that needs no password opens as is; otherwise the given password is tried
            // with the standard handler, and a match resets the counter.
            if (tempDoc.initSecurityHandler()) {
                // no password necessary to display this PDFDoc
                canOpenDocument = true;
            } else if (tempDoc.initStdSecurityHandler(oldPassword)) {
                // the provided password is valid
                mPasswordAttemptCounter = 0;
                canOpenDocument = true;
            } else {
                System.out.println("issue : tempDoc.initSecurityHandler()");

                // Example: the key from openbook fails, the counter goes to 1 and the dialog asks
                // for a password; two wrong entries show the incorrect message at 2 and 3; the
                // next failure meets the limit and shows the error alert, whose OK finishes the
                // activity.
                if (mPasswordAttemptCounter >= MAX_PASSWORD_ATTEMPTS) {
                    mPasswordAttemptCounter = 0;
                    showAlertDialog(this, getResources().getString(R.string.password_not_valid_message),
                            getResources().getString(R.string.error));
                } else {
                    mPasswordAttemptCounter++;
                    FragmentManager fm = getSupportFragmentManager();
                    PasswordDialogFragment pdf = PasswordDialogFragment.newInstance(file, 2);
                    pdf.setMessage(mPasswordAttemptCounter == 1 ? R.string.dialog_password_message : R.string.dialog_password_incorrect_message);
                    pdf.show(fm, "password_dialog");
                }
            }
        } catch (PDFNetException e) {
            // A library error while opening or checking leaves canOpenDocument false and shows the
            // file error alert.
            e.printStackTrace();
            showAlertDialog(this, getResources().getString(R.string.file_does_not_exist_message) ,
                    getResources().getString(R.string.error_opening_file));
        } finally {
            // The document is locked only for the check and released here; a failure to release
            // turns the result to false.
            if (tempDoc != null) {
                try {
                    tempDoc.unlock();
                    tempDoc.close();
                } catch (Exception e) {
                    // a document that could not be released is not opened
                    canOpenDocument = false;
                }
            }
        }
        return new CheckDifferentFileTypeResult(canOpenDocument, oldPassword);
    }

    @Override
    public void onPasswordDialogDismiss(boolean okayToOverridePassword) {
        // Dismissing without leave to override ends the attempt series, so the next failure starts
        // again at the first message.
        if (!okayToOverridePassword) {
            mPasswordAttemptCounter = 0;
        }
    }

    @Override
    public void onPasswordDialogNegativeClick(PasswordDialogFragment dialog) {
        mPasswordAttemptCounter = 0;
    }

    @Override
    public void onPasswordDialogPositiveClick(PasswordDialogFragment dialog) {
        // Runs the whole check again with the entered password: a right one opens the viewer, a
        // wrong one shows the next dialog.
        String password = dialog.getPassword();
        onFileSelected(dialog.getFile(), password);
    }


    @Override
    protected void onPause() {

        // With the field null, the next onResume starts a fresh sync task.
        if (syncAnnotations != null) {
            syncAnnotations.cancel(true);
        }
        syncAnnotations = null;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests the storage permissions on each resume while they are not granted.
        new PermissionsUtil(this, getApplicationContext());

        progressBar = (ProgressBar) findViewById(R.id.reader_toc_progresss1);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#074467"), PorterDuff.Mode.SRC_IN);
        mProgressText = (TextView) findViewById(R.id.bookOpenProgress);

        // A copy under the app's external files folder is preferred. Example: an extra ending in
        // "/ebooks/book.pdf" gives fileName "book.pdf"; if ebooksDir holds book.pdf that file is
        // used, otherwise the extra's path is kept. The extra must contain "/ebooks/", since the
        // part after it is read as the file name.
        ebooksDir = mContext.getExternalFilesDir(null).getPath()
                + File.separatorChar + "Android/data/com.lexisnexis.lexread/ebooks";
        filePath = getIntent().getStringExtra("filepathbsa");
        filePathParts = filePath.split("/ebooks/");
        fileName = filePathParts[1];
        if(new File(ebooksDir + File.separatorChar + fileName).exists()){
            filePath = ebooksDir + File.separatorChar + fileName;
        } else {
            filePath = getIntent().getStringExtra("filepathbsa");
        }
        bookid = getIntent().getStringExtra("ReaderConstants.BOOK_ID");
        mController = BookstoreClient.getInstance(getApplicationContext());
        mServiceClient = BookstoreClient.getInstance(this);


        // The shelf record supplies the last read page and is what the sync works on; its read
        // count is updated on every resume.
        mBookItem = mController.getBookItemFromBooksTable(bookid);
        mServiceClient.updateBookReadCount(mBookItem);

        ivString = getIntent().getStringExtra("iv_string");
        keyString = getIntent().getStringExtra("key_string");
        retailUserKey = getIntent().getStringExtra("BK_string");

        bookFile = new File(filePath);
        try {
            // A failed initialization is only logged, and the book is still opened.
            PDFNet.initialize(this, R.raw.pdfnet, "YOUR_PDFNET_LICENSE_KEY");
        } catch (PDFNetException e) {
            e.printStackTrace();
        }

        // One sync task at a time; onPause and onBackPressed clear the field so the next resume
        // starts another.
        if (syncAnnotations == null) {
            syncAnnotations = new syncNotesandBookmarks();
            syncAnnotations.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }

    }

    // Any error while asking the connectivity service counts as offline, so the sync is skipped.
    boolean isOnline() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public class syncNotesandBookmarks extends AsyncTask<String, String, Exception> {

        private ProgressBar dialog = new ProgressBar(PDFTronMainActivity.this, null, 0);

        @Override
        protected Exception doInBackground(String... args) {
            Log.d("PDFSync", "ReaderActivity : onstop()");

            try {
                // Online, bookmarks then notes are synced, each online before offline, with a
                // progress message before each pair. A BookstoreException stops the rest of the
                // sync and is only logged.
                if (isOnline()) {
                    publishProgress(getResources().getString(R.string.Syncing_bookmark));
                    BookstoreClient.getInstance(PDFTronMainActivity.this).syncOnlineBookMarksPDF(mBookItem);
                    BookstoreClient.getInstance(PDFTronMainActivity.this).syncOfflineBookMarksPDF(mBookItem);
                    publishProgress(getResources().getString(R.string.Syncing_notes));
                    BookstoreClient.getInstance(PDFTronMainActivity.this).syncOnlineNotesPDF(mBookItem);
                    BookstoreClient.getInstance(PDFTronMainActivity.this).syncOfflineNotesPDF(mBookItem);
                }
            } catch (BookstoreException e) {
                e.printStackTrace();
            }
            // Two half-second sleeps keep the task alive about a second after the sync; an
            // interruption from cancel skips only the current sleep.
            for (int n = 0; n != 2; n++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The result is always null, and onPostExecute does nothing with it.
            return null;
        }

        @Override
        @SuppressLint("NewApi")
        protected void onCancelled(Exception result) {
            Log.i("", "Inside OnCancelled::" + result);
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Exception result) {


        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the main thread and shows the current sync step under the progress bar.
            mProgressText.setText(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            mProgressText.setVisibility(View.VISIBLE);
            mProgressText.setText(getResources().getString(R.string.opening_book));
            // openbook runs here, on the main thread before doInBackground starts, so the book is
            // opened and this activity finished without waiting for the sync.
            openbook(mBookItem, bookFile);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Close current session
        AnalyticsHandler.getInstance().closeSession(this);
    }

    public void openbook(ShelfItem BookItem, File mFile) {
        String loginlevel = BookstoreClient.getInstance(mContext).getSetting().get("loginlevel");

        // Example: level "1" with a retail key decrypts it and uses the result. With no retail
        // key, level "2" and id "123" use keyString. Level "2" with id "A_1" takes the else branch
        // and uses keyString; that branch always returns, because its id contains "_".
        if ((loginlevel != null && loginlevel.equals("1")) || (!(BookItem.getId().contains("_")))) {
            if (!(retailUserKey == null)) {

                decryptedPassword = DecryptionTool.decryptRetailUserString(retailUserKey);
                onFileSelected(mFile, decryptedPassword);
                return;
            }
            if (BookItem.getId().contains("_") || (loginlevel != null && loginlevel.equals("2")) || (loginlevel != null && loginlevel.equals("3"))) {
                onFileSelected(mFile, keyString);
                return;
            }
        } else {
            if ((loginlevel != null && (loginlevel.equals("2") || loginlevel.equals("3"))) || BookItem.getId().contains("_")) {
                onFileSelected(mFile, keyString);
                return;
            }
        }
        // Open the book directly in the reader at the last read page
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(mFile), this,
                ViewerActivity.class);
        // Reached only when the first branch holds, there is no retail key, the id has no "_" and
        // the level is neither "2" nor "3", such as level null with id "123"; the viewer then gets
        // no password extra.
        intent.putExtra("ReaderConstants.BOOK_ID", bookid);
        intent.putExtra("filepathbsa", filePath);
        intent.putExtra("iv_string", ivString);
        intent.putExtra("key_string", keyString);
        intent.putExtra("com.zendanor.bowker.android.reader.pageno",BookItem.getLastReadpage());
        startActivity(intent);
        finish();
    }

    // Back closes the alert and leaves the activity open, but OK finishes the activity; an empty
    // title leaves the alert untitled.
    public void showAlertDialog(Context context, String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setCancelable(
                true).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        dialog.cancel();

                    }
                });
        if (title.length() > 0) {
            builder.setTitle(title);
        }
        AlertDialog alert = builder.create();
        alert.show();
    }
}
