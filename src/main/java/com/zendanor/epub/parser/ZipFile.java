package com.zendanor.epub.parser;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * zip4j 1.3.3's ZipFile as ExtractEpub opens a protected book: with the cipher of the book's
 * random key, through which each page (.html, .htm, .xhtml, but not "QnA" ones) is run as it is
 * extracted, so that pages land encrypted and the book's other files as they are. Without a
 * cipher nothing is encrypted. A file already extracted is kept unless overwrite is asked for.
 */
public class ZipFile extends net.lingala.zip4j.core.ZipFile {

	private final Cipher cipher;

	public ZipFile(File zip, Cipher cipher) throws ZipException {
		super(zip);
		this.cipher = cipher;
	}

	public void extractAll(String destination, boolean overwrite) throws ZipException, IOException, GeneralSecurityException {
		for (Object header : getFileHeaders()) {
			FileHeader entry = (FileHeader) header;
			String name = entry.getFileName();
			File file = new File(destination, name);
			if (!overwrite && file.exists())
				continue;
			extractFile(entry, destination);
			if (cipher != null && !entry.isDirectory() && name.matches("(?i).*\\.(html|htm|xhtml)") && !name.contains("QnA"))
				FileUtils.writeByteArrayToFile(file, cipher.doFinal(FileUtils.readFileToByteArray(file)));
		}
	}
}
