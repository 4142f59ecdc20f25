package com.prilazo.databean;

import java.sql.Connection;

/**
 * A row of a table, as handed to the postSelect and postInsert hooks.
 */
public interface DataBean {
	// the connection set on the bean, or null
	public Connection getDatabaseConnection();
}
