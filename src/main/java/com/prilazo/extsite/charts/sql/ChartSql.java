/*
 * Reads and writes weekly charts over JDBC: chart types, one header row per chart type, year and
 * week, and the ranked entries of each chart. Each method takes its own connection from
 * DatabaseUtils, runs parameterised SQL and closes that connection in its finally block,
 * rethrowing a NamingException as an SQLException that carries the SQL text. Lookups build their
 * WHERE clause only from the arguments that are set, with -1 or null meaning "not given", and
 * getChart resolves a missing year or week to the newest one through getYearNumbers and
 * getWeekNumbers. getFullChart chains these calls: it finds the header, attaches its ChartType,
 * then loads the entries in position order. saveChart returns the chart id that saveChartEntry
 * then takes for each entry it inserts.
 */
package com.prilazo.extsite.charts.sql;

import com.prilazo.extsite.charts.Chart;
import com.prilazo.extsite.charts.ChartEntry;
import com.prilazo.extsite.charts.ChartType;
import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.NumberUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/*
 * Static functions used to save, load and query charts and chart entries
 */
public class ChartSql {
	
	/**
	 * Passing -1 for both year and week makes getChart pick the newest year for this chart type,
	 * then the newest week within that year.
	 */
	public static Chart getLatestFullChart( int pChartTypeNo ) throws SQLException {
		return ChartSql.getFullChart( pChartTypeNo, -1, -1 );
	}

	/**
	 * Returns null when no chart header matches; otherwise the header is filled with its ChartType
	 * and every entry row, so it costs three or more separate connections in turn.
	 */
	public static Chart getFullChart( int pChartTypeNo, int pYearNo, int pWeekNo ) throws SQLException {
		Chart chartRec = getChartByHandles( pChartTypeNo, pYearNo, pWeekNo );
		if  ( chartRec == null )
			return null;
		
		// note that a full chart means the chartType subobject is filled as well!
		chartRec.chartType = getChartTypeById( chartRec.chartTypeId );
		
		PreparedStatement ps = null;
		String sql = "";
		ResultSet rs = null;
		Connection c = null;
    	try {
    		c = DatabaseUtils.getDatabaseConnection();
			// Ordering by thisWeekPos makes chartEntries hold the entries in chart rank order, so
			// callers can iterate it directly.
			sql = "SELECT ce.chartEntryId, ce.chartId, ce.lastWeekPos, ce.thisWeekPos, ce.col1Val, ce.col2Val, ce.col3Val, ce.col4Val "
					+ "FROM chartEntry ce "
					+ "WHERE ce.chartId=? "
					+ "ORDER BY ce.thisWeekPos ";
			
			ps = c.prepareStatement( sql );
			
			int ix = 1;
			ps.setInt( ix++, chartRec.chartId );

			rs = ps.executeQuery();
			
			while ( rs.next() ) {
				int chartEntryId = rs.getInt( "chartEntryId" );
				int chartId = rs.getInt( "chartId" );
				int lastWeekPos = rs.getInt( "lastWeekPos"); 
				int thisWeekPos = rs.getInt( "thisWeekPos");
				String col1Val = rs.getString( "col1Val");
				String col2Val = rs.getString( "col2Val");
				String col3Val = rs.getString( "col3Val");
				String col4Val = rs.getString( "col4Val");
				
				ChartEntry entryRow = new ChartEntry( chartEntryId, chartId, lastWeekPos, thisWeekPos, col1Val, col2Val, col3Val, col4Val );
				chartRec.chartEntries.add( entryRow );
			}
			
			// The result set and statement are closed here on the normal path; the finally block
			// closes only the connection.
			rs.close();
			ps.close();
		}
    	catch ( javax.naming.NamingException e ) {
			// wrap the name exception to become an sql exeption
			throw new SQLException( sql + e.toString() );
		}
		finally {
			if ( c != null ) {
				c.close();
			}
		}
		
		return chartRec;
	}

	public static ChartType getChartTypeByHandle( String pChartTypeHandle ) throws SQLException {
		return ChartSql.getChartType( pChartTypeHandle, -1 );
	}

	public static ChartType getChartTypeById( int pChartTypeNo ) throws SQLException {
		return ChartSql.getChartType( null, pChartTypeNo );
	}

