/*
 * Parses integers, falling back to a given default rather than throwing.
 */
package com.prilazo.utils;

public class NumberUtils {
	public static int parseInt(String value, int defaultValue) {
		try {
			// Spaces are trimmed, so " 42 " gives 42. Null, non-numeric or out-of-range text gives
			// the default.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int parseInt(Object value, int defaultValue) {
		return parseInt(value == null ? null : value.toString(), defaultValue);
	}

	// Values that are not numbers become -1; null gives an empty array.
	public static int[] parseIntArray(String[] values) {
		int[] numbers = new int[values == null ? 0 : values.length];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = parseInt(values[i], -1);
		}
		return numbers;
	}
}
