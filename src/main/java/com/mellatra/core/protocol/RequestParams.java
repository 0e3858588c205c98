package com.mellatra.core.protocol;

/**
 * Request parameters; a request may instead carry a whole body of the given content type.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
	private String httpEntity;
	private String contentType;

	public void setHttpEntity(String body) {
		this.httpEntity = body;
	}

	public String getHttpEntity() {
		return httpEntity;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}
}
