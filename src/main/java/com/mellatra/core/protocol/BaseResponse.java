package com.mellatra.core.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A server reply: {"code", "message", "result", "page", "pagecount", "api": {name: {"method",
 * "uri"}}, "custom": {name: text}, "next": [{"ref", "uri"}]}. T is the type of result, E the type
 * of its items.
 */
public class BaseResponse<T, E> {
	private int code;
	private String message;
	private T result;
	private int page;
	private int pagecount;
	private Map<String, Api> api;
	private Map<String, String> custom;
	private List<Next> next;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getResult() {
		return result;
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pagecount;
	}

	/** The named link, or null when the reply has none. */
	public Api getApi(String name) {
		return api == null ? null : api.get(name);
	}

	public String getApiUri(String name) {
		Api link = getApi(name);
		return link == null ? null : link.getUri();
	}

	public String getCustom(String name, String defaultValue) {
		String value = custom == null ? null : custom.get(name);
		return value == null ? defaultValue : value;
	}

	public List<Next> getNext() {
		return next == null ? new ArrayList<Next>() : next;
	}
}
