package com.prilazo.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the browser and operating system from a user agent string.
 */
public class HttpUtils {
	// Checked in order: Edge and Opera agents also name Chrome, and Chrome's also names Safari.
	private static String[][] BROWSERS = { { "Edg", "Edge" }, { "OPR", "Opera" }, { "Opera", "Opera" },
		{ "Firefox", "Firefox" }, { "Chrome", "Chrome" }, { "MSIE", "Internet Explorer" }, { "Version", "Safari" } };
	private static String[][] SYSTEMS = { { "Windows", "Windows" }, { "Android", "Android" }, { "iPhone", "iOS" },
		{ "iPad", "iOS" }, { "Mac OS X", "Mac OS X" }, { "Linux", "Linux" } };

	// For example "Firefox 115.0"; "" when the agent names no known browser.
	public static String getBrowserDetails(String userAgent) {
		for (int i = 0; i < BROWSERS.length; i++) {
			Matcher matcher = Pattern.compile(BROWSERS[i][0] + "[/ ]([0-9][0-9.]*)").matcher(StringUtils.nullString(userAgent));
			if (matcher.find()) {
				return BROWSERS[i][1] + " " + matcher.group(1);
			}
		}
		return "";
	}

	public static String getOperatingSystem(String userAgent) {
		for (int i = 0; i < SYSTEMS.length; i++) {
			if (StringUtils.nullString(userAgent).indexOf(SYSTEMS[i][0]) != -1) {
				return SYSTEMS[i][1];
			}
		}
		return "";
	}
}
