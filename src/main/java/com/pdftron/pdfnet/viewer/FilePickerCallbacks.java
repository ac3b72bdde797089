package com.pdftron.pdfnet.viewer;

import java.io.File;

/**
 * Implemented by the activity that hosts a file list: a file was chosen, with the password to try.
 */
public interface FilePickerCallbacks {
    void onFileSelected(File file, String password);
}
