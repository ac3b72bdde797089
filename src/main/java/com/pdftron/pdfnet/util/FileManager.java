/*
 * Holds a file filter that lets only directories through, for listings that pick folders.
 */
package com.pdftron.pdfnet.util;

import java.io.File;
import java.io.FileFilter;

public class FileManager {
    /** Lets only folders through. */
    public static class FilterDirsOnly implements FileFilter {
        @Override
        public boolean accept(File file) {
            // A path that does not exist is not a directory, so it is filtered out.
            return file.isDirectory();
        }
    }
}
