package com.prilazo.utils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Connections come from the container's JNDI pools, java:comp/env/jdbc/<pool>.
 */
public class DatabaseUtils {
	public static Connection getDatabaseConnection() throws NamingException, SQLException {
		return getDatabaseConnection(PropertyFile.getDataDictionary().getString("database.pool.default"));
	}

	public static Connection getDatabaseConnection(String poolName) throws NamingException, SQLException {
		DataSource dataSource = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/" + poolName);
		return dataSource.getConnection();
	}

	/**
	 * Makes a value safe inside SQL text: backslashes and single quotes are doubled, and quote wraps
	 * it in single quotes. With nullAsNull a null value gives NULL, else it counts as empty.
	 */
	public static String dbSafe(String value, boolean quote, boolean nullAsNull) {
		if (value == null && nullAsNull) {
			return "NULL";
		}
		String safe = StringUtils.nullString(value).replace("\\", "\\\\").replace("'", "''");
		return quote ? "'" + safe + "'" : safe;
	}
}
