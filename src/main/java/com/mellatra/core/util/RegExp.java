package com.mellatra.core.util;

public class RegExp {
	/** True for a string of decimal digits only. */
	public static boolean isNumeric(String text) {
		return text.matches("\\d+");
	}
}
