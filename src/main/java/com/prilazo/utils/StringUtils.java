package com.prilazo.utils;

/**
 * String helpers. split and replace take regular expressions, and replace's replacement may refer
 * to groups ("$1").
 */
public class StringUtils {
	public static String nullString(String value) {
		return (value == null) ? "" : value;
	}

	public static String nullReplace(String value, String replacement) {
		return (value == null) ? replacement : value;
	}

	// null text gives an empty array
	public static String[] split(String text, String regex) {
		return (text == null) ? new String[0] : text.split(regex);
	}

	// null text stays null; a null pattern leaves the text as it is
	public static String replace(String text, String regex, String replacement) {
		if (text == null || regex == null) {
			return text;
		}
		return text.replaceAll(regex, nullString(replacement));
	}

	public static String join(String[] values, String separator) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			buffer.append(i > 0 ? separator : "").append(values[i]);
		}
		return buffer.toString();
	}

	// "first name" gives "First Name"
	public static String titleCase(String text) {
		StringBuffer buffer = new StringBuffer();
		boolean startOfWord = true;
		for (int i = 0; i < nullString(text).length(); i++) {
			char c = text.charAt(i);
			buffer.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
			startOfWord = Character.isWhitespace(c);
		}
		return buffer.toString();
	}
}
