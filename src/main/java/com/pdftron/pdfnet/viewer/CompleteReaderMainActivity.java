/*
 * Reads a file path and book id from the launching intent, initialises PDFNet, and at once tries
 * to open that file with an empty password. `onFileSelected` checks that the file exists.
 * `checkDifferentFileType` then opens the file briefly with PDFNet to test its security. A
 * document that is unencrypted, or that unlocks with the given password, is launched in
 * `ViewerActivity`. When the password fails, a password dialog is shown, and its positive click
 * calls `onFileSelected` again with the typed password. The attempt counter therefore spans these
 * round trips, and it is reset on success, on cancel or on a failed dismiss.
 */
package com.pdftron.pdfnet.viewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zendanor.client.android.bookstore.reader.R;
import com.pdftron.pdfnet.util.AnalyticsHandler;
import com.pdftron.pdfnet.util.MiscUtils;

import java.io.File;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFNet;

/**
 * Opens the file named in the intent, or one picked from its file lists, in {@link ViewerActivity},
 * prompting for a password when the document needs one.
 */
public class CompleteReaderMainActivity extends CompleteReaderMainActivityBase
    implements PasswordDialogFragment.PasswordDialogFragmentListener, FilePickerCallbacks {
    public static final int REQ_RESULT_DATA = 0;
    /**
     * Caps the prompts. Trace: the first failure raises the counter to 1 with the plain message,
     * the next two raise it to 2 and 3 with the incorrect message, and the fourth failure finds 3
     * >= 3, so it shows an error and resets instead of prompting again.
     */
    private static final int MAX_PASSWORD_ATTEMPTS = 3;
    private int mPasswordAttemptCounter = 0;
    private String filePath,bookid;
    String defaultPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("filepathbsa");
        bookid = getIntent().getStringExtra("ReaderConstants.BOOK_ID");
        getIntent().getStringExtra("iv_string");
        getIntent().getStringExtra("key_string");
        try {
            // A failed initialisation is only printed, and `onCreate` still goes on to open the
            // file.
            PDFNet.initialize(this, R.raw.pdfnet);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }

        // The intent must carry the path extra, since `new File(null)` throws a
        // `NullPointerException`.
        onFileSelected(new File(filePath), defaultPassword);
    }

    @Override
    public void onFileSelected(File file, String password) {
        if (file != null) {
            if (file.getAbsolutePath() == null) {
                file = new File(file.getPath());
            }
        }

        if (file != null && file.exists()) {
            CheckDifferentFileTypeResult r = checkDifferentFileType(file, password);
            if (r.getOpenDocument()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), this, ViewerActivity.class);
                // Forwards the password that unlocked the document, so the viewer can open it
                // again.
                intent.putExtra("password", r.getPassword());
                // The book id belongs to the file named in the intent, not to one picked from the lists.
                intent.putExtra("ReaderConstants.BOOK_ID", file.equals(new File(filePath)) ? bookid : null);
                intent.putExtra("filepathbsa", file.getAbsolutePath());
                startActivity(intent);
            }
        } else {

            // Reached for a null file as well as for a path that does not exist.
            MiscUtils.showAlertDialog(this, R.string.file_does_not_exist_message, R.string.error_opening_file);
        }
    }

    /**
     * Opens and locks the document only to test whether it can be opened, and always releases it
     * in `finally`; the viewer reopens it from the path. The password comes back unchanged.
     * `openDocument` is true only when the security check passed and the release did not throw.
     */
    public CheckDifferentFileTypeResult checkDifferentFileType(File file, String password) {
        boolean openDocument = false;
        PDFDoc pdfDoc = null;
        try {
            pdfDoc = new PDFDoc(file.getAbsolutePath());
            pdfDoc.lock();

            // A false result from the default handler is taken to mean that the standard handler
            // and the supplied password are needed.
            boolean isDocumentEncrypted = !pdfDoc.initSecurityHandler();

            if (!isDocumentEncrypted) {
                // open as regular pdf
                openDocument = true;
            } else if (pdfDoc.initStdSecurityHandler(password)) {
                // A successful unlock resets the counter, so the next protected file starts again
                // at the first prompt message.
                mPasswordAttemptCounter = 0;
                openDocument = true;
            } else {
                AnalyticsHandler.getInstance().sendEvent("Viewer", "Document Opened Encrypted");
                if (mPasswordAttemptCounter >= MAX_PASSWORD_ATTEMPTS) {
                    mPasswordAttemptCounter = 0;
                    MiscUtils.showAlertDialog(this, R.string.password_not_valid_message, R.string.error);
                } else {
                    mPasswordAttemptCounter++;
                    FragmentManager fm = getSupportFragmentManager();
                    PasswordDialogFragment passwordDialogFragment = PasswordDialogFragment.newInstance(file, FileInfo.FILE_TYPE_FILE);
                    // The first prompt asks for a password, and every later prompt for the same
                    // run says that the last one was incorrect.
                    passwordDialogFragment.setMessage((mPasswordAttemptCounter == 1) ? R.string.dialog_password_message : R.string.dialog_password_incorrect_message);
                    passwordDialogFragment.show(fm, "password_dialog");
                }
                openDocument = false;
            }
        } catch (PDFNetException ne) {
            // A document PDFNet cannot parse is reported as corrupt, and `openDocument` stays
            // false.
            MiscUtils.showAlertDialog(this, R.string.error_corrupt_file_message, R.string.error_opening_file);
        } finally {
            if (pdfDoc != null) {
                try {
                    pdfDoc.unlock();
                    pdfDoc.close();
                } catch (Exception e) {
                    // the document is only opened if it was released cleanly
                    openDocument = false;
                }
            }
        }
        return new CheckDifferentFileTypeResult(openDocument, password);
    }

    /**
     * Pairs the open decision with the password that was tried, so `onFileSelected` can pass both
     * on.
     */
    private class CheckDifferentFileTypeResult {
        private boolean openDocument;
        private String password;

        public CheckDifferentFileTypeResult(boolean openDocument, String password) {
            this.openDocument = openDocument;
            this.password = password;
        }

        public boolean getOpenDocument() {
            return openDocument;
        }

        public String getPassword() {
            return password;
        }
    }

    @Override
    public void onPasswordDialogDismiss(boolean success) {
        // A dismissal without success resets the count, so the next attempt starts with the first
        // prompt message.
        if (!success) {
            mPasswordAttemptCounter = 0;
        }
    }

    @Override
    public void onPasswordDialogNegativeClick(PasswordDialogFragment dialog) {
        mPasswordAttemptCounter = 0;
    }

    @Override
    public void onPasswordDialogPositiveClick(PasswordDialogFragment dialog) {
        // Retries through the same path as a fresh selection. A wrong password raises the counter
        // again in `checkDifferentFileType`.
        String password = dialog.getPassword();

        File file = dialog.getFile();
        onFileSelected(file, password);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The analytics session is closed every time the activity stops.
        AnalyticsHandler.getInstance().closeSession(this);
    }

    public interface MainActivityListener {
        void onPreLaunchViewer();

        void onDataChanged();
    }
}
