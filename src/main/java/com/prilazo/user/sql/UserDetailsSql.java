package com.prilazo.user.sql;

import com.prilazo.common.ObjectAlreadyExistsException;
import com.prilazo.logger.Log;
import com.prilazo.user.UserDetails;
import com.prilazo.user.UserGroup;
import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.MetaObjectUtils;
import com.prilazo.utils.PreparedStatementUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.naming.NamingException;

/**
 *  SQL to save, update, delete and fetch user records.
 */

public class UserDetailsSql
{
	private static String WHERE_USERID_SQL = " WHERE userId=?";
	private static String WHERE_LOGIN_SQL = " WHERE userName=? AND passwd=?";
	private static String WHERE_LOGIN_SITE_SQL = " WHERE userName=? AND passwd=? AND siteId=?";
	private static String WHERE_EMAIL_SQL = " WHERE email=?";
	private static String WHERE_EMAIL_SITE_SQL = " WHERE email=? AND siteId=?";
	private static String SELECT_USER_ID_SQL = "SELECT userId FROM users WHERE metaObjectId=?";
	private static String SELECT_USER_SQL = "SELECT metaObjectId, userId, siteId, userName, email, passwd, accessCount, lastAccess, mtbv, rawUserAgent, userAgent, operatingSystem FROM users";
	private static String INSERT_USER_SQL = "INSERT INTO users( metaObjectId, siteId, userName, email, passwd, accessCount, lastAccess, mtbv, rawUserAgent, userAgent, operatingSystem ) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
	private static String UPDATE_USER_SQL = "UPDATE users SET metaObjectId=?, siteId=?, userName=?, email=?, passwd=?, accessCount=?, lastAccess=?, mtbv=?, rawUserAgent=?, userAgent=?, operatingSystem=?"+WHERE_USERID_SQL;
	private static String DELETE_USER_SQL = "DELETE FROM users"+WHERE_USERID_SQL;
   private static String INSERT_USER_GROUP_SQL = "INSERT INTO userGroupXref( userId, groupId ) VALUES( ?, ? )";
   private static String DELETE_USER_GROUP_SQL = "DELETE FROM userGroupXref WHERE userId=?";

	/**
	 *  Select and return the UserDetails from the database for the given ID.
	 */

