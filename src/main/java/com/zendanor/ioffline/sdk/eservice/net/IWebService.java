package com.zendanor.ioffline.sdk.eservice.net;

import org.json.JSONObject;

import java.util.Properties;

/**
 * A call to the entitlement server. Implementations fill the shared request objects, post them
 * and reduce the reply to a status string.
 */
public interface IWebService {

	/** The SDK constants, among them "apiKey" and "appId". */
	Properties ipc_Constants = ReadProperties.newInstance().getResource();

	JSONObject sub_GroupRequest = new JSONObject();

	JSONObject req_Param = new JSONObject();

	String doWebService();

	JSONObject readServerResponse();
}
