/*
 * Reads the link definitions that tie a list item to records in external databases. One lookup
 * joins a list item's link rows to their link types and builds an ExternalLink per row carrying
 * remote item id, pool name, lookup class, layout JSP and handle; the other reads a single link
 * type by its handle and builds an ExternalLink with no remote item id. Both use the default
 * database connection, turn a JNDI naming failure into an SQLException, and log failures while
 * closing instead of rethrowing them.
 */
package com.prilazo.extsite.external.sql;

import com.prilazo.extsite.external.ExternalLink;
import com.prilazo.logger.Log;
import com.prilazo.utils.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

public class ExternalLookupSql {


	private static String SELECT_EXTERNAL_LINK_TYPE_SQL = "SELECT t.externalPoolName, t.lookupClass, t.layoutJsp, t.handle FROM externalLinkTypes t WHERE t.handle=?";
	private static String SELECT_EXTERNAL_LINKS_SQL = "SELECT l.remoteItemId, t.externalPoolName, t.lookupClass, t.layoutJsp, t.handle FROM externalLinks l INNER JOIN externalLinkTypes t ON t.externalLinkTypeId=l.externalLinkTypeId WHERE l.listItemId=?";


	public static ArrayList lookupExternalLinkList(int listItemId) throws SQLException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList externalLinkList = new ArrayList();

		try {
			// The link tables live in the default pool; the externalPoolName read here is what
			// ExtTrackedRetailerLookup later opens.
			conn = DatabaseUtils.getDatabaseConnection();
			pstmt = conn.prepareStatement(SELECT_EXTERNAL_LINKS_SQL);
			pstmt.setInt(1, listItemId);
			ResultSet rs = pstmt.executeQuery();

			// A list item with no links gives an empty list, never null.
			while(rs.next()) {
				externalLinkList.add(new ExternalLink(rs.getInt("remoteItemId"), rs.getString("externalPoolName"), rs.getString("lookupClass"), rs.getString("layoutJsp"), rs.getString("handle")));
			}

			rs.close();
			pstmt.close();

		} catch(NamingException ne) {
			throw new SQLException(ne.toString());
		} finally {
			try {
				// Closing the statement here as well releases it when the query or row mapping
				// threw before the close above.
				if(pstmt != null)
					pstmt.close();
				if(conn != null)
					conn.close(); 
			} catch(SQLException e) {
				Log.logException(ExternalLookupSql.class, "lookupExternalLinkList", e);
			}
		}

		return externalLinkList;

	}


	/**
	 * Shares its name with the list lookup but takes a type handle and returns at most one link,
	 * or null when no type has that handle.
	 */
	public static ExternalLink lookupExternalLinkList(String externalLinkTypeHandle) throws SQLException {

		Connection conn = null;
		ExternalLink externalLink = null;

  	try {
			conn = DatabaseUtils.getDatabaseConnection();
			PreparedStatement pstmt = conn.prepareStatement(SELECT_EXTERNAL_LINK_TYPE_SQL);
			pstmt.setString(1, externalLinkTypeHandle);
			ResultSet rs = pstmt.executeQuery();

			if(rs.next()) {
				// No remote item id is passed here, so the link carries only the type's pool,
				// lookup class, layout and handle.
				externalLink = new ExternalLink(rs.getString("externalPoolName"), rs.getString("lookupClass"), rs.getString("layoutJsp"), rs.getString("handle"));
			}

			rs.close();
			pstmt.close();

		} catch(NamingException ne) {
			throw new SQLException(ne.toString());
		} finally {
			try {
				if(conn != null)
					conn.close(); 
			} catch(SQLException e) {
				Log.logException(ExternalLookupSql.class, "lookupExternalLinkList", e);
			}
		}

		return externalLink;

	}


}
