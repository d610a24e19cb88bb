/*
 * Null-or-empty check; a string of spaces is not empty here.
 */
package com.ralnetro.gcymobileclass.util;

public class StringUtil {

	public static boolean isEmptyOrNull(String str) {
		return str == null || str.length() == 0;
	}
}