	/**
	 * A null handle or an id of zero or less leaves that filter out, and when both are given they
	 * are combined with AND. Only the first matching row is read, and null is returned when none
	 * matches.
	 */
	public static ChartType getChartType( String pChartTypeHandle, int pChartTypeNo ) throws SQLException {
		PreparedStatement ps = null;
		String sql = "SELECT t.chartTypeId, t.chartTypeHandle, t.chartTypeName, t.weekStartId, t.chartLength, t.col1Name, t.col2Name, t.col3Name, t.col4Name "
				+ "FROM chartType t ";
		String theWhere = "WHERE ";
		if ( pChartTypeHandle != null ) {
			sql += theWhere + "t.chartTypeHandle = ?";
			theWhere = "AND ";
		}
		// Here an id of zero counts as "not given", unlike getChartTypeList where zero is a real
		// filter value.
		if ( pChartTypeNo > 0 ) {
			sql += theWhere + "t.chartTypeId = ?";
			theWhere = "AND ";
		}
			
		ChartType rec = null;
		ResultSet rs = null;
		Connection c = null;
    	try {
    		c = DatabaseUtils.getDatabaseConnection();
			ps = c.prepareStatement( sql );
			
			int ix = 1;
			
			// Bind order has to follow the order the clauses were appended: with a handle and id
			// 5, the handle goes to index 1 and 5 to index 2.
			if ( pChartTypeHandle != null ) {
				ps.setString( ix++, pChartTypeHandle );
			}
			if ( pChartTypeNo > 0 ) {
				ps.setInt( ix++, pChartTypeNo );
			}

			rs = ps.executeQuery();
			
			if ( rs.next() ) {
				int chartTypeId = rs.getInt( "chartTypeId" );
				String chartTypeHandle = rs.getString( "chartTypeHandle" );
				String chartTypeName = rs.getString( "chartTypeName"); 
				int weekStartId = rs.getInt( "weekStartId");
				int chartLength = rs.getInt( "chartLength");
				String col1Name = rs.getString( "col1Name");
				String col2Name = rs.getString( "col2Name");
				String col3Name = rs.getString( "col3Name");
				String col4Name = rs.getString( "col4Name");
				
				rec = new ChartType( chartTypeId, chartTypeHandle, chartTypeName, weekStartId, chartLength, col1Name, col2Name, col3Name, col4Name );
			}
			
			rs.close();
			ps.close();
			// Committing ends the read transaction before the connection is returned.
			c.commit();
		}
    	catch ( javax.naming.NamingException e ) {
			// wrap the name exception to become an sql exeption
			throw new SQLException( sql + e.toString() );
		}
		finally {
			if ( c != null ) {
				c.close();
			}
		}
		
		return rec;
	}
	
	/**
	 * Returns a raw list of ChartType records sorted by name; a negative country or format id
	 * drops that filter, so (-1, -1) lists every chart type.
	 */
	public static ArrayList getChartTypeList( int pChartCountryId, int pChartFormatId ) throws SQLException {
		PreparedStatement ps = null;
		String sql = "SELECT DISTINCT t.chartTypeId, t.chartTypeHandle, t.chartTypeName, t.weekStartId, t.chartLength, t.col1Name, t.col2Name, t.col3Name, t.col4Name "
			+ "FROM chartType t ";
		
		String theWhere = "WHERE ";
		// The test is >= 0, so an id of 0 still filters on that value.
		if ( pChartCountryId >= 0 ) {
			sql += theWhere + "t.chartCountryId = ? ";
			theWhere = "AND ";
		}
		if ( pChartFormatId >= 0 ) {
			sql += theWhere + "t.chartFormatId = ? ";
			theWhere = "AND ";
		}
		
		sql += "ORDER BY t.chartTypeName ";
		
		ArrayList list = new ArrayList();
		ChartType rec = null;
		Connection c = null;
		ResultSet rs = null;
    	try {
			c = DatabaseUtils.getDatabaseConnection();
			ps = c.prepareStatement( sql );
			
			int ix = 1;
			if ( pChartCountryId >= 0 ) {
				ps.setInt( ix++, pChartCountryId );
			}
			if ( pChartFormatId >= 0 ) {
				ps.setInt( ix++, pChartFormatId );
			}
			
			rs = ps.executeQuery();
			
			while ( rs.next() ) {
				int chartTypeId = rs.getInt( "chartTypeId" );
				String chartTypeHandle = rs.getString( "chartTypeHandle" );
				String chartTypeName = rs.getString( "chartTypeName"); 
				int weekStartId = rs.getInt( "weekStartId");
				int chartLength = rs.getInt( "chartLength");
				String col1Name = rs.getString( "col1Name");
				String col2Name = rs.getString( "col2Name");
				String col3Name = rs.getString( "col3Name");
				String col4Name = rs.getString( "col4Name");
				
				rec = new ChartType( chartTypeId, chartTypeHandle, chartTypeName, weekStartId, chartLength, col1Name, col2Name, col3Name, col4Name );
				list.add( rec );
			}
			
			rs.close();
			ps.close();
			c.commit();
		}
    	catch ( javax.naming.NamingException e ) {
			// wrap the name exception to become an sql exeption
			throw new SQLException( sql + e.toString() );
		}
    	finally {
    		if ( c != null ) {
    			c.close();
    		}
    	}
		
		return list;
	}

