/*
 * Null-tolerant emptiness checks, and parsing of a typed whole number where -1 means nothing
 * usable.
 */
package net.dorveria.netprotecter.taskmrg.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 输入框里的整数（MB 或天数），空或不是数字时返回 -1。
	 */
	public static long parseInputMB(String input) {
		if (isEmpty(input)) {
			return -1;
		}
		try {
			// Surrounding spaces are trimmed, so " 30 " gives 30, while "1.5" gives -1.
			return Long.parseLong(input.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
