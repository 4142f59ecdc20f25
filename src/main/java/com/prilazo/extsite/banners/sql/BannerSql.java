/*
 * Reads, writes and deletes banner rows, and reads banner types, through plain JDBC on a
 * Connection the caller supplies and keeps open. Every getBanners overload and getBanner funnel
 * into the four-argument getBanners, which adds WHERE conditions only for filters that are
 * non-negative and joins each banner to its type and asset. saveBanner picks update or insert from
 * bannerId and, after an insert, reads the new id back by name and link. Each method that touches
 * the database logs any SQLException and rethrows it.
 */
package com.prilazo.extsite.banners.sql;

import com.prilazo.asset.Asset;
import com.prilazo.extsite.banners.Banner;
import com.prilazo.extsite.banners.BannerType;
import com.prilazo.logger.Log;
import com.prilazo.utils.PreparedStatementUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class BannerSql
{
	/**
	 * Fetches one type by id. getBannerTypes uses it only when the id is zero or above.
	 */
	private static String SELECT_BANNER_TYPE_SQL = 
						"SELECT bannerTypeId, bannerTypeName, assetTypeId, displayWidth, displayHeight"
					+	" FROM bannerTypes"
					+	" WHERE bannerTypeId=?";
	/**
	 * Fetches every type, sorted by name, for a negative id.
	 */
	private static String SELECT_ALL_BANNER_TYPE_SQL = 
						"SELECT bannerTypeId, bannerTypeName, assetTypeId, displayWidth, displayHeight"
					+	" FROM bannerTypes"
					+	" ORDER BY bannerTypeName";
	/**
	 * MAX picks the highest id when several rows share the same name and link. With no match it
	 * yields SQL NULL, which getInt reads as 0.
	 */
	private static String SELECT_BANNER_ID_SQL = "SELECT MAX( bannerId ) newId FROM banners WHERE bannerName=? AND linkUrl=?";
	/**
	 * LEFT JOINs keep a banner even without a matching type or asset; those columns then read as 0
	 * or null. The labels bannerTypeId, assetTypeId and assetId each appear twice, and a lookup by
	 * label returns the first occurrence, the t. or a. column.
	 */
	private static String SELECT_BANNER_SQL = 
						"SELECT t.bannerTypeId, t.bannerTypeName, t.assetTypeId, t.displayWidth, t.displayHeight,"
					+	" a.assetId, a.assetTypeId, a.filename, a.fileByteSize, a.fileExtension, a.fileCaption, a.assetWidth, a.assetHeight,"
					+	" b.bannerId, b.bannerTypeId, b.bannerName, b.linkurl, b.displayed, b.clicked, b.assetId, b.datelive, b.dateremove"
					+	" FROM banners b"
					+	" LEFT JOIN bannerTypes t ON b.bannerTypeId=t.bannerTypeId"
					+	" LEFT JOIN assets a ON b.assetId=a.assetId";

	/**
	 * displayed and clicked are not listed, so new rows get the table's defaults for them.
	 */
	private static String INSERT_BANNER_SQL = 
						"INSERT INTO banners ( bannerTypeId, bannername, linkurl, assetID, datelive, dateremove ) VALUES ( ?, ?, ?, ?, ?, ? )";
	/**
	 * bannerId is the ninth placeholder, which saveBanner binds by index.
	 */
	private static String UPDATE_BANNER_SQL = 
						"UPDATE banners SET"
					+	" bannerTypeId=?, bannername=?, linkurl=?, assetID=?, datelive=?, dateremove=?, displayed=?, clicked=?"
					+	" WHERE bannerId=?";
	private static String DELETE_BANNER_SQL = "DELETE FROM banners WHERE bannerId=?";

	/**
	 * Starts the clause; getBanners swaps it for AND_KEYWORD_SQL once one condition has been
	 * added.
	 */
	private static String WHERE_KEYWORD_SQL = " WHERE";
	private static String AND_KEYWORD_SQL = " AND";
	private static String WHERE_BANNER_TYPE_ID_SQL = " b.bannerTypeId=?";
	private static String WHERE_BANNER_ID_SQL = " b.bannerId=?";
	/**
	 * A banner is live from dateLive on, until dateRemove; a NULL dateRemove means it never
	 * expires.
	 */
	private static String WHERE_LIVE_BY_DATE_SQL = " b.dateLive<=CURRENT_TIMESTAMP AND ( b.dateRemove>=CURRENT_TIMESTAMP OR b.dateRemove IS NULL )";
	private static String ORDER_BANNERS_SQL = " ORDER BY b.datelive DESC, b.dateremove DESC, b.bannerId";

	/**
	 * Returns a list of BannerType, possibly empty: just the given id when it is zero or more, or
	 * every type when it is negative.
	 */
	public static ArrayList getBannerTypes( Connection conn, int bannerTypeId )
		throws SQLException
	{
		ArrayList bannerTypes = new ArrayList();
		try
		{
			PreparedStatement stmt;
			if ( bannerTypeId >= 0 )
			{
				stmt = conn.prepareStatement( SELECT_BANNER_TYPE_SQL );
				stmt.setInt( 1, bannerTypeId );
			}
			else
			{
				stmt = conn.prepareStatement( SELECT_ALL_BANNER_TYPE_SQL );
			}
			ResultSet rs = stmt.executeQuery();
			while ( rs.next() )
			{
				bannerTypes.add( new BannerType(
					rs.getInt( "bannerTypeId" ),
					rs.getString( "bannerTypeName" ),
					rs.getInt( "assetTypeId" ),
					rs.getInt( "displayWidth" ),
					rs.getInt( "displayHeight" )
					)
				);
			}
			rs.close();
			stmt.close();
			return bannerTypes;
		}
		catch( SQLException e )
		{
			Log.logException( BannerSql.class, "getBannerTypes", e );
			throw e;
		}
	}

	/**
	 * All live banners of every type.
	 */
	public static ArrayList getBanners( Connection conn )
		throws SQLException
	{
		return getBanners( conn, -1, -1, true );
	}

	// get all, doesn't exclude overdated
	public static ArrayList getAllBanners( Connection conn )
		throws SQLException
	{
		return getBanners( conn, -1, -1, false );
	}

	/**
	 * Returns a list rather than one Banner: empty if the id is unknown, and it includes banners
	 * outside their live window.
	 */
	public static ArrayList getBanner( Connection conn, int bannerId )
		throws SQLException
	{
		return getBanners( conn, -1, bannerId, false );
	}

	/**
	 * Live banners of one type; a negative type id means all types.
	 */
	public static ArrayList getBanners( Connection conn, int bannerTypeId )
		throws SQLException
	{
		return getBanners( conn, bannerTypeId, -1, true );
	}

	public static ArrayList getBanners( Connection conn, int bannerTypeId, int bannerId )
		throws SQLException
	{
		return getBanners( conn, bannerTypeId, bannerId, true );
	}

	/**
	 * A negative bannerTypeId or bannerId drops that filter, and liveOnly adds the date window.
	 * Example: type 3, id -1, liveOnly true gives " WHERE b.bannerTypeId=? AND b.dateLive<=…" with
	 * one parameter.
	 */
	public static ArrayList getBanners( Connection conn, int bannerTypeId, int bannerId, boolean liveOnly )
		throws SQLException
	{
		ArrayList banners = new ArrayList();
		String sql = "";
		PreparedStatement stmt = null;
		try
		{
			// Holds the word that joins the next condition: WHERE before the first, AND after it.
			String whereSql = WHERE_KEYWORD_SQL;
			String sqlClause = "";

			if ( bannerTypeId >= 0 )
			{
				sqlClause = sqlClause + whereSql + WHERE_BANNER_TYPE_ID_SQL;
				whereSql = AND_KEYWORD_SQL;
			}

			if ( bannerId >= 0 )
			{
				sqlClause = sqlClause + whereSql + WHERE_BANNER_ID_SQL;
				whereSql = AND_KEYWORD_SQL;
			}

			if ( liveOnly )
			{
				sqlClause = sqlClause + whereSql + WHERE_LIVE_BY_DATE_SQL;
			}
			sql = SELECT_BANNER_SQL + sqlClause + ORDER_BANNERS_SQL;
			stmt = conn.prepareStatement( sql );

			// Parameters must be bound in the order the conditions were appended. The live-date
			// condition has no placeholder, so it is not bound here.
			int col = 1;
			if ( bannerTypeId >= 0 )
			{
				stmt.setInt( col++, bannerTypeId );
			}

			if ( bannerId >= 0 )
			{
				stmt.setInt( col++, bannerId );
			}

			ResultSet rs = stmt.executeQuery();

			while ( rs.next() )
			{
				BannerType bannerType = new BannerType(
					rs.getInt( "bannerTypeId" ),
					rs.getString( "bannerTypeName" ),
					rs.getInt( "assetTypeId" ),
					rs.getInt( "displayWidth" ),
					rs.getInt( "displayHeight" )
					);

				// Asset values come from the a. columns, null or 0 when no asset row joined.
				Asset asset = new Asset(
					rs.getInt( "assetId" ),
					// the seventh column is a.assetTypeId; the name alone finds t.assetTypeId first
					rs.getInt( 7 ),
					rs.getString( "filename" ),
					rs.getLong( "fileByteSize" ),
					rs.getString( "fileExtension" ),
					rs.getString( "fileCaption" ),
					rs.getInt( "assetWidth" ),
					rs.getInt( "assetHeight" )
					);

				// bannerTypeId and assetId are read by label, so they resolve to the joined t. and
				// a. columns.
				banners.add( new Banner(
					rs.getInt( "bannerId" ),
					rs.getInt( "bannerTypeId" ),
					rs.getString( "bannerName" ),
					rs.getString( "linkurl" ),
					rs.getInt( "displayed" ),
					rs.getInt( "clicked" ),
					rs.getInt( "assetId" ),
					rs.getTimestamp( "datelive" ),
					rs.getTimestamp( "dateremove" ),
					bannerType,
					asset
					)
				);	
			}
			rs.close();
			stmt.close();
			return banners;
		}
		catch( SQLException e )
		{
			Log.logException( BannerSql.class, "getBanners", e );
			// Logs the generated SQL so the failing statement can be seen.
			Log.logDebug( BannerSql.class, "getBanners", sql );
			// stmt is still null if prepareStatement itself failed.
			if ( stmt != null )
			{
				stmt.close();
			}
			throw e;
		}
	}

	/**
	 * Updates when bannerId > 0, otherwise inserts. It returns the same Banner object, with
	 * bannerId set from the database after an insert.
	 */
	public static Banner saveBanner( Connection conn, Banner banner )
		throws SQLException
	{
		try
		{
			PreparedStatement stmt;
			if ( banner.bannerId > 0 )
			{
				stmt = conn.prepareStatement( UPDATE_BANNER_SQL );
				// Binding by index lets the WHERE id go in before the shared columns 1 to 6.
				PreparedStatementUtils.setInt( stmt, 9, banner.bannerId );
			}
			else
			{
				stmt = conn.prepareStatement( INSERT_BANNER_SQL );
			}
			PreparedStatementUtils.setInt(stmt, 1, banner.bannerTypeId );
			PreparedStatementUtils.setString(stmt, 2, banner.bannerName );
			PreparedStatementUtils.setString(stmt, 3, banner.linkUrl );
			PreparedStatementUtils.setInt(stmt, 4, banner.assetId );
			PreparedStatementUtils.setTimestamp( stmt, 5, banner.dateLive );
			PreparedStatementUtils.setTimestamp( stmt, 6, banner.dateRemove );
			// Only the update statement has placeholders 7 and 8 for the counters.
			if ( banner.bannerId > 0 )
			{
				PreparedStatementUtils.setInt(stmt, 7, banner.displayed );
				PreparedStatementUtils.setInt(stmt, 8, banner.clicked );
			}

			stmt.executeUpdate();
			stmt.close();

			// The insert gives no id back, so the newest row with the same name and link is taken
			// as the new one.
			if ( banner.bannerId <= 0 )
			{
				stmt = conn.prepareStatement( SELECT_BANNER_ID_SQL );
				PreparedStatementUtils.setString(stmt, 1, banner.bannerName );
				PreparedStatementUtils.setString(stmt, 2, banner.linkUrl );

				ResultSet rs = stmt.executeQuery();
				if ( rs.next() )
				{
					// Becomes 0 if no row matches, because MAX returns NULL.
					banner.bannerId = rs.getInt( "newId" );
				}
				rs.close();
				stmt.close();
			}
			return banner;
		}
		catch( SQLException e )
		{
			Log.logException( BannerSql.class, "saveBanner", e );
			throw e;
		}
	}

	/**
	 * Removing an id that does not exist affects no rows and raises no error.
	 */
	public static void deleteBanner( Connection conn, int bannerId )
		throws SQLException
	{
		try
		{
			PreparedStatement stmt = conn.prepareStatement( DELETE_BANNER_SQL );
			stmt.setInt( 1, bannerId );
			stmt.executeUpdate();
			stmt.close();
		}
		catch( SQLException e )
		{
			Log.logException( BannerSql.class, "deleteBanner", e );
			throw e;
		}
	}

}
