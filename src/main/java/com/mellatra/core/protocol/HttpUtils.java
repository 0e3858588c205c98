/*
 * Wraps one AsyncHttpClient for each activity. get and post start the request, then send binds the
 * handler to the activity and the request and may open the loading dialog tied to that request.
 * ResponseHandler.onFinish uses that binding to close the dialog only if it still belongs to this
 * request.
 */
package com.mellatra.core.protocol;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.mellatra.core.activity.BasePluginActivity;

import org.apache.http.entity.ByteArrayEntity;

import java.nio.charset.StandardCharsets;

/**
 * Sends an activity's requests. It honours the standard http.proxyHost and http.proxyPort
 * properties. With showLoading the activity shows loadingText (or a default) until the reply, and
 * cancelling that dialog cancels the request.
 */
public class HttpUtils {
	private final BasePluginActivity activity;
	private final AsyncHttpClient client = new AsyncHttpClient();

	public HttpUtils(BasePluginActivity activity) {
		this.activity = activity;
		String proxyHost = System.getProperty("http.proxyHost");
		if (!TextUtils.isEmpty(proxyHost)) {
			// The port defaults to 80 when only a host is set; a port that is not a number makes
			// parseInt throw here.
			client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}

	public void get(String loadingText, String url, RequestParams data, boolean showLoading,
			ResponseHandler handler) {
		send(loadingText, showLoading, handler, client.get(activity, url, data, handler));
	}

	public void post(String loadingText, String url, RequestParams data, boolean showLoading,
			ResponseHandler handler) {
		RequestHandle request;
		// A body set through setHttpEntity is sent as UTF-8 bytes with its own content type in
		// place of the form parameters.
		if (data != null && data.getHttpEntity() != null) {
			request = client.post(activity, url,
					new ByteArrayEntity(data.getHttpEntity().getBytes(StandardCharsets.UTF_8)),
					data.getContentType(), handler);
		} else {
			request = client.post(activity, url, data, handler);
		}
		send(loadingText, showLoading, handler, request);
	}

	private void send(String loadingText, boolean showLoading, ResponseHandler handler,
			RequestHandle request) {
		handler.activity = activity;
		handler.request = request;
		if (showLoading) {
			activity.showLoading(loadingText, request);
		}
	}
}
