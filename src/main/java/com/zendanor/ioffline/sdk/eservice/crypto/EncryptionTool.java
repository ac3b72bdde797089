package com.zendanor.ioffline.sdk.eservice.crypto;

import android.util.Base64;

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
}
