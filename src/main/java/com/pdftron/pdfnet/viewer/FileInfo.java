/*
 * Wraps a `File` with a type code and a secured flag for display in lists. The text getters return
 * an empty string when the file is null, as it is for the folder-up entry. Equality and the hash
 * both use only the string from `getAbsolutePath`, so entries with the same path match whatever
 * their type or flag.
 */
package com.pdftron.pdfnet.viewer;

import com.pdftron.pdfnet.util.MiscUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * A class that contains file profile information 
 * to be used for display
 */
public class FileInfo {
	public static final int FILE_TYPE_UNKNOWN = -1;
	/**
	 * The numeric order is relied on when sorting. Folder-up (0) comes before folders (1), and
	 * folders come before files (2).
	 */
	public static final int FILE_TYPE_FOLDER_UP = 0;
	public static final int FILE_TYPE_FOLDER = 1;
	public static final int FILE_TYPE_FILE = 2;
	
	private File mFile;
	private int mType;
	private boolean mIsSecured;
	
	public FileInfo(int type, File file) {
		mType = type;
		mFile = file;
		mIsSecured = false;
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		
		// Requires the exact class, so a subclass instance is never equal to a `FileInfo`.
		if (object == null || !object.getClass().equals(FileInfo.class)) {
			return false;
		}
		
		FileInfo other = (FileInfo) object;
		return (this.getAbsolutePath() == other.getAbsolutePath()
				|| (this.getAbsolutePath() != null && this.getAbsolutePath().equals(other.getAbsolutePath())));
	}
	
	public String getAbsolutePath() {
		// On this platform level the path is used as it was given, not resolved to an absolute
		// path.
		if (MiscUtils.isHoneycombOnly()) {
			return (mFile != null) ? mFile.getPath() : "";
		}
		
		return (mFile != null) ? mFile.getAbsolutePath() : "";
	}
	
	public File getFile() {
		return mFile;
	}
	
	public String getModifiedDate() {
		return (mFile != null) ? DateFormat.getInstance().format(new Date(mFile.lastModified())) : "";
	}
	
	public String getName() {
		return (mFile != null) ? mFile.getName() : "";
	}
	
	/**
	 * Needs a non-null file. The parent is returned with the unknown type, whatever this entry's
	 * type is.
	 */
	public FileInfo getParentDirectory() {
		return (mFile.getParentFile() != null) ? new FileInfo(FILE_TYPE_UNKNOWN, mFile.getParentFile()) : null;
	}
	
	public String getSizeInfo() {
		// Directories and null files have an empty size text.
		if (mFile != null && !mFile.isDirectory()) {
			return MiscUtils.humanReadableByteCount(mFile.length(), true);
		}
		return "";
	}
	
	public int getType() {
		return mType;
	}
	
	@Override
	public int hashCode() {
        int hash = 7;
        // Hashes the same path string that `equals` compares, which keeps the two consistent.
        hash = 31 * hash + (getAbsolutePath() == null ? 0 : getAbsolutePath().hashCode());
        return hash;
	}
	
	public boolean isSecured() {
		return mIsSecured;
	}
	
	public void setIsSecured(boolean isSecured) {
		mIsSecured = isSecured;
	}
}
