package com.norvirel.app.base.utils;

import java.util.regex.Pattern;

/**
 * Checks of text the user types.
 */
public class RegularUtils {

	/** A mobile number: 11 digits starting with 1. */
	public static boolean checkPhone(String phone) {
		// The whole string must match: "12345678901" passes, "2345678901" fails.
		return phone != null && Pattern.matches("1\\d{10}", phone);
	}

	/** Only Chinese characters, letters and digits. */
	public static boolean commonFormat(String str) {
		return str != null && Pattern.matches("[\\u4e00-\\u9fa5a-zA-Z0-9]+", str);
	}

	/** Whether the number text begins with a dot, like ".5". */
	public static boolean isFirstDot(String str) {
		return str != null && str.startsWith(".");
	}
}
