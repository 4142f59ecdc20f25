/*
 * Holds one position line of a chart: last and this week's positions plus up to four column
 * values, some of which may be null.
 */
package com.prilazo.extsite.charts;

public class ChartEntry
{
	public int chartEntryId;
	public int chartId;
	public int lastWeekPos;
	public int thisWeekPos;
	public String col1Val;
	public String col2Val;
	public String col3Val;
	public String col4Val;

	public ChartEntry( int chartEntryId, int chartId, int lastWeekPos, int thisWeekPos, String col1Val, String col2Val, String col3Val, String col4Val )
	{
		this.chartEntryId = chartEntryId;
		this.chartId = chartId;
		this.lastWeekPos = lastWeekPos;
		this.thisWeekPos = thisWeekPos;
		this.col1Val = col1Val;
		this.col2Val = col2Val;
		this.col3Val = col3Val;
		this.col4Val = col4Val;
	}

	/**
	 * For an entry not yet stored; both ids stay -1.
	 */
	public ChartEntry( int lastWeekPos, int thisWeekPos, String col1Val, String col2Val, String col3Val, String col4Val )
	{
		this.chartEntryId = -1;
		this.chartId = -1;
		this.lastWeekPos = lastWeekPos;
		this.thisWeekPos = thisWeekPos;
		this.col1Val = col1Val;
		this.col2Val = col2Val;
		this.col3Val = col3Val;
		this.col4Val = col4Val;
	}

}
