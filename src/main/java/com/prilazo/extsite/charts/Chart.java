/*
 * Holds one chart: its year and week, its type, and the entries added to it. A chart built from a
 * ChartType starts with id -1; saveAndPopulateIdField stores it through ChartSql and takes the new
 * id, and only after that should addAndSaveChartEntry be called, since each entry is saved under
 * the current chartId.
 */
package com.prilazo.extsite.charts;

import com.prilazo.extsite.charts.sql.ChartSql;

import java.sql.SQLException;
import java.util.ArrayList;

public class Chart
{
	public int chartId;
	public int chartTypeId;
	public int yearNo;
	public int weekNo;
	public String weekDesc;
	public ChartType chartType;
	public ArrayList chartEntries;

	/**
	 * For a chart not yet stored; chartType must be non-null, because saveAndPopulateIdField reads
	 * its id.
	 */
	public Chart( ChartType chartType, int yearNo, int weekNo, String weekDesc )
	{
		this.chartId = -1;
		this.chartTypeId = chartType.chartTypeId;
		this.yearNo = yearNo;
		this.weekNo = weekNo;
		this.weekDesc = weekDesc;
		this.chartType = chartType;
		this.chartEntries = new ArrayList();
	}

	/**
	 * For a chart whose row already exists; chartType stays null, so saveAndPopulateIdField cannot
	 * be used on it.
	 */
	public Chart( int chartId, int chartTypeId, int yearNo, int weekNo, String weekDesc )
	{
		this.chartId = chartId;
		this.chartTypeId = chartTypeId;
		this.yearNo = yearNo;
		this.weekNo = weekNo;
		this.weekDesc = weekDesc;
		this.chartType = null;
		this.chartEntries = new ArrayList();
	}

	public void addAndSaveChartEntry( int lastWeekPos, int thisWeekPos, String col1Val, String col2Val, String col3Val, String col4Val )
		throws SQLException
	{
		// Saves the entry first and adds the ChartEntry that ChartSql returns to the in-memory
		// list.
		this.chartEntries.add( ChartSql.saveChartEntry( this.chartId, lastWeekPos, thisWeekPos, col1Val, col2Val, col3Val, col4Val ) );
	}

	public int saveAndPopulateIdField( String loaded )
		throws SQLException
	{
		// The loaded value is passed through to ChartSql with the chart fields.
		this.chartId = ChartSql.saveChart( this.chartType.chartTypeId, this.yearNo, this.weekNo, this.weekDesc, loaded );
		return this.chartId;
	}
}
