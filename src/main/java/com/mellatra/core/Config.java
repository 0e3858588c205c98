package com.mellatra.core;

/**
 * Addresses of the legal-aid web server; it is the same server as the launcher's entries.
 */
public class Config {
	private static final String API_URL = "http://203.0.113.20:8080/legalaid/";

	public static String getApiUrl() {
		return API_URL;
	}

	/**
	 * The address of a named api. It already carries a query string, so callers append
	 * "&name=value".
	 */
	public static String getApi(String name) {
		return API_URL + name + "?client=android";
	}

	/** Avatar address template; "{userid}" is replaced with the user's id. */
	public static String getAvatarUri() {
		return API_URL + "avatar/{userid}";
	}
}
