package com.zendanor.ioffline.sdk.eservice.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's constants, read once from the class-path file ioffline.properties: the store's
 * "appId" and "apiKey", "ipefKey" (the key of a pre-entitlement file's encrypted values) and
 * "KsharedIv" (the IV used for book content).
 */
public class ReadProperties {

	private static ReadProperties instance;

	private final Properties resource = new Properties();

	private ReadProperties() {
		try (InputStream in = ReadProperties.class.getResourceAsStream("/ioffline.properties")) {
			resource.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("ioffline.properties can't be read", e);
		}
	}

	public static synchronized ReadProperties newInstance() {
		if (instance == null)
			instance = new ReadProperties();
		return instance;
	}

	public Properties getResource() {
		return resource;
	}
}
