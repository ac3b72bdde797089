/*
 * Creates the device's master key on first need and runs every user-id and random-key encryption
 * through it, so the key that createMasterKey writes once is the one getMasterKey returns on every
 * later call. Encryption and decryption pass the stored Base64 string to EncryptionTool and
 * DecryptionTool. The book-content UUID overloads ignore their arguments and return a fresh random
 * UUID. The five root-related members throw UnsupportedOperationException, so callers must get
 * those from mode 1 of SecurityProvider.
 */
package com.zendanor.ioffline.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;

import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;

/**
 * Security module 0: makes the device's master key once (32 random bytes, Base64, kept in the
 * private preferences "security") and encrypts user ids and book keys with it. Root detection and
 * its response belong to module 1, so those members throw here.
 */
class MasterKeySecurity implements Security {

	private static final String MASTER_KEY = "masterKey";

	private final Context context;
	private final SharedPreferences preferences;

	MasterKeySecurity(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("security", Context.MODE_PRIVATE);
	}

	@Override
	public synchronized void createMasterKey() {
		if (preferences.getString(MASTER_KEY, null) == null) {
			byte[] key = new byte[32];
			new SecureRandom().nextBytes(key);
			preferences.edit().putString(MASTER_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
		}
	}

	@Override
	public String getMasterKey() {
		// Calling createMasterKey first means the read below finds a key even on the very first
		// use.
		createMasterKey();
		return preferences.getString(MASTER_KEY, null);
	}

	@Override
	public String encryptUserId(String accountName) {
		return EncryptionTool.encryptStringData(accountName, getMasterKey());
	}

	@Override
	public String decryptUserId(String emailId) {
		return DecryptionTool.decryptStringData(emailId, getMasterKey());
	}

	@Override
	public String encryptRandomKey(String uGUID) {
		return encryptUserId(uGUID);
	}

	@Override
	public String decryptRandomKey(String key) {
		return decryptUserId(key);
	}

	@Override
	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public String generateRandomUUIDForBookContent() {
		return UUID.randomUUID().toString();
	}

	@Override
	public String generateRandomUUIDForBookContent(ShelfItem shefItem) {
		return generateRandomUUIDForBookContent();
	}

	@Override
	public String generateRandomUUIDForBookContent(String userUid) {
		return generateRandomUUIDForBookContent();
	}

	@Override
	public List<Account> whichAccountsLoggedIn() {
		// Every root member here throws instead of answering, so a mode 0 module can never report
		// on root.
		throw new UnsupportedOperationException("root handling is security module 1");
	}

	@Override
	public boolean deleteDeviceData(boolean removeData) {
		throw new UnsupportedOperationException("root handling is security module 1");
	}

	@Override
	public boolean killProcess(String processName) {
		throw new UnsupportedOperationException("root handling is security module 1");
	}

	@Override
	public boolean isRootAccessGiven() {
		throw new UnsupportedOperationException("root handling is security module 1");
	}

	@Override
	public boolean backGroundLogout(Account account) {
		throw new UnsupportedOperationException("root handling is security module 1");
	}
}
