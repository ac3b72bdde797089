/*
 * Asks for a document's password and reports back to the host activity through a listener
 * interface. newInstance keeps only the file's absolute path in the arguments, so getFile can
 * rebuild the File after recreation. onCreateDialog builds an AlertDialog around a masked text
 * field. OK records success and calls the positive callback, Cancel calls the negative one, and
 * the dismissal that follows reports the result. getPassword needs the dialog to have been
 * created.
 */
package com.pdftron.pdfnet.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.zendanor.client.android.bookstore.reader.R;

import java.io.File;

/**
 * Asks for the password of a document. The host activity implements
 * {@link PasswordDialogFragmentListener}; OK reports the typed password, and the dismissal that
 * follows reports whether OK was pressed.
 */
public class PasswordDialogFragment extends DialogFragment {

    public interface PasswordDialogFragmentListener {
        /**
         * success is true only when OK was pressed before this dismissal.
         */
        void onPasswordDialogDismiss(boolean success);

        void onPasswordDialogNegativeClick(PasswordDialogFragment dialog);

        void onPasswordDialogPositiveClick(PasswordDialogFragment dialog);
    }

    /**
     * Read in onCreateDialog, so setMessage must be called before the dialog is built to take
     * effect.
     */
    private int mMessageId = R.string.dialog_password_message;
    private EditText mPasswordEdit;
    /**
     * Set only by OK; back, Cancel or a touch outside leave it false for the dismiss report.
     */
    private boolean mSuccess;

    public static PasswordDialogFragment newInstance(File file, int fileType) {
        PasswordDialogFragment fragment = new PasswordDialogFragment();
        Bundle args = new Bundle();
        // Only the path is kept, so getFile still works after the fragment is recreated from its
        // arguments.
        args.putString("file_path", file.getAbsolutePath());
        fragment.setArguments(args);
        return fragment;
    }

    public void setMessage(int messageId) {
        mMessageId = messageId;
    }

    public String getPassword() {
        // Reads the field made in onCreateDialog; calling it earlier throws a
        // NullPointerException.
        return mPasswordEdit.getText().toString();
    }

    public File getFile() {
        return new File(getArguments().getString("file_path"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host does not implement the listener.
        final PasswordDialogFragmentListener listener = (PasswordDialogFragmentListener) getActivity();
        mPasswordEdit = new EditText(getActivity());
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(getActivity())
                .setMessage(mMessageId)
                .setView(mPasswordEdit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the callback, so the dismissal that follows reports true.
                        mSuccess = true;
                        listener.onPasswordDialogPositiveClick(PasswordDialogFragment.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPasswordDialogNegativeClick(PasswordDialogFragment.this);
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity() is null once the fragment is detached, and the instanceof check then skips
        // the report.
        if (getActivity() instanceof PasswordDialogFragmentListener) {
            ((PasswordDialogFragmentListener) getActivity()).onPasswordDialogDismiss(mSuccess);
        }
    }
}
