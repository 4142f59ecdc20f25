/*
 * Reads, saves and deletes user-group rows keyed by their handle, and lists groups either all at
 * once or through the userGroupXref, listTypeGroupXref and textPageGroupXref link tables. Most
 * operations come in pairs: one form opens its own connection from DatabaseUtils and closes it in
 * finally, and the other works on a connection the caller owns, so several calls can share one
 * connection. Every row becomes a UserGroup through getGroupFromResultSet. saveGroup calls
 * getGroup to learn the id of a newly inserted group.
 */
package com.prilazo.user.sql;

import com.prilazo.user.UserGroup;
import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.PreparedStatementUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

/**
 *  User group database actions.
 */

public class UserGroupSql
{
	/**
	 * The table alias g must be present in any statement this clause is appended to, as it is in
	 * the select, update and delete below.
	 */
	private static String WHERE_HANDLE_SQL = " WHERE g.handle=?";
	private static String WHERE_USERID_SQL = " WHERE x.userId=?";
	private static String WHERE_LIST_TYPE_ID_SQL = " WHERE x.listTypeId=?";
	private static String WHERE_PAGE_SQL = " WHERE x.textPageId=?";
	/**
	 * All three joins alias their link table as x, so each x-based WHERE clause only works after
	 * the join for the same link table.
	 */
	private static String JOIN_USER_XREF_SQL = " INNER JOIN userGroupXref x ON x.groupId=g.userGroupId";
	private static String JOIN_TYPE_XREF_SQL = " INNER JOIN listTypeGroupXref x ON x.groupId=g.userGroupId";
	private static String JOIN_PAGE_XREF_SQL = " INNER JOIN textPageGroupXref x ON x.groupId=g.userGroupId";
	private static String SELECT_GROUP_SQL = "SELECT g.userGroupId, g.name, g.handle, g.sessionTimeout FROM userGroups g";
	private static String INSERT_GROUP_SQL = "INSERT INTO userGroups( name, handle, sessionTimeout ) VALUES( ?, ?, ? )";
	/**
	 * Parameter order is name, sessionTimeout, handle, which is the order saveGroup binds them;
	 * the row is matched by handle, not by id.
	 */
	private static String UPDATE_GROUP_SQL = "UPDATE userGroups g SET name=?, sessionTimeout=?"+WHERE_HANDLE_SQL;
	private static String DELETE_GROUP_SQL = "DELETE g FROM userGroups g"+WHERE_HANDLE_SQL;

	/**
	 *  Select and return the UserGroup from the database for the given handle.
	 */

	public static UserGroup getGroup( String handle )
		throws SQLException
	{
		Connection con = null;

		try {
			con = DatabaseUtils.getDatabaseConnection();
			// The NamingException is rethrown as an SQLException carrying its text, so callers
			// deal with a single exception type.
			return UserGroupSql.getGroup( con, handle );
		}

		catch (NamingException e) {
			throw new SQLException( e.toString() );
		}

		finally {
			// con stays null when the connection lookup throws, so the null check avoids closing a
			// connection that was never opened.
			if( con != null )
				con.close();
		}
	}

	/**
	 *  Select and return the UserGroup from the database for the given handle.
	 */

	public static UserGroup getGroup( Connection con, String handle )
		throws SQLException
	{
		PreparedStatement st;
		ResultSet rs;
		UserGroup group = null;

		// Only the first matching row is read; if no group has this handle the method returns
		// null.
		st = con.prepareStatement( SELECT_GROUP_SQL+WHERE_HANDLE_SQL );
		try {
			st.setString( 1, handle );
			rs = st.executeQuery();

			if( rs.next() )
				group = getGroupFromResultSet( rs );

			rs.close();
		}

		finally {
			// Closing in finally releases the statement even when binding or executing throws.
			st.close();
		}

		return group;
	}

	/**
	 *  Replace or insert the information stored in this userGroup.
	 */

	public static void saveGroup( UserGroup group )
		throws SQLException
	{
		Connection con = null;

		try {
			con = DatabaseUtils.getDatabaseConnection();
			UserGroupSql.saveGroup( con, group );
		}

		catch (NamingException e) {
			throw new SQLException( e.toString() );
		}

		finally {
			if( con != null )
				con.close();
		}
	}

	/**
	 *  Replace or insert the information stored in this userGroup.
	 */

	public static void saveGroup( Connection con, UserGroup group )
		throws SQLException
	{
		PreparedStatement st;

		// Both statements are prepared before the try so that the single finally block closes
		// both.
		st = con.prepareStatement( UPDATE_GROUP_SQL );
		PreparedStatement insert_st = con.prepareStatement( INSERT_GROUP_SQL );

		try {
			PreparedStatementUtils.setString( st, 1, group.name );
			PreparedStatementUtils.setInt( st, 2, group.sessionTimeout );
			PreparedStatementUtils.setString( st, 3, group.handle );

			PreparedStatementUtils.setString( insert_st, 1, group.name );
			PreparedStatementUtils.setString( insert_st, 2, group.handle );
			PreparedStatementUtils.setInt( insert_st, 3, group.sessionTimeout );

			// Update first, insert only if nothing matched: for a new handle the update touches 0
			// rows and the insert runs, while for an existing handle the update returns 1 and no
			// insert happens.
			if( st.executeUpdate() == 0 )
				insert_st.executeUpdate();
		}

		finally {
			st.close();
			insert_st.close();
		}

		//  If new then take the id of the group found by its handle

		if( group.id == -1 )
			group.id = getGroup( con, group.handle ).id;
	}

