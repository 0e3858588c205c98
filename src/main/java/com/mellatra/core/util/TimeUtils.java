package com.mellatra.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	/** Formats a date with the pattern; no date gives an empty text. */
	public static String toString(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
