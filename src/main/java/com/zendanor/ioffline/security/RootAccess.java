/*
 * Security implementation where only data deletion, process killing and logout do work. Process
 * killing is delegated to CheckRootAccess. The other methods return null or false, or do nothing.
 */
package com.zendanor.ioffline.security;

import android.content.Context;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.Account;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RootAccess implements Security {
	
	Context context;

	public RootAccess(Context context) {
		Logger.debug(RootAccess.class, "RootAccess:: implementation called");
		this.context = context;
	}

	@Override
	public List<Account> whichAccountsLoggedIn() {
		return null;
	}

	@Override
	public boolean deleteDeviceData(boolean removeData) {
		boolean result = false;
		String sdcardPath = Utility.getDefaultDownloadPath();
		File file = new File(sdcardPath);
		// A missing download directory makes this return false without running anything.
		if (file.exists()) {
			// path passed as a single argument so spaces in it stay intact
			String[] deleteCmd = { "rm", "-r", sdcardPath };
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(deleteCmd);
				result = true;
			} catch (IOException e) {

			}
		}

		return result;
	}

	@Override
	public boolean killProcess(String processName) {
		return CheckRootAccess.killProcess(processName);
	}

	@Override
	public boolean isRootAccessGiven() {
		// Always false, so SecurityService takes its non-root branch with this module.
		return false;
	}

	@Override
	public void createMasterKey() {
	}

	@Override
	public String encryptUserId(String accountName) {
		return null;
	}

	@Override
	public String decryptUserId(String emailId) {
		return null;
	}

	@Override
	public String encryptRandomKey(String uGUID) {
		return null;
	}

	@Override
	public String decryptRandomKey(String key) {
		return null;
	}

	@Override
	public String getAndroidId() {
		return null;
	}

	@Override
	public String getMasterKey() {
		return null;
	}

	@Override
	public boolean backGroundLogout(Account account) {
		// Logs out the bookstore client singleton whatever account is passed, and reports true
		// even when BookstoreException is thrown.
		try {
			BookstoreClient bookstoreClient = (BookstoreClient) BookstoreClient.getInstance(context);
			bookstoreClient.logout();
		} catch (BookstoreException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public String generateRandomUUIDForBookContent() {
		return null;
	}

	@Override
	public String generateRandomUUIDForBookContent(ShelfItem shefItem) {
		
		return null;
	}

	@Override
	public String generateRandomUUIDForBookContent(String userUid) {
		return null;
	}
}
