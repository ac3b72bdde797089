package com.zendanor.client.platform.api.task;

import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;

/**
 * Encrypts request tokens: AES-128 in the ioffline format (see DecryptionTool), Base64.
 */
public class AES256Key {

	public static String encryptwith128(String plain, String key) throws PlatformException {
		String encrypted = EncryptionTool.encryptStringData(plain, key);
		if (encrypted == null)
			throw new PlatformException("The token can't be encrypted", null);
		return encrypted;
	}
}
