/*
 * Reads, writes and deletes single rows of tableName by reflection over the subclass's public
 * fields, and lists matching rows as new beans of the same class. Each operation uses the bean's
 * own connection when one is set and leaves it open; otherwise it takes a pooled one from
 * DatabaseUtils and closes it before returning. primaryKeyFieldNames binds the WHERE clause, and
 * the first key's emptiness makes setRow insert or update. Column values pass through convert when
 * read and setValue when written. The postSelect and postInsert hooks run only after the statement
 * is closed.
 */
package com.prilazo.databean;

import com.prilazo.common.BaseDataDictionary;
import com.prilazo.utils.BooleanUtils;
import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.PreparedStatementUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import javax.naming.NamingException;

/**
 * Maps a subclass's public instance fields of simple types (int, long, double, boolean, String,
 * Date) to the columns of tableName; static fields and collections are left out. The empty marks
 * stand for no value: a bean whose first key field is empty is new, and a NULL column reads back
 * as the empty mark.
 */
public class BasicDataBean implements DataBean {
	/**
	 * The empty marks for numeric fields. A real value of -1 is also taken as empty, so a bean
	 * whose first key is -1 is treated as new.
	 */
	protected int intEmpty = -1;
	protected long longEmpty = -1;
	protected double doubleEmpty = -1;

	protected String tableName;
	/**
	 * Field names, not column names. All of them form the WHERE clause, and in setRow the first
	 * one alone decides between insert and update.
	 */
	protected String[] primaryKeyFieldNames = new String[0];
	/**
	 * Each entry is a field name and a direction, e.g. {"name", "DESC"}, which getRows appends as
	 * ORDER BY name DESC.
	 */
	protected String[][] orderByFieldNames = new String[0][];
	protected Connection conn = null;

	public Connection getDatabaseConnection() {
		return conn;
	}

	public void setDatabaseConnection(Connection conn) {
		this.conn = conn;
	}

	public String mapFieldToColumn(String fieldName) {
		return fieldName;
	}

	/**
	 * Each box equals only its own type, so Integer -1, Long -1 and Double -1.0 each match their
	 * own mark, as do null and the empty string.
	 */
	public boolean isEmpty(Object value) {
		return value == null || value.equals(new Integer(intEmpty)) || value.equals(new Long(longEmpty))
			|| value.equals(new Double(doubleEmpty)) || value.equals("");
	}

	// Hooks for subclasses, run after a row is read and after one is inserted.
	public void postSelect(DataBean bean) {
	}

	public void postInsert(DataBean bean) {
	}

