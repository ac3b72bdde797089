package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.util.Log;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the protected files of institution and content-provider books.
 */
public class BookExtractionUtil {

	/**
	 * Decrypts the downloaded PDF in place: AES/CBC/PKCS5Padding, the key being the bytes of the
	 * key text (16, 24 or 32) and the IV those of the IV text (16). A file that can't be decrypted
	 * is left as it is.
	 */
	public static void decryptPDFBook(String pdfPath, String key, String iv, ShelfItem item, Context context) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
			File file = new File(pdfPath);
			FileUtils.writeByteArrayToFile(file, cipher.doFinal(FileUtils.readFileToByteArray(file)));
		} catch (Exception e) {
			Log.e("BookExtractionUtil", "PDF of book " + item.getId() + " not decrypted: " + e);
		}
	}
}
