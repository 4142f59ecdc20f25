package com.prilazo.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that match a regular expression in full; an empty pattern accepts all.
 */
public class ListFilter implements FilenameFilter {
	private String pattern;

	public ListFilter(String pattern) {
		this.pattern = StringUtils.nullString(pattern);
	}

	public boolean accept(File directory, String name) {
		return pattern.equals("") || name.matches(pattern);
	}
}
