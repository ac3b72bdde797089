package com.zendanor.ioffline.sdk.eservice.crypto;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * The counterpart of DecryptionTool (see there for the format).
 */
public class EncryptionTool {

	/** Encrypts data with the key as secret (padded); null if it can't. */
	public static String encryptStringData(String data, String key) {
		if (data == null || key == null)
			return null;
		try {
			byte[] encrypted = DecryptionTool.cipher(Cipher.ENCRYPT_MODE, key, true).doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/** Encrypts a book page in place with the book's random key (see DecryptionTool.pageCipher). */
	public static void encryptEpubBookPageWithRandomKeyAndSharedIV(File page, Context context, String key) {
		try {
			FileUtils.writeByteArrayToFile(page, DecryptionTool.pageCipher(Cipher.ENCRYPT_MODE, key).doFinal(FileUtils.readFileToByteArray(page)));
		} catch (IOException | GeneralSecurityException e) {
			Log.e("EncryptionTool", page + " not encrypted: " + e);
		}
	}
}
