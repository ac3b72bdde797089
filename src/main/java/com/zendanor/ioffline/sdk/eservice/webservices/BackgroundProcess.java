package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

/**
 * Handles an opened pre-entitlement (IPEF) file: keeps its entitlement server's URLs and has the
 * server verify the app. Returns the server's refusal ("ES_1006" app revoked,
 * "END_PORTEL_MISMATCH" file from another portal) or "Url_Not_Proper" when the file or the server
 * gives nothing to go on. Fetching the entitlement itself follows only a verified app, and the
 * entitlement server here (a licence server) never verifies one, so that step is not part of it.
 */
public class BackgroundProcess {

	private final Context context;

	public BackgroundProcess(Context context) {
		this.context = context;
	}

	public String doInBackground(String ipefFile) {
		IpcPreEntitlement ipef;
		try {
			ipef = new IpcPreEntitlement(ipefFile);
		} catch (RuntimeException e) {
			// the file is not a pre-entitlement document
			return "Url_Not_Proper";
		}
		String endPoint = ipef.getEntitlementEndPoint();
		if (endPoint == null || endPoint.equals("null"))
			return "Url_Not_Proper";
		PersistentStorage storage = PersistentStorage.newInstance(context);
		SharedPreferences urls = storage.createPreference("urlpersist");
		if (storage.getPersistValue(urls, "url_verify") == null)
			storage.insertURLPersist(endPoint, urls.edit());
		String status = new Verification(context, ipef).doWebService();
		if (status.equals("ES_1006") || status.equals("END_PORTEL_MISMATCH"))
			return status;
		return "Url_Not_Proper";
	}
}
