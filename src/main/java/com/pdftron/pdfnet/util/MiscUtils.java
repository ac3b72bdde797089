/*
 * Static helpers for the viewer's activities: an OK-only alert, platform version checks, byte
 * counts as text, sharing a PDF through a FileProvider, and hiding the soft keyboard. None of them
 * keeps state, and each works only on the activity or values passed in.
 */
package com.pdftron.pdfnet.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.zendanor.client.android.bookstore.reader.R;

import java.io.File;

public class MiscUtils {

    /** A message with a title and an OK button that only closes it. */
    public static void showAlertDialog(Activity activity, int messageId, int titleId) {
        // With a null listener, OK just dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setTitle(titleId)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * True only on API 11 through 13, and false from Ice Cream Sandwich on.
     */
    public static boolean isHoneycombOnly() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** "999 B", "1.5 kB" (si, 1000) or "1.5 KiB" (1024). */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the power of unit that fits the count: for 1536 bytes, binary,
        // log(1536)/log(1024) ≈ 1.06, so exp is 1, the prefix is "Ki", and 1536/1024 prints "1.5
        // KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /** Offers the PDF to the apps that take one, through the app's file provider. */
    public static void sharePdfFile(Activity activity, File file) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        // The authority is the package name plus ".pdfshare" and must match a FileProvider
        // declared for the app, or getUriForFile throws; the content URI lets other apps read the
        // file.
        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".pdfshare", file));
        // Without this grant, the receiving app could not open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.action_file_share)));
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies the window token, so it should be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
