package com.prilazo.common;

import java.io.File;

/**
 * Constants shared by every package.
 */
public class BaseDataDictionary {
	/** The mark stored for true in flag columns, and read as true by BooleanUtils. */
	public static String DB_TRUE_CHAR = "t";
	public static String DIRSEP = File.separator;
}
