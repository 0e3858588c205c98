package com.mellatra.core.protocol;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.mellatra.core.activity.BasePluginActivity;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/**
 * Receives a request's outcome on the main thread: onStart, then onSuccess with the parsed reply
 * and onNext for each of its next links, or onFailure for a failed request or a reply that is no
 * JSON; onCancel when the request is cancelled.
 */
public abstract class ResponseHandler extends AsyncHttpResponseHandler {
	BasePluginActivity activity;
	RequestHandle request;

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String body = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
		Response response;
		try {
			response = new Response(body);
		} catch (RuntimeException e) {
			onFailure(statusCode, headers, responseBody, e);
			return;
		}
		onSuccess(response, body);
		for (Next next : response.getNext()) {
			onNext(next);
		}
	}

	public abstract void onSuccess(Response response, String responseBody);

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}

	public void onNext(Next next) {
	}

	@Override
	public void onFinish() {
		if (activity != null) {
			activity.hideLoading(request);
		}
	}
}
