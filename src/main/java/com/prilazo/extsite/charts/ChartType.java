/*
 * Describes one kind of chart: its handle, name, how many positions it has and up to four named
 * value columns. noOfCols is worked out in the constructor from the column names and is used by
 * the importer to know how many fields to read; lookup by handle goes through ChartSql.
 */
package com.prilazo.extsite.charts;

import com.prilazo.extsite.charts.sql.ChartSql;

import java.sql.SQLException;

public class ChartType
{
	public int chartTypeId;
	public String chartTypeHandle;
	public String chartTypeName;
	public int weekStartId;
	public int chartLength; // number of positions in chart
	public int noOfCols;
	public String col1Name;
	public String col2Name;
	public String col3Name;
	public String col4Name;
	public int chartFormatId;
	public int chartCountryId;

	/**
	 * noOfCols counts the leading non-null names and stops at the first null, so names col1, col2,
	 * null, col4 give 2, and col4 is then never imported.
	 */
	public ChartType( int chartTypeId, String chartTypeHandle, String chartTypeName, int weekStartId, int chartLength, String col1Name, String col2Name, String col3Name, String col4Name )
	{
		this.chartTypeId = chartTypeId;
		this.chartTypeHandle = chartTypeHandle;
		this.chartTypeName = chartTypeName;
		this.weekStartId = weekStartId;
		this.chartLength = chartLength;
		this.col1Name = col1Name;
		this.col2Name = col2Name;
		this.col3Name = col3Name;
		this.col4Name = col4Name;
		this.noOfCols = 0;
		if ( this.col1Name != null )
		{
			this.noOfCols = 1;
			if ( this.col2Name != null )
			{
				this.noOfCols = 2;
				if ( this.col3Name != null )
				{
					this.noOfCols = 3;
					if ( this.col4Name != null )
					{
						this.noOfCols = 4;
					}
				}
			}
		}
	}

	/**
	 * The shorter constructor leaves chartFormatId and chartCountryId at 0.
	 */
	public ChartType( int chartTypeId, String chartTypeHandle, String chartTypeName, int weekStartId, int chartLength, String col1Name, String col2Name, String col3Name, String col4Name, int chartFormatId, int chartCountryId )
	{
		this( chartTypeId, chartTypeHandle, chartTypeName, weekStartId, chartLength, col1Name, col2Name, col3Name, col4Name );
		this.chartFormatId = chartFormatId;
		this.chartCountryId = chartCountryId;
	}

	/**
	 * Returns what ChartSql returns for the handle; the importer treats null as an unknown handle.
	 */
	public static ChartType getChartTypeByHandle( String chartTypeHandle )
		throws SQLException
	{
		return ChartSql.getChartTypeByHandle( chartTypeHandle );
	}
}
