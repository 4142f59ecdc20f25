package com.prilazo.utils;

public class BooleanUtils {
	private static String[] TRUE_MARKS = { "t", "true", "y", "yes", "on", "1" };
	private static String[] FALSE_MARKS = { "f", "false", "n", "no", "off", "0" };

	// true for a true mark such as 't' or "true"; false for anything else, null included
	public static boolean parseBoolean(String value) {
		return isOneOf(value, TRUE_MARKS);
	}

	public static boolean parseBoolean(Object value) {
		return parseBoolean(value == null ? null : value.toString());
	}

	// true only for an explicit false mark, so an absent value is not false
	public static boolean isFalse(String value) {
		return isOneOf(value, FALSE_MARKS);
	}

	private static boolean isOneOf(String value, String[] marks) {
		for (int i = 0; value != null && i < marks.length; i++) {
			if (marks[i].equalsIgnoreCase(value.trim())) return true;
		}
		return false;
	}
}