	public static UserDetails getUser( int userId )
		throws SQLException
	{
		Connection con = null;

		try {
			con = DatabaseUtils.getDatabaseConnection();
			return UserDetailsSql.getUser( con, userId );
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
	 *  Select and return the UserDetails from the database for the given ID.
	 */

	public static UserDetails getUser( Connection con, int userId )
		throws SQLException
	{
		UserDetails user = null;

		PreparedStatement st =
			con.prepareStatement( SELECT_USER_SQL+WHERE_USERID_SQL );
		st.setInt( 1, userId );
		ResultSet rs = st.executeQuery();

		if( rs.next() )
			user = getUserFromResultSet( rs );

		rs.close();
		st.close();

		if( user != null ) {
			MetaObjectUtils.getMetaObject( user, con );
			user.userGroups = UserGroupSql.getGroupsForUser( con, user.userId );
		}

		return user;
	}

	/**
	 *  Select and return the User info.  If the siteId is not -1 then the
	 *  user must match the siteId.
	 */

	public static UserDetails getUser( int siteId, String email )
		throws SQLException
	{
		Connection con = null;

		try {
			con = DatabaseUtils.getDatabaseConnection();
			return UserDetailsSql.getUser( con, siteId, email );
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
	 *  Select and return the User info.  If the siteId is not -1 then the
	 *  user must match the siteId.
	 */

	public static UserDetails getUser( Connection con, int siteId, String email )
		throws SQLException
	{
		PreparedStatement st;
		UserDetails user = null;

		if( siteId != -1 ) {
			st = con.prepareStatement( SELECT_USER_SQL+WHERE_EMAIL_SITE_SQL );
			st.setInt( 2, siteId );
		}

		else {
	      	st = con.prepareStatement( SELECT_USER_SQL+WHERE_EMAIL_SQL );
		}

		st.setString( 1, email );
		ResultSet rs = st.executeQuery();

		if( rs.next() )
			user = getUserFromResultSet( rs );

		rs.close();
		st.close();

		if( user != null ) {
			MetaObjectUtils.getMetaObject( user, con );
			user.userGroups = UserGroupSql.getGroupsForUser( con, user.userId );
		}

		return user;
	}

	/**
	 *  Try to login the given user and return the user info.  If the siteId
	 *  is not -1 then the user must match the siteId.
	 */

   public static UserDetails loginUser( int siteId, String userName, String password, String userAgent )
		throws SQLException
	{
		Connection con = null;

		try {
			con = DatabaseUtils.getDatabaseConnection();
			return UserDetailsSql.loginUser( con, siteId, userName, password, userAgent );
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
	 *  Try to login the given user and return the user info.  If the siteId
	 *  is not -1 then the user must match the siteId.
	 */

   public static UserDetails loginUser( Connection con, int siteId, String userName, String password, String userAgent )
		throws SQLException
	{
		PreparedStatement st;
		UserDetails user = null;

		if( siteId != -1 ) {
			st = con.prepareStatement( SELECT_USER_SQL+WHERE_LOGIN_SITE_SQL );
			st.setInt( 3, siteId );
		}

		else {
	      	st = con.prepareStatement( SELECT_USER_SQL+WHERE_LOGIN_SQL );
		}

		st.setString( 1, userName );
		st.setString( 2, password );
		ResultSet rs = st.executeQuery();

		if( rs.next() )
			user = getUserFromResultSet( rs );

		rs.close();
		st.close();

		if( user != null ) {
			MetaObjectUtils.getMetaObject( user, con );
			user.userGroups = UserGroupSql.getGroupsForUser( con, user.userId );
			//  Update the running mean time between visits
			if( user.lastAccess != null ) {
				long time = ( new Date() ).getTime() - user.lastAccess.getTime();
				user.mtbv = ( user.mtbv * user.accessCount + time ) / ( user.accessCount + 1 );
				user.accessCount++;
			}
			user.lastAccess = new Date();
			user.setUserAgent( userAgent );
			try {
				UserDetailsSql.saveUser( con, user );
			}
			catch (ObjectAlreadyExistsException e) {
				Log.logException( UserDetailsSql.class, "loginUser", e );
			}
		}

		return user;
	}

	/**
	 *  Insert a new and unique user or if a user already exists with the given
	 *  id replace the data with the new data.
	 */

	public static void saveUser( UserDetails user )
		throws SQLException, ObjectAlreadyExistsException
	{
		Connection con = null;

		try {
			con = DatabaseUtils.getDatabaseConnection();
			UserDetailsSql.saveUser( con, user );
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
	 *  Insert a new and unique user or if a user already exists with the given
	 *  id replace the data with the new data.
	 */

	public static void saveUser( Connection con, UserDetails user )
		throws SQLException, ObjectAlreadyExistsException
	{
		int i;
		PreparedStatement st;

		MetaObjectUtils.saveMetaObject( user, false, con );

		if( user.userId != -1 ) {
			st = con.prepareStatement( UPDATE_USER_SQL );
			PreparedStatementUtils.setInt( st, 12, user.userId );
		}

		else
			st = con.prepareStatement( INSERT_USER_SQL );

		PreparedStatementUtils.setInt( st, 1, user.metaObjectId );
		PreparedStatementUtils.setInt( st, 2, user.siteId );
		PreparedStatementUtils.setString( st, 3, user.userName );
		PreparedStatementUtils.setString( st, 4, user.email );
		PreparedStatementUtils.setString( st, 5, user.password );
		PreparedStatementUtils.setInt( st, 6, user.accessCount );
		PreparedStatementUtils.setTimestamp( st, 7, user.lastAccess );
		PreparedStatementUtils.setDouble( st, 8, user.mtbv );
		PreparedStatementUtils.setString( st, 9, user.rawUserAgent );
		PreparedStatementUtils.setString( st, 10, user.userAgent );
		PreparedStatementUtils.setString( st, 11, user.operatingSystem );

   	st.executeUpdate();
   	st.close();

		//  If new then need to get the new user Id

		if( user.userId == -1 ) {
			st = con.prepareStatement( SELECT_USER_ID_SQL );
			st.setInt( 1, user.metaObjectId );
			ResultSet rs = st.executeQuery();
			if( rs.next() )
				user.userId = rs.getInt( "userId" );
			rs.close();
			st.close();
		}

		//  If any Groups have a blank ID then do a search on the handle

		for( i = 0; i < user.userGroups.size(); i++ ) {
			UserGroup userGroup = (UserGroup)user.userGroups.get( i );
			if( userGroup.id == -1 ) {
				userGroup = UserGroupSql.getGroup( con, userGroup.handle );
				user.userGroups.set( i, userGroup );
			}
		}

		//  Replace the list of Group IDs

		st = con.prepareStatement( DELETE_USER_GROUP_SQL );
		st.setInt( 1, user.userId );
		st.executeUpdate();
		st.close();

		st = con.prepareStatement( INSERT_USER_GROUP_SQL );
		st.setInt( 1, user.userId );
		for( i = 0; i < user.userGroups.size(); i++ ) {
			UserGroup userGroup = (UserGroup)user.userGroups.get( i );
			st.setInt( 2, userGroup.id );
			st.executeUpdate();
		}
		st.close();
   }

	/**
	 *  Delete the user with this metaObjectId.
	 */

	public static void deleteUser( int metaObjectId )
		throws SQLException
	{
		Connection con = null;

		try {
			con = DatabaseUtils.getDatabaseConnection();
			UserDetailsSql.deleteUser( con, metaObjectId );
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
	 *  Delete the user with this metaObjectId.
	 */

	public static void deleteUser( Connection con, int metaObjectId )
		throws SQLException
	{
      	MetaObjectUtils.deleteMetaObject( metaObjectId, con );
   }

	/**
	 *  Create a UserDetails object based on the ResultSet.
	 */

	private static UserDetails getUserFromResultSet( ResultSet rs )
		throws SQLException
	{
		return new UserDetails(
			rs.getInt( "metaObjectId" ),
			rs.getInt( "userId" ),
			rs.getInt( "siteId" ),
			rs.getString( "userName" ),
			rs.getString( "email" ),
			rs.getString( "passwd" ),
			rs.getInt( "accessCount" ),
			rs.getTimestamp( "lastAccess" ),
			rs.getFloat( "mtbv" ),
			rs.getString( "rawUserAgent" ),
			rs.getString( "userAgent" ),
			rs.getString( "operatingSystem" )
		);
	}
}
