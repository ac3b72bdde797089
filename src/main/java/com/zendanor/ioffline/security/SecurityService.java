/*
 * Background intent handler that asks security module type 1 whether root access is given. If so,
 * it reads the logged-in accounts, deletes device data, logs each account out, then kills the
 * app's own package. If that kill reports false, it kills its own pid.
 */
package com.zendanor.ioffline.security;

import android.app.IntentService;
import android.content.Intent;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.model.Account;

import java.util.List;

public class SecurityService extends IntentService  {

	private Security mSecurity;

	public SecurityService() {
		super("SecurityService");
	}

	public SecurityService(String name) {
		super("SecurityService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mSecurity = SecurityProvider.getSecurityModule(getApplicationContext(), 1);
		boolean isRootAccessGiven = mSecurity.isRootAccessGiven();
		if(isRootAccessGiven) {
			// Accounts are read before deletion so logout still has the list.
			List<Account> accountList=mSecurity.whichAccountsLoggedIn();
			mSecurity.deleteDeviceData(isRootAccessGiven);
			doBackgroundLogout(accountList);
			boolean killPackage=mSecurity.killProcess(getApplicationContext().getPackageName());
			if(!killPackage) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			Logger.debug(SecurityService.class, "result is false on handleIntent");
		}
		Logger.debug(SecurityService.class, "Called on handleIntent");
	}
	
	private void doBackgroundLogout(List<Account> accounts) {
		// A null list means no logout calls.
		for (int i = 0; accounts != null && i < accounts.size(); i++) {
			mSecurity.backGroundLogout(accounts.get(i));
		}
	}
}
