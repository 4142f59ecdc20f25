/*
 * Loads retailer records from an external database pool named by an ExternalLink and turns each
 * row into an ExtTrackedRetailer, either one record by its remote item id or all available records
 * in form order. Both lookups open a connection from the link's pool, run a prepared query built
 * on one shared column list, map columns to the constructor by name, and close the connection in a
 * finally block. A JNDI naming failure while getting the connection is rethrown as an SQLException
 * carrying its text.
 */
package com.prilazo.extsite.external.exttracked.sql;

import com.prilazo.extsite.external.ExternalItem;
import com.prilazo.extsite.external.ExternalItemLookup;
import com.prilazo.extsite.external.ExternalLink;
import com.prilazo.extsite.external.exttracked.ExtTrackedRetailer;
import com.prilazo.logger.Log;
import com.prilazo.utils.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

public class ExtTrackedRetailerLookup implements ExternalItemLookup {


	/**
	 * Both queries append their own WHERE clause to this column list, so a column added here must
	 * also be read in both row mappings below.
	 */
	private static String SELECT_ITEM_BASE_SQL = "SELECT name, shortname, storecount, lastimport, parseparams, lastreportdate, importTypeId, available, WfcMinimumFigure, WfcMaximumFigure, formOrder, distributer FROM retailers";
	private static String SELECT_ITEM_SQL = SELECT_ITEM_BASE_SQL + " WHERE retailerId=?";
	/**
	 * Only rows whose available column is 't' are listed, sorted by formOrder so callers get the
	 * stored display order.
	 */
	private static String SELECT_ITEMS_SQL = SELECT_ITEM_BASE_SQL + " WHERE available='t' ORDER BY formOrder";


	public ExternalItem lookupExternalItem(ExternalLink externalLink) throws SQLException {

		Connection conn = null;
		ExtTrackedRetailer retailer = null;

		try {
			// The pool name comes from the link, so this lookup reads whichever database that link
			// type names.
			conn = DatabaseUtils.getDatabaseConnection(externalLink.externalPoolName);
			PreparedStatement pstmt = conn.prepareStatement(SELECT_ITEM_SQL);
			pstmt.setInt(1, externalLink.remoteItemId);
			ResultSet rs = pstmt.executeQuery();

			// Only the first matching row is used; with no match the method returns null rather
			// than throwing.
			if(rs.next()) {
				retailer = new ExtTrackedRetailer(rs.getString("name"), rs.getString("shortname"), rs.getInt("storecount"), rs.getTimestamp("lastimport"), rs.getString("parseparams"), rs.getTimestamp("lastreportdate"), rs.getInt("importTypeId"), rs.getString("available"), rs.getInt("WfcMinimumFigure"), rs.getInt("WfcMaximumFigure"), rs.getInt("formOrder"), rs.getString("distributer"));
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
				Log.logException(ExtTrackedRetailerLookup.class, "lookupExternalItem", e);
			}
		}

		return retailer;

	}


	public ArrayList lookupExternalItemList(ExternalLink externalLink) throws SQLException {

		Connection conn = null;
		ArrayList itemList = new ArrayList();

  	try {
			conn = DatabaseUtils.getDatabaseConnection(externalLink.externalPoolName);
			PreparedStatement pstmt = conn.prepareStatement(SELECT_ITEMS_SQL);
			ResultSet rs = pstmt.executeQuery();

			// No matching rows give an empty list, never null.
			while(rs.next()) {
				itemList.add(new ExtTrackedRetailer(rs.getString("name"), rs.getString("shortname"), rs.getInt("storecount"), rs.getTimestamp("lastimport"), rs.getString("parseparams"), rs.getTimestamp("lastreportdate"), rs.getInt("importTypeId"), rs.getString("available"), rs.getInt("WfcMinimumFigure"), rs.getInt("WfcMaximumFigure"), rs.getInt("formOrder"), rs.getString("distributer")));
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
				Log.logException(ExtTrackedRetailerLookup.class, "lookupExternalItemList", e);
			}
		}

		return itemList;

	}


}
