package com.mellatra.core.util;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Reads intent extras whatever type they were put as.
 */
public class IntentUtils {
	/** Any extra as text, such as an Integer or Long extra; null when absent. */
	public static String getString(Intent intent, String name) {
		Object value = intent.getExtras() == null ? null : intent.getExtras().get(name);
		return value == null ? null : String.valueOf(value);
	}

	/** A number extra, or one put as text; 0 when absent. */
	public static long getLong(Intent intent, String name) {
		String value = getString(intent, name);
		return TextUtils.isEmpty(value) ? 0L : Long.parseLong(value);
	}

	public static boolean getBoolean(Intent intent, String name, boolean defaultValue) {
		String value = getString(intent, name);
		return TextUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
	}
}
