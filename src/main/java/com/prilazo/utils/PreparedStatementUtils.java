/*
 * Binds values for BasicDataBean. The String and Date setters turn null into SQL NULL, while int
 * and double are bound as given and can never be NULL.
 */
package com.prilazo.utils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Setters that store a null String or Date as SQL NULL.
 */
public class PreparedStatementUtils {
	public static void setInt(PreparedStatement statement, int index, int value) throws SQLException {
		statement.setInt(index, value);
	}

	public static void setDouble(PreparedStatement statement, int index, double value) throws SQLException {
		statement.setDouble(index, value);
	}

	public static void setString(PreparedStatement statement, int index, String value) throws SQLException {
		if (value == null) {
			statement.setNull(index, Types.VARCHAR);
		} else {
			statement.setString(index, value);
		}
	}

	public static void setTimestamp(PreparedStatement statement, int index, Date value) throws SQLException {
		if (value == null) {
			statement.setNull(index, Types.TIMESTAMP);
		} else {
			// The Timestamp keeps the Date's milliseconds.
			statement.setTimestamp(index, new Timestamp(value.getTime()));
		}
	}
}