	public static Chart getChartByHandles( int pChartTypeNo, int pYearNo, int pWeekNo ) throws SQLException {
		return ChartSql.getChart( -1, pChartTypeNo, pYearNo, pWeekNo );
	}

	public static Chart getChartById( int pChartNo ) throws SQLException {
		return ChartSql.getChart( pChartNo, -1, -1, -1 );
	}

	/**
	 * A positive pChartNo filters on the chart id; a positive pChartTypeNo adds type, year and
	 * week together, resolving a negative year or week first. Only the first matching row becomes
	 * the returned Chart, and null means no match.
	 */
	public static Chart getChart( int pChartNo, int pChartTypeNo, int pYearNo, int pWeekNo) throws SQLException {
		PreparedStatement ps = null;
		String sql = "SELECT c.chartId, c.chartTypeId, c.yearNo, c.weekNo, c.weekDesc " 
				+ "FROM chart c ";

		String theWhere = "WHERE ";
		if ( pChartNo > 0 ) {
			sql += theWhere + "c.chartId = ? ";
			theWhere = "AND ";
		}
		// With a chart type number of zero or less, none of these three conditions is added.
		if ( pChartTypeNo > 0 ) {
			sql += theWhere + "c.chartTypeId = ? AND c.yearNo = ? AND c.weekNo = ?";
			theWhere = "AND ";
			// Resolution runs before this method's connection is opened, and getYearNumbers uses
			// its own; an empty list means this type has no charts at all, so null is returned.
			if ( pYearNo < 0 ) { 
				// no year no passed, so provide the most recent
				ArrayList yearList = getYearNumbers( pChartTypeNo );
				if ( yearList.size() == 0 ) {
					return null;
				}
				else {
					// The year list is sorted descending, so element 0 is the newest year; for a
					// list of 3, 2, 1 the year becomes 3.
					pYearNo = NumberUtils.parseInt( yearList.get( 0 ), -1 );
				}
			}
			if ( pWeekNo < 0 ) {
				// no week number so give us the most recent
				ArrayList weekList = getWeekNumbers( pChartTypeNo, pYearNo );
				if ( weekList.size() == 0 ) {
					return null;
				}
				else {
					pWeekNo = NumberUtils.parseInt( weekList.get( 0 ), -1 );
				}
			}
		}
					
			
		Chart rec = null;
		ResultSet rs = null;
		Connection c = null;
    	try {
    		c = DatabaseUtils.getDatabaseConnection();
			ps = c.prepareStatement( sql );
			
			int ix = 1;
			// Parameters are bound in the same order the clauses were appended: chart id, then
			// type, year and week.
			if ( pChartNo > 0 ) {
				ps.setInt( ix++, pChartNo );
			}
			if ( pChartTypeNo > 0 ) {
				ps.setInt( ix++, pChartTypeNo );
				ps.setInt( ix++, pYearNo );
				ps.setInt( ix++, pWeekNo );
			}
					
			rs = ps.executeQuery();
			
			if ( rs.next() ) {
				int chartId = rs.getInt( "chartId" );
				int chartTypeId = rs.getInt( "chartTypeId" );
				int yearNo = rs.getInt( "yearNo" ); 
				int weekNo = rs.getInt( "weekNo");
				String weekDesc = rs.getString( "weekDesc");
				
				rec = new Chart( chartId, chartTypeId, yearNo, weekNo, weekDesc );
			}
			
			rs.close();
			ps.close();
			c.commit();
		}
    	catch ( javax.naming.NamingException e ) {
			// wrap the name exception to become an sql exeption
			throw new SQLException( sql + e.toString() );
		}
		finally {
			if ( c != null ) {
				c.close();
			}
		}

		return rec;
	}