	// Reads the row with this bean's key into its fields.
	public void getRow() throws SQLException {
		Connection connection = openConnection();
		try {
			PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + tableName + " WHERE " + keyClause());
			setKeys(statement, 1);
			ResultSet rs = statement.executeQuery();
			// When no row matches, the fields keep their values and postSelect is not run.
			boolean found = rs.next();
			if (found) {
				readRow(rs, this);
			}
			rs.close();
			statement.close();
			if (found) {
				postSelect(this);
			}
		} finally {
			closeConnection(connection);
		}
	}

	// Inserts the row when the key is empty, reading the new id back; otherwise updates it.
	public void setRow() throws SQLException {
		Field[] fields = getColumnFields();
		// Requires at least one key name; with none, the array lookup throws before any connection
		// is opened.
		boolean insert = isEmpty(getValue(getField(primaryKeyFieldNames[0])));
		Connection connection = openConnection();
		try {
			ArrayList columns = new ArrayList();
			for (int i = 0; i < fields.length; i++) {
				// On insert, only key fields that are still empty are left out, for the database
				// to fill. On update, every key field is left out of SET because keyClause binds
				// it. With fields id = -1 and name, the insert lists name only.
				if (!(insert ? isEmpty(getValue(fields[i])) && isKey(fields[i]) : isKey(fields[i]))) {
					columns.add(fields[i]);
				}
			}
			String sql;
			if (insert) {
				String names = "";
				String marks = "";
				for (int i = 0; i < columns.size(); i++) {
					names += (i > 0 ? ", " : "") + mapFieldToColumn(((Field) columns.get(i)).getName());
					marks += (i > 0 ? ", " : "") + "?";
				}
				sql = "INSERT INTO " + tableName + " ( " + names + " ) VALUES ( " + marks + " )";
			} else {
				String sets = "";
				for (int i = 0; i < columns.size(); i++) {
					sets += (i > 0 ? ", " : "") + mapFieldToColumn(((Field) columns.get(i)).getName()) + "=?";
				}
				sql = "UPDATE " + tableName + " SET " + sets + " WHERE " + keyClause();
			}
			// Columns and their parameters come from the same list, so the unfixed order of
			// getFields cannot bind a value to the wrong column.
			PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < columns.size(); i++) {
				setValue(statement, i + 1, (Field) columns.get(i));
			}
			if (!insert) {
				// Key parameters follow the SET ones: with three columns, the first key binds at
				// index 4.
				setKeys(statement, columns.size() + 1);
			}
			statement.executeUpdate();
			if (insert) {
				ResultSet keys = statement.getGeneratedKeys();
				Field key = getField(primaryKeyFieldNames[0]);
				// The first generated key is converted to the key field's type and stored, so the
				// bean can be updated or reloaded at once.
				if (keys.next() && isEmpty(getValue(key))) {
					key.set(this, convert(key, keys.getObject(1)));
				}
				keys.close();
			}
			statement.close();
			if (insert) {
				postInsert(this);
			}
		} catch (IllegalAccessException e) {
			throw new SQLException(e.toString());
		} finally {
			closeConnection(connection);
		}
	}

	public void deleteRow() throws SQLException {
		Connection connection = openConnection();
		try {
			PreparedStatement statement = connection.prepareStatement("DELETE FROM " + tableName + " WHERE " + keyClause());
			setKeys(statement, 1);
			statement.executeUpdate();
			statement.close();
		} finally {
			closeConnection(connection);
		}
	}

	public ArrayList getRows(String where) throws SQLException {
		return getRows(where, null);
	}

	// One new bean of this class per row matching the given SQL condition, in orderByFieldNames order.
	public ArrayList getRows(String where, Connection connection) throws SQLException {
		ArrayList rows = new ArrayList();
		String order = "";
		for (int i = 0; i < orderByFieldNames.length; i++) {
			order += (i > 0 ? ", " : " ORDER BY ") + mapFieldToColumn(orderByFieldNames[i][0]) + " " + orderByFieldNames[i][1];
		}
		Connection used = (connection != null) ? connection : openConnection();
		try {
			PreparedStatement statement = used.prepareStatement("SELECT * FROM " + tableName + (where == null ? "" : " WHERE " + where) + order);
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				// Needs a public no-argument constructor; a failure surfaces as SQLException
				// below.
				BasicDataBean bean = (BasicDataBean) getClass().newInstance();
				// Each bean keeps the caller's connection, or null when this call opened its own,
				// so later calls on that bean take a pooled one.
				bean.conn = connection;
				readRow(rs, bean);
				rows.add(bean);
			}
			rs.close();
			statement.close();
			// The hooks run only after the result set and statement are closed.
			for (int i = 0; i < rows.size(); i++) {
				((BasicDataBean) rows.get(i)).postSelect((BasicDataBean) rows.get(i));
			}
		} catch (InstantiationException e) {
			throw new SQLException(e.toString());
		} catch (IllegalAccessException e) {
			throw new SQLException(e.toString());
		} finally {
			// A connection passed in belongs to the caller and stays open.
			if (connection == null) {
				closeConnection(used);
			}
		}
		return rows;
	}

	private Connection openConnection() throws SQLException {
		// A bean's own connection is handed back here, and closeConnection recognises and skips
		// it.
		if (conn != null) {
			return conn;
		}
		try {
			return DatabaseUtils.getDatabaseConnection();
		} catch (NamingException e) {
			throw new SQLException(e.toString());
		}
	}

	// A connection set on the bean is left open for its owner.
	private void closeConnection(Connection connection) throws SQLException {
		if (connection != conn) {
			connection.close();
		}
	}

	private Field[] getColumnFields() {
		ArrayList columns = new ArrayList();
		Field[] fields = getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Class type = fields[i].getType();
			// getFields includes inherited public fields; a field that is not primitive, String or
			// Date is never a column.
			if (!Modifier.isStatic(fields[i].getModifiers()) && (type.isPrimitive() || type == String.class || type == Date.class)) {
				columns.add(fields[i]);
			}
		}
		return (Field[]) columns.toArray(new Field[0]);
	}

	private void readRow(ResultSet rs, BasicDataBean bean) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		// A field is set only when the result has a column of its mapped name, compared without
		// case; other fields keep their values.
		HashSet labels = new HashSet();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			labels.add(meta.getColumnLabel(i).toLowerCase());
		}
		Field[] fields = getColumnFields();
		try {
			for (int i = 0; i < fields.length; i++) {
				String column = mapFieldToColumn(fields[i].getName());
				if (labels.contains(column.toLowerCase())) {
					fields[i].set(bean, convert(fields[i], rs.getObject(column)));
				}
			}
		} catch (IllegalAccessException e) {
			throw new SQLException(e.toString());
		}
	}

	// A column value as the field's type; NULL becomes the field's empty mark.
	private Object convert(Field field, Object value) {
		Class type = field.getType();
		// NULL becomes the empty mark; a numeric column holding 7 gives 7 in each numeric type.
		if (type == int.class) return new Integer(value == null ? intEmpty : ((Number) value).intValue());
		if (type == long.class) return new Long(value == null ? longEmpty : ((Number) value).longValue());
		if (type == double.class) return new Double(value == null ? doubleEmpty : ((Number) value).doubleValue());
		if (type == boolean.class) return Boolean.valueOf(BooleanUtils.parseBoolean(value));
		// A Timestamp or SQL date comes back as a plain Date with the same milliseconds.
		if (type == Date.class) return (value == null) ? null : new Date(((Date) value).getTime());
		return (value == null) ? null : value.toString();
	}

	private void setValue(PreparedStatement statement, int index, Field field) throws SQLException, IllegalAccessException {
		Class type = field.getType();
		Object value = field.get(this);
		// Numbers are written as they are, so an empty mark is stored as -1 rather than NULL;
		// booleans are stored as DB_TRUE_CHAR or f.
		if (type == int.class) PreparedStatementUtils.setInt(statement, index, ((Integer) value).intValue());
		else if (type == long.class) statement.setLong(index, ((Long) value).longValue());
		else if (type == double.class) PreparedStatementUtils.setDouble(statement, index, ((Double) value).doubleValue());
		else if (type == boolean.class) statement.setString(index, ((Boolean) value).booleanValue() ? BaseDataDictionary.DB_TRUE_CHAR : "f");
		else if (type == Date.class) PreparedStatementUtils.setTimestamp(statement, index, (Date) value);
		else PreparedStatementUtils.setString(statement, index, (String) value);
	}

	/**
	 * Keys a and b give a=? AND b=?, which setKeys binds in the same order.
	 */
	private String keyClause() {
		String clause = "";
		for (int i = 0; i < primaryKeyFieldNames.length; i++) {
			clause += (i > 0 ? " AND " : "") + mapFieldToColumn(primaryKeyFieldNames[i]) + "=?";
		}
		return clause;
	}

	private void setKeys(PreparedStatement statement, int firstIndex) throws SQLException {
		try {
			for (int i = 0; i < primaryKeyFieldNames.length; i++) {
				statement.setObject(firstIndex + i, getField(primaryKeyFieldNames[i]).get(this));
			}
		} catch (IllegalAccessException e) {
			throw new SQLException(e.toString());
		}
	}

	private boolean isKey(Field field) {
		for (int i = 0; i < primaryKeyFieldNames.length; i++) {
			if (primaryKeyFieldNames[i].equals(field.getName())) return true;
		}
		return false;
	}

	private Field getField(String name) throws SQLException {
		try {
			return getClass().getField(name);
		} catch (NoSuchFieldException e) {
			throw new SQLException(e.toString());
		}
	}

	private Object getValue(Field field) throws SQLException {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			throw new SQLException(e.toString());
		}
	}
}
