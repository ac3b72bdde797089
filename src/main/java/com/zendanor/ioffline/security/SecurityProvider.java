package com.zendanor.ioffline.security;

import android.content.Context;

/**
 * Hands out the security modules: mode 0 is the master-key module (MasterKeySecurity), mode 1
 * the root check and its response (RootAccess).
 */
public class SecurityProvider {

	public static Security getSecurityModule(Context context, int mode) {
		switch (mode) {
			case 0:
				return new MasterKeySecurity(context);
			case 1:
				return new RootAccess(context);
			default:
				throw new IllegalArgumentException("No security module " + mode);
		}
	}
}
