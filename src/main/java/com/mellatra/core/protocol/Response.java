/*
 * Parses a server reply once, in the constructor, into a BaseResponse whose result stays untyped
 * JSON, keeps the raw text, and hands out the reply's fields by delegation. A reply that parses to
 * null throws JsonParseException, which ResponseHandler turns into onFailure.
 */
package com.mellatra.core.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mellatra.core.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A server reply (see BaseResponse) whose result is handed on as JSON text.
 */
public class Response {
	private static final Type TYPE = new TypeToken<BaseResponse<JsonElement, JsonElement>>() {
	}.getType();
	private final String rawJson;
	private final BaseResponse<JsonElement, JsonElement> reply;

	public Response(String json) {
		rawJson = json;
		reply = JsonUtils.fromJson(json, TYPE);
		if (reply == null) {
			throw new JsonParseException("empty reply");
		}
	}

	public String getRawJson() {
		return rawJson;
	}

	public int getCode() {
		return reply.getCode();
	}

	public String getMessage() {
		return reply.getMessage();
	}

	/** The result as JSON text, a text result as it is; null when there is none. */
	public String getResult() {
		JsonElement result = reply.getResult();
		if (result == null || result.isJsonNull()) {
			return null;
		}
		// A JSON string comes back without its quotes, so a text result reads as it is, while an
		// object or array comes back as JSON text for a second parse; for example [{"id":1}] stays
		// that text.
		return result.isJsonPrimitive() ? result.getAsString() : result.toString();
	}

	public int getPage() {
		return reply.getPage();
	}

	public int getPageCount() {
		return reply.getPageCount();
	}

	public Api getApi(String name) {
		return reply.getApi(name);
	}

	public String getApiUri(String name) {
		return reply.getApiUri(name);
	}

	public String getCustom(String name, String defaultValue) {
		return reply.getCustom(name, defaultValue);
	}

	public String getCustom(String name) {
		return reply.getCustom(name, null);
	}

	public List<Next> getNext() {
		return reply.getNext();
	}
}
