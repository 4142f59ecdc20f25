package com.prilazo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns the press system's dates, held as "yyyy-MM-dd" text, into Dates.
 */
public class XDate {
	// null when the text is missing or not such a date
	public static Date getDate(String pressDate) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(pressDate);
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
}
