/*
 * Sends a device verification request as a JSON POST and reduces the reply to a status string.
 * doWebService reads "url_verify" from the "urlpersist" preferences and passes it to
 * VerificationWebService. When this object holds an IpcPreEntitlement that has an end point,
 * VerificationWebService first checks the URL against that end point, then posts the body from
 * createRequest. The parsed reply stays in m_Receive_Response for readServerResponse and
 * getVerificationTimeStamp, so both read data only after doWebService has run.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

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

public class Verification implements IWebService {

	private Context m_context;
	public final String m_URL_PERSISTENCE = "urlpersist";
	public final String m_UUID_PERSISTENCE = "uuid";
	private JSONObject m_Receive_Response = null;
	private PersistentStorage m_urlpersist;
	private IpcPreEntitlement m_ipef = null;
	private GoogleVersionPreferences mGooglePreferences;

	/**
	 * This constructor sets no ipef, so the end point check in VerificationWebService is skipped.
	 */
	public Verification(Context context) {
		m_context = context;
		m_urlpersist = PersistentStorage.newInstance(m_context);
		mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(m_context);
	}

	public Verification(Context context, IpcPreEntitlement ipef) {
		m_context = context;
		m_ipef = ipef;
		m_urlpersist = PersistentStorage.newInstance(this.m_context);
		mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(m_context);
	}

	/**
	 * Returns "END_PORTEL_MISMATCH" without sending anything when the end point check fails.
	 * Otherwise it returns the timestamp string, "ES_1006", or "" when an exception occurs early.
	 */
	private String VerificationWebService(String url_verification) {
		String output = "";
		String persistedURL;
		if (m_ipef != null) {
			if (m_ipef.getEntitlementEndPoint() != null) {
				// The expected URL is the end point followed by "/api/1.0/device/verify", then
				// trimmed, and url_verification must equal it exactly. This check sits outside the
				// try, so url_verification must be non-null here.
				persistedURL = m_ipef.getEntitlementEndPoint().concat(
						"/api/1.0/device/verify").trim();
				Log.e("URL SAVED", persistedURL);
				Log.e("URL IPEF", url_verification);
				if (!url_verification.equals(persistedURL))
					return "END_PORTEL_MISMATCH";
			}
		}
		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url_verification);
			StringEntity se = new StringEntity(createRequest().toString());
			se.setContentType("application/json");
			httppost.setEntity(se);
			HttpResponse response = httpclient.execute(httppost);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));
			String line;
			// Each line is logged and parsed, and the last one overwrites earlier ones as the kept
			// reply.
			while ((line = bufferedReader.readLine()) != null) {
				Log.e("output", "output=" + line);
				m_Receive_Response = new JSONObject(line);
			}
			output = m_Receive_Response.getString("errorCode");
			// Every errorCode except "ES_1006" is replaced by the timestamp, so errorCode "" with
			// timestamp 42 gives "42". If getLong fails, the error code stays in output.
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
			e.printStackTrace();
		}
		return output;
	}

	private JSONObject createRequest() throws JSONException {
		// With current version 3, Google version 5, old id "A" and appId "B", the request's appId
		// is "A". With current version 5, or with equal ids, it is "B".
		String appId = (String) ipc_Constants.get("appId");
		// The old app id is sent while the installed version is behind the store version and the ids differ
		boolean isOldAppIDExist = (mGooglePreferences.getCurrentAppVersion() < mGooglePreferences
				.getGoogleAppVersion()) ? !mGooglePreferences.getOldAppId()
				.equals(appId) : false;
		sub_GroupRequest.put("uuid", getUUID());
		sub_GroupRequest.put("appId",
				isOldAppIDExist ? mGooglePreferences.getOldAppId()
						: (String) ipc_Constants.get("appId"));
		req_Param.put("apiKey",
				ipc_Constants.get("apiKey"));
		req_Param.put("appDetails", sub_GroupRequest);
		return req_Param;
	}

	private String getUUID() {
		String uuidValue = null;
		SharedPreferences prefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
		uuidValue = m_urlpersist.getPersistValue(prefName, "UUID");
		return uuidValue;
	}

	/**
	 * This lookup never seeds a missing value, so it returns null when "url_verify" was never
	 * stored.
	 */
	private String getVerificationURL() {

		String mIpefVerificationUrl = null;
		SharedPreferences prefName = m_urlpersist.createPreference(m_URL_PERSISTENCE);
		mIpefVerificationUrl = m_urlpersist.getPersistValue(prefName,
				"url_verify");
		return mIpefVerificationUrl;
	}

	@Override
	public String doWebService() {
		return VerificationWebService(getVerificationURL());
	}

	@Override
	public JSONObject readServerResponse() {
		return m_Receive_Response;
	}

	/**
	 * Reads "timestamp" from the last parsed reply. It throws NullPointerException if no reply has
	 * been parsed yet and JSONException if the key is absent.
	 */
	public String getVerificationTimeStamp() throws JSONException {
		return m_Receive_Response.getString("timestamp");
	}

}
