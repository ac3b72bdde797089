/*
 * Sends a JSON body by POST and returns the whole answer. open builds the connection: method, both
 * timeouts and any extra headers. execute then sets the JSON content type and a fixed length,
 * writes the bytes, and hands the connection to read. read checks the status, copies the body and
 * always disconnects. GetRequest reuses open and read, so both kinds of request share the timeout
 * and the error rule.
 */
package com.zendanor.client.platform.api.task;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POSTs a JSON object to the store and returns the answer's body. Extra headers may be given.
 */
public class PostRequest {

	/**
	 * Milliseconds; open uses it as both the connect and the read timeout, so a silent server
	 * fails after about 30 seconds at each step.
	 */
	private static final int TIMEOUT = 30000;

	private final String url;
	private final JSONObject body;
	private final Map<String, String> headers;

	public PostRequest(String url, JSONObject body, Map<String, String> headers) {
		this.url = url;
		this.body = body;
		this.headers = headers;
	}

	public ByteArrayOutputStream execute() throws PlatformException {
		try {
			HttpURLConnection connection = open(url, "POST", headers);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// A null body is sent as the empty object "{}". The bytes are encoded as UTF-8 before
			// they are counted.
			byte[] bytes = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
			// The length must be the byte count, not the character count: "é" is one char but two
			// UTF-8 bytes.
			connection.setFixedLengthStreamingMode(bytes.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(bytes);
			}
			return read(connection);
		} catch (IOException e) {
			// Prefixing the URL lets the exception tell which store call failed.
			throw new PlatformException(url + ": " + e.getMessage(), e);
		}
	}

	static HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		// A null map adds no headers.
		if (headers != null)
			for (Map.Entry<String, String> header : headers.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
		return connection;
	}

	/** The whole answer; an HTTP error status fails. */
	static ByteArrayOutputStream read(HttpURLConnection connection) throws IOException {
		try {
			int code = connection.getResponseCode();
			// Any status of 400 or above ends the call with an IOException such as "HTTP 404",
			// which execute turns into a PlatformException; 2xx and 3xx bodies are read.
			if (code >= 400)
				throw new IOException("HTTP " + code);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				IOUtils.copy(in, result);
			}
			return result;
		} finally {
			// Runs on success, on the error status and on a failed read alike.
			connection.disconnect();
		}
	}
}
