package com.mellatra.core.protocol;

/**
 * A follow-up link of a reply, named by ref, that the client may load next.
 */
public class Next {
	private String ref;
	private String uri;

	public String getRef() {
		return ref;
	}

	public String getUri() {
		return uri;
	}
}
