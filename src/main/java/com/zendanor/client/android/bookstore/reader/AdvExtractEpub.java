/*
 * Prepares a book's directory and hands the path of an EPUB's advanced NCX table-of-contents file
 * to AdvanceNcxDbHandler. The constructor creates the directory if it is missing and notes whether
 * it already existed. parseBook builds the path from the first root file's folder plus the
 * manifest's NCX file name.
 */
package com.zendanor.client.android.bookstore.reader;

import android.content.Context;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.activity.advance.AdvanceNcxDbHandler;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.RootFile;

import java.io.File;

public class AdvExtractEpub {

	private boolean fileflag = false;
	private File cacheDirectory;

	public AdvExtractEpub(final String bookDirectoryPath,
			final Context context) {
		this.cacheDirectory = new File(bookDirectoryPath);
		if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {
			fileflag = true;
			if (Logger.isDebugLevel()) {
				Logger.debug(AdvExtractEpub.class,
						"*****All ready UnZiped******");
			}
		} else {
			cacheDirectory.mkdirs();
		}
	}

	private AdvNavMap parseAdavnceTOCNCX(final String filePath) {
		if (filePath != null) {
			// Any exception from the handler is caught and printed here, so parseBook never sees
			// it.
			try {
				new AdvanceNcxDbHandler(filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void parseBook(final String directoryPath, EPub ePub) {

		// Only the first root file's folder is used; e.g. directory /books/b1 and folder OEBPS
		// give /books/b1/OEBPS/ on a Unix-style file system.
		String rootFolderPath = new File(directoryPath).getAbsolutePath()
				+ File.separatorChar
				+ ePub.getRootFiles().get(0).getRootFolderPath()
				+ File.separatorChar;

		parseAdavnceTOCNCX(rootFolderPath + ePub.getContent().getManifest().getAdvanceTocNCXFileName());
	}
}