	/**
	 * Returns Integer years for one chart type, largest first, so getChart can take index 0 as the
	 * newest; the list is empty when the type has no charts.
	 */
	public static ArrayList getYearNumbers( int pChartTypeNo ) throws SQLException {
		String sql = "";
		Connection c = null;
		ArrayList list = new ArrayList();
		try {
			c = DatabaseUtils.getDatabaseConnection();
			sql = "SELECT DISTINCT yearNo FROM chart WHERE chartTypeId=? ORDER BY yearNo DESC ";
			PreparedStatement ps = c.prepareStatement( sql );
			ps.setInt( 1, pChartTypeNo );

			ResultSet rs = ps.executeQuery();
			while ( rs.next() ) {
				list.add( new Integer( rs.getInt( "yearNo" ) ) );
			}
			rs.close();
			ps.close();
		}
		catch ( javax.naming.NamingException e ) {
			// wrap the name exception to become an sql exeption
			throw new SQLException( sql + e.toString() );
		}
		finally {
			if ( c != null ) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * Returns the chart headers of one type and year as Chart objects, highest week first, without
	 * their entries or chart type.
	 */
	public static ArrayList getWeekCharts( int pChartTypeNo, int pYearNo ) throws SQLException {
		String sql = "";
		Connection c = null;
		ArrayList list = new ArrayList();
		try {
			c = DatabaseUtils.getDatabaseConnection();
			sql = "SELECT DISTINCT c.chartId, c.chartTypeId, c.yearNo, c.weekNo, c.weekDesc " 
					+ "FROM chart c WHERE c.chartTypeId=? AND c.yearNo=? ORDER BY c.weekNo DESC ";
			PreparedStatement ps = c.prepareStatement( sql );
			ps.setInt( 1, pChartTypeNo );
			ps.setInt( 2, pYearNo );

			ResultSet rs = ps.executeQuery();
			while ( rs.next() ) {
				int chartId = rs.getInt( "chartId" );
				int chartTypeId = rs.getInt( "chartTypeId" );
				int yearNo = rs.getInt( "yearNo" ); 
				int weekNo = rs.getInt( "weekNo");
				String weekDesc = rs.getString( "weekDesc");

				list.add( new Chart( chartId, chartTypeId, yearNo, weekNo, weekDesc ) );
			}
			rs.close();
			ps.close();
		}
		catch ( javax.naming.NamingException e ) {
			// wrap the name exception to become an sql exeption
			throw new SQLException( sql + e.toString() );
		}
		finally {
			if ( c != null ) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * Weeks come back as Integers in descending order, so index 0 is the latest week of that year.
	 */
	public static ArrayList getWeekNumbers( int pChartTypeNo, int pYearNo ) throws SQLException {
		String sql = "";
		Connection c = null;
		ArrayList list = new ArrayList();
		try {
			c = DatabaseUtils.getDatabaseConnection();
			sql = "SELECT DISTINCT weekNo FROM chart WHERE chartTypeId=? AND yearNo=? ORDER BY weekNo DESC ";
			PreparedStatement ps = c.prepareStatement( sql );
			ps.setInt( 1, pChartTypeNo );
			ps.setInt( 2, pYearNo );

			ResultSet rs = ps.executeQuery();
			while ( rs.next() ) {
				list.add( new Integer( rs.getInt( "weekNo" ) ) );
			}
			rs.close();
			ps.close();
		}
		catch ( javax.naming.NamingException e ) {
			// wrap the name exception to become an sql exeption
			throw new SQLException( sql + e.toString() );
		}
		finally {
			if ( c != null ) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * Writes the header for one chart type, year and week and returns its chart id. An existing
	 * row is deleted and re-inserted under the same id, while a new row takes a database-generated
	 * id that is read back afterwards.
	 */
	public static int saveChart( int pChartTypeNo, int pYearNo, int pWeekNo, String pWeekDesc, String pWeekImportId ) throws SQLException {
		String sql = "";
		boolean chartExists = false;
		int chartId = -1;
		Connection c = null;
		try {
			c = DatabaseUtils.getDatabaseConnection();

			sql = "SELECT max( chartId ) theId FROM chart WHERE chartTypeId=? AND yearNo=? AND weekNo=? ";
			PreparedStatement ps = c.prepareStatement( sql );

			ps.setInt( 1, pChartTypeNo );
			ps.setInt( 2, pYearNo );
			ps.setInt( 3, pWeekNo );

			ResultSet rs = ps.executeQuery();
			if ( rs.next() ) {
				// MAX returns one row even when nothing matches, with a NULL value; checking
				// getString for null tells that apart, where getInt alone would give 0.
				chartExists = ( rs.getString( "theId" ) != null );
				if ( chartExists ) {
					chartId = rs.getInt( "theId" );
				}
			}
			rs.close();
			ps.close();

			if ( chartExists ) {
				// delete the existing chart, it is re-inserted with the same id below
				sql = "DELETE FROM chart WHERE chartId = ? ";
				ps = c.prepareStatement( sql );
				ps.setInt( 1, chartId );
				ps.executeUpdate();
				ps.close();
			}

			// When the chart exists the statement gains a sixth column and placeholder, giving
			// "... importId , chartId ) VALUES ( ?, ?, ?, ?, ?, ? )", with chartId bound last at
			// index 6.
			sql = "INSERT INTO chart ( chartTypeId, yearNo, weekNo, weekDesc, importId "
					+ ( ( chartExists ) ? ", chartId " : "" ) 
					+ ") VALUES ( ?, ?, ?, ?, ?"
					+ ( ( chartExists ) ? ", ? " : " " ) + ")";
			ps = c.prepareStatement( sql );
			int ix = 1;
			ps.setInt( ix++, pChartTypeNo );
			ps.setInt( ix++, pYearNo );
			ps.setInt( ix++, pWeekNo );
			ps.setString( ix++, pWeekDesc );
			ps.setString( ix++, pWeekImportId );
			if ( chartExists ) {
				ps.setInt( ix++, chartId );
			}

			ps.executeUpdate();
			ps.close();

			if ( !chartExists ) {
				// fetch the generated id if we have just inserted a new record
				sql = "SELECT MAX(c.chartId) maxChartId FROM chart c WHERE c.chartTypeId = ? AND yearNo = ? AND weekNo = ?";
				ps = c.prepareStatement( sql );
				ix = 1;
				ps.setInt( ix++, pChartTypeNo );
				ps.setInt( ix++, pYearNo );
				ps.setInt( ix++, pWeekNo );

				rs = ps.executeQuery();
				if ( rs.next() ) {
					chartId = rs.getInt( "maxChartId" );
				}
				rs.close();
				ps.close();
			}

			// The delete, insert and id lookup are committed together in one transaction.
			c.commit();
		}
		catch ( javax.naming.NamingException e ) {
			// wrap the name exception to become an sql exeption
			throw new SQLException( sql + e.toString() );
		}
		finally {
			if ( c != null ) {
				c.close();
			}
		}

		return chartId;
	}

	/**
	 * Inserts one entry row for an existing chart id. The returned ChartEntry is built from the
	 * arguments, not read back from the table, and only its chartId is set afterwards.
	 */
	public static ChartEntry saveChartEntry( int pChartId, int pLastWeekPos, int pThisWeekPos, String pCol1Val, String pCol2Val, String pCol3Val, String pCol4Val ) throws SQLException {
		String sql = "INSERT INTO chartEntry ( chartId, lastWeekPos, thisWeekPos, col1Val, col2Val, col3Val, col4Val ) VALUES ( ?, ?, ?, ?, ?, ?, ? )";
		PreparedStatement ps = null;
		ChartEntry rec = null;
		Connection c = null;
		try {
			c = DatabaseUtils.getDatabaseConnection();
			ps = c.prepareStatement( sql );
			
			int ix = 1;
			ps.setInt( ix++, pChartId );
			ps.setInt( ix++, pLastWeekPos );
			ps.setInt( ix++, pThisWeekPos );
			// A null column value is bound with setNull as VARCHAR so the column is stored as SQL
			// NULL; the other three columns follow the same pattern.
			if ( pCol1Val == null ) {
				ps.setNull( ix++, Types.VARCHAR );
			}
			else {
				ps.setString( ix++, pCol1Val );
			}
			if ( pCol2Val == null ) {
				ps.setNull( ix++, Types.VARCHAR );
			}
			else {
				ps.setString( ix++, pCol2Val );
			}
			if ( pCol3Val == null ) {
				ps.setNull( ix++, Types.VARCHAR );
			}
			else {
				ps.setString( ix++, pCol3Val );
			}
			if ( pCol4Val == null ) {
				ps.setNull( ix++, Types.VARCHAR );
			}
			else {
				ps.setString( ix++, pCol4Val );
			}

			ps.executeUpdate();
			ps.close();
			
			rec = new ChartEntry( pLastWeekPos, pThisWeekPos, pCol1Val, pCol2Val, pCol3Val, pCol4Val );
			rec.chartId = pChartId;
			
			c.commit();
		}
		catch ( javax.naming.NamingException e ) {
			// wrap the name exception to become an sql exeption
			throw new SQLException( sql + e.toString() );
		}
		finally {
			if ( c != null ) {
				c.close();
			}
		}
		
		return rec;
	}


}
