package com.mellatra.core.util;

/**
 * Status and permission bits.
 */
public class Power {
	/** True when every bit of right is set in value. */
	public static boolean ValidateRight(int value, int right) {
		return (value & right) == right;
	}
}
