package com.zendanor.client.platform.api.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * GETs a store URL with the request's time token as its "token" parameter (the token comes
 * URL-escaped) and returns the answer's body. Extra headers may be given.
 */
public class GetRequest {

	private final String url;
	private final String token;
	private final Map<String, String> headers;

	public GetRequest(String url, String token, Map<String, String> headers) {
		this.url = url;
		this.token = token;
		this.headers = headers;
	}

	public ByteArrayOutputStream execute() throws PlatformException {
		String target = token == null ? url : url + (url.contains("?") ? "&" : "?") + "token=" + token;
		try {
			return PostRequest.read(PostRequest.open(target, "GET", headers));
		} catch (IOException e) {
			throw new PlatformException(url + ": " + e.getMessage(), e);
		}
	}
}
