/*
 * Wraps one shared Gson set to the server's date pattern, so Date fields parsed or written through
 * these methods use year-month-day and a 24-hour clock; a date text that does not match fails the
 * parse.
 */
package com.mellatra.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON with the server's date format.
 */
public class JsonUtils {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static String toJson(Object value) {
		return gson.toJson(value);
	}
}
