/*
 * Sends an app upgrade request as a JSON POST and reduces the reply to a status string.
 * doWebService first gets the endpoint from getUpgradeUrl, which reads it from the "urlpersist"
 * preferences and seeds it from the entitlement end point when it is absent. UpgradeWebService
 * then posts the body built by createRequest. The parsed reply stays in m_Receive_Response, so
 * readServerResponse returns data only after doWebService has run.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * web service for Application upgrade. Sends the current and the old Application Id
 * 
 */
public class Upgrade implements IWebService {

	private Context mContext;
	private IpcPreEntitlement mIpef;
	private JSONObject mReceivedJsonResponse;
	public final String m_URL_PERSISTENCE = "urlpersist";
	public final String m_UUID_PERSISTENCE = "uuid";

	private PersistentStorage m_urlpersist;
	private SharedPreferences mUrlUpgradePreferences;
	/**
	 * Last JSON reply parsed by UpgradeWebService; it stays null until a reply line has been read.
	 */
	private JSONObject m_Receive_Response = null;
	private GoogleVersionPreferences mGoogleVersionPreferences;

	public Upgrade(Context mContext, IpcPreEntitlement ipef) {
		mReceivedJsonResponse = null;
		this.mContext = mContext;
		this.mIpef = ipef;
		// The same storage helper serves both getUUID and getUpgradeUrl.
		m_urlpersist = PersistentStorage.newInstance(this.mContext);
		mGoogleVersionPreferences=GoogleVersionPreferences.getGoogleAppVersion(mContext);
	}

	/**
	 * Returns the reply's timestamp as a decimal string, or "ES_1006" when that is the error code,
	 * or "" when a step throws before output is assigned.
	 */
	private String UpgradeWebService(String url_upgrade) {
		String output = "";
		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url_upgrade);
			StringEntity se = new StringEntity(createRequest().toString());
			se.setContentType("application/json");
			httppost.setEntity(se);
			HttpResponse response = httpclient.execute(httppost);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));
			String line;
			// Each line is parsed as a whole JSON object and replaces the previous one, so only
			// the last line of the body is kept.
			while ((line = bufferedReader.readLine()) != null) {
				m_Receive_Response = new JSONObject(line);
			}
			output = m_Receive_Response.getString("errorCode");
			// Any errorCode other than "ES_1006" yields the timestamp, so errorCode "" with
			// timestamp 1700 returns "1700", while "ES_1006" is returned as it is. If getLong
			// fails, the JSONException is caught and output keeps the error code.
			output = ((!output.equals("ES_1006") || (output
					.equals("")))) ? Long.toString(m_Receive_Response
							.getLong("timestamp")) : output;
			httpclient.getConnectionManager().shutdown();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// The catch-all also takes the NullPointerException raised when m_Receive_Response is
			// null, and output then stays "".
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Puts apiKey at the top level, and appId, appIdOld and uuid under appDetails, so the request
	 * carries both the current and the stored old app id.
	 */
	private JSONObject createRequest() throws JSONException {
		sub_GroupRequest.put("appId",
				ipc_Constants.get("appId"));
		sub_GroupRequest.put("appIdOld",
				mGoogleVersionPreferences.getOldAppId());
		sub_GroupRequest.put("uuid", getUUID());
		req_Param.put("apiKey",
				ipc_Constants.get("apiKey"));
		req_Param.put("appDetails", sub_GroupRequest);
		return req_Param;
	}

	/**
	 * Reads the "UUID" key from the "uuid" preference file and returns null or whatever is stored,
	 * unchanged.
	 */
	private String getUUID() {
		String uuidValue = null;
		SharedPreferences prefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
		uuidValue = m_urlpersist.getPersistValue(prefName, "UUID");
		return uuidValue;
	}

	/**
	 * Prefers the persisted "url_upgrade" value. When it is missing, it passes the entitlement end
	 * point to insertURLPersist and reads the key again, so the result depends on what that call
	 * stored.
	 */
	private String getUpgradeUrl() {

		String mIpefUpgradeUrl = null;
		SharedPreferences prefName = m_urlpersist.createPreference(m_URL_PERSISTENCE);
		mIpefUpgradeUrl = m_urlpersist.getPersistValue(prefName,
				"url_upgrade");
		if (mIpefUpgradeUrl != null)
			return mIpefUpgradeUrl;
		else {
			mUrlUpgradePreferences = m_urlpersist
					.createPreference(m_URL_PERSISTENCE);
			m_urlpersist.insertURLPersist(mIpef.getEntitlementEndPoint(),
					mUrlUpgradePreferences.edit());
			return m_urlpersist.getPersistValue(mUrlUpgradePreferences,
					"url_upgrade");
		}
	}

	@Override
	public String doWebService() {
		return UpgradeWebService(getUpgradeUrl());
	}

	@Override
	public JSONObject readServerResponse() {
		return m_Receive_Response;
	}
}
