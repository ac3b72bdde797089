package com.zendanor.ioffline.security;

import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.List;

/**
 * A security module from SecurityProvider: root detection and its response, and the device's
 * master key with the encryption built on it.
 */
public interface Security {

	List<Account> whichAccountsLoggedIn();

	boolean deleteDeviceData(boolean removeData);

	boolean killProcess(String processName);

	boolean isRootAccessGiven();

	void createMasterKey();

	String encryptUserId(String accountName);

	String decryptUserId(String emailId);

	String encryptRandomKey(String uGUID);

	String decryptRandomKey(String key);

	String getAndroidId();

	String getMasterKey();

	boolean backGroundLogout(Account account);

	String generateRandomUUIDForBookContent();

	String generateRandomUUIDForBookContent(ShelfItem shefItem);

	String generateRandomUUIDForBookContent(String userUid);
}
