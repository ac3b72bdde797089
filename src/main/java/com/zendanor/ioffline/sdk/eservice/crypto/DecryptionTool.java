package com.zendanor.ioffline.sdk.eservice.crypto;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the values of pre-entitlement (IPEF) and entitlement (IEF) documents and other short
 * strings. An encrypted value is Base64 of AES/CBC over the UTF-8 text; the AES key is the first
 * 16 bytes of SHA-256 of a secret and the IV the next 16. The secret is an IEF's transactiontime,
 * the "ipefKey" constant for an IPEF, or the key passed in. Padded values use PKCS5 padding;
 * unpadded ones are whole blocks whose trailing zero bytes are dropped. A value that can't be
 * decrypted gives null. Book pages are another format (see decryptEpubBookPageWithRandomKeyAndSharedIV).
 */
public class DecryptionTool {

	static Cipher cipher(int mode, String secret, boolean padded) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(padded ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
		return cipher;
	}

	private static String decrypt(String secret, String value, boolean padded) {
		if (secret == null || value == null)
			return null;
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE, secret, padded).doFinal(Base64.decode(value, Base64.DEFAULT));
			int length = plain.length;
			while (!padded && length > 0 && plain[length - 1] == 0)
				length--;
			return new String(plain, 0, length, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	public static String DecryptIefNodeValues(String transactiontime, String value) {
		return decrypt(transactiontime, value, true);
	}

	public static String DecryptWithOutPaddingIefNodeValues(String transactiontime, String value) {
		return decrypt(transactiontime, value, false);
	}

	/** IEF values that are only Base64-encoded. */
	public static String DecodeIefNodeValues(String value) {
		if (value == null)
			return null;
		try {
			return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String DecryptIpefNodeValues(String value) {
		return decrypt((String) ReadProperties.newInstance().getResource().get("ipefKey"), value, true);
	}

	public static String decryptStringData(String data, String key) {
		return decrypt(key, data, true);
	}

	/** A retail book's protection (the password of its zip or PDF), encrypted with the "retailKey" constant. */
	public static String decryptRetailUserString(String value) {
		return decrypt((String) ReadProperties.newInstance().getResource().get("retailKey"), value, true);
	}

	/**
	 * The cipher of the book pages encrypted at extraction: AES/CBC/PKCS5Padding over the page's
	 * bytes, the key being the first 16 bytes of the book's random key (its UTF-8 text, as kept by
	 * GoogleVersionPreferences.setUniqueBookIdentifier, encrypted by the security module) and the
	 * IV the "KsharedIv" constant.
	 */
	static Cipher pageCipher(int mode, String key) throws GeneralSecurityException {
		byte[] iv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/** An encrypted page (a path or a file: URL) as UTF-8 text; null if it can't be read or decrypted. */
	public static String decryptEpubBookPageWithRandomKeyAndSharedIV(String page, Context context, String key) {
		if (page == null || key == null)
			return null;
		try {
			File file = new File(page.startsWith("file:") ? Uri.parse(page).getPath() : page);
			return new String(pageCipher(Cipher.DECRYPT_MODE, key).doFinal(FileUtils.readFileToByteArray(file)), StandardCharsets.UTF_8);
		} catch (IOException | GeneralSecurityException e) {
			return null;
		}
	}
}
