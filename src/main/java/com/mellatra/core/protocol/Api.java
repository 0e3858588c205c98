package com.mellatra.core.protocol;

/**
 * A link the server hands out: an address and the HTTP method to call it with.
 */
public class Api {
	private String method;
	private String uri;

	public Api(String method, String uri) {
		this.method = method;
		this.uri = uri;
	}

	public String getMethod() {
		return method;
	}

	public String getUri() {
		return uri;
	}
}