	/**
	 *  Delete the userGroup from the database.
	 */

	public static void deleteGroup( String handle )
		throws SQLException
	{
		Connection con = null;

		try {
			con = DatabaseUtils.getDatabaseConnection();
			UserGroupSql.deleteGroup( con, handle );
		}

		catch (NamingException e) {
			throw new SQLException( e.toString() );
		}

		finally {
			if( con != null )
				con.close();
		}
   	}

	/**
	 *  Delete the userGroup from the database.
	 */

	public static void deleteGroup( Connection con, String handle )
		throws SQLException
	{
		PreparedStatement st;

		st = con.prepareStatement( DELETE_GROUP_SQL );
		st.setString( 1, handle );
		st.executeUpdate();
		st.close();
	}

	/**
	 *  Return a list of all userGroups
	 */

	public static ArrayList listGroups()
		throws SQLException
	{
		Connection con = null;

		try {
			con = DatabaseUtils.getDatabaseConnection();
			return UserGroupSql.listGroups( con );
		}

		catch (NamingException e) {
			throw new SQLException( e.toString() );
		}

		finally {
			if( con != null )
				con.close();
		}
	}

	/**
	 *  Return a list of all userGroups
	 */

	public static ArrayList listGroups( Connection con )
		throws SQLException
	{
		PreparedStatement st;
		ResultSet rs;
		// An empty list, never null, comes back when the table has no rows.
		ArrayList list = new ArrayList();

		st = con.prepareStatement( SELECT_GROUP_SQL );
		rs = st.executeQuery();
		while( rs.next() ) {
			list.add( getGroupFromResultSet( rs ) );
		}
		rs.close();
		st.close();

		return list;
   }

	/**
	 *  Return the list of userGroups to which this user belongs
	 */

	public static ArrayList getGroupsForUser( Connection con, int userId )
		throws SQLException
	{
		PreparedStatement st;
		ResultSet rs;
		ArrayList list = new ArrayList();

		// Returns only the groups linked to userId in userGroupXref; UserDetailsSql stores this
		// list in userGroups when it loads a user.
		st = con.prepareStatement( SELECT_GROUP_SQL+JOIN_USER_XREF_SQL+WHERE_USERID_SQL );
		st.setInt( 1,  userId );
		rs = st.executeQuery();

		while( rs.next() )
			list.add( getGroupFromResultSet( rs ) );

		rs.close();
		st.close();

		return list;
	}

	/**
	 *  Return the list of userGroups linked to this list type
	 */

	public static ArrayList getGroupsForListType( Connection con, int listTypeId )
		throws SQLException
	{
		PreparedStatement st;
		ResultSet rs;
		ArrayList list = new ArrayList();

		// Same pattern as getGroupsForUser, but filtered through listTypeGroupXref by listTypeId.
		st = con.prepareStatement( SELECT_GROUP_SQL+JOIN_TYPE_XREF_SQL+WHERE_LIST_TYPE_ID_SQL );
		st.setInt( 1,  listTypeId );
		rs = st.executeQuery();

		while( rs.next() )
			list.add( getGroupFromResultSet( rs ) );

		rs.close();
		st.close();

		return list;
	}

	/**
	 *  Return the list of userGroups linked to this text page
	 */

	public static ArrayList getGroupsForTextPage( Connection con, int textPageId )
		throws SQLException
	{
		PreparedStatement st;
		ResultSet rs;
		ArrayList list = new ArrayList();

		// Same pattern again, filtered through textPageGroupXref by textPageId.
		st = con.prepareStatement( SELECT_GROUP_SQL+JOIN_PAGE_XREF_SQL+WHERE_PAGE_SQL );
		st.setInt( 1,  textPageId );
		rs = st.executeQuery();

		while( rs.next() )
			list.add( getGroupFromResultSet( rs ) );

		rs.close();
		st.close();

		return list;
	}

	/**
	 *  Create a UserGroup object from the current record in the result set.
	 */

	private static UserGroup getGroupFromResultSet( ResultSet rs )
		throws SQLException
	{
		// The column names read here must match those in SELECT_GROUP_SQL, which every query in
		// this class builds on.
		return new UserGroup(
			rs.getInt( "userGroupId" ),
			rs.getString( "name" ),
			rs.getString( "handle" ),
			rs.getInt( "sessionTimeout" )
		);
   }
}
