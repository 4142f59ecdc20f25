/*
 * Holds one tracked retailer's import and reporting settings and exposes them through the
 * ExternalItem interface. Both constructors set all public fields: one takes booleans, the other
 * takes the two flags as strings and parses them. The item getters map the retailer onto generic
 * item slots: name as item name, short name as strap, last report date as start date. There is no
 * remote id, end date or body. The layout JSP is not set by either constructor and must be set
 * separately after construction.
 */
package com.prilazo.extsite.external.exttracked;

import com.prilazo.extsite.external.ExternalItem;
import com.prilazo.utils.BooleanUtils;

import java.util.Date;

public class ExtTrackedRetailer implements ExternalItem
{
    /**
     * All data fields are public and mutable, so any holder can change them after construction.
     */
    public  int WfcMinimumFigure;
    public  int WfcMaximumFigure;
    public  int formOrder;
    public  int importTypeId;
    public int storecount;
    public String name;
    public  String shortname;
    public Date lastimport;
    public  String parseparams;
    public  Date lastreportdate;
    public  boolean available;
    public  boolean distributer;
    
    //extra field to hold the layout jsp to display for the retailers
    private String layoutJsp;

    /**
     * Constructor
     */
    public ExtTrackedRetailer(String name, String shortname, int storecount, Date lastimport, String parseparams, Date lastreportdate, int importTypeId, boolean available, int WfcMinimumFigure, int WfcMaximumFigure, int formOrder, boolean distributer)
    {
	this.name = name;
	this.shortname = shortname;
	this.storecount = storecount;
	this.lastimport = lastimport;
	this.parseparams = parseparams;
	this.lastreportdate = lastreportdate;
	this.importTypeId = importTypeId;
	this.available = available;
	this.WfcMinimumFigure = WfcMinimumFigure;
	this.WfcMaximumFigure = WfcMaximumFigure;
	this.formOrder = formOrder;
	this.distributer = distributer;
    }
    
    /**
     * Constructor taking the boolean flags as strings
     */
    public ExtTrackedRetailer(String name, String shortname, int storecount, Date lastimport, String parseparams, Date lastreportdate, int importTypeId, String available, int WfcMinimumFigure, int WfcMaximumFigure, int formOrder, String distributer)
    {
	// Converts available and distributer with BooleanUtils.parseBoolean before delegating; how
	// each string maps to true or false is decided there.
	this(name, shortname, storecount,lastimport,parseparams,lastreportdate,importTypeId,BooleanUtils.parseBoolean(available),WfcMinimumFigure,WfcMaximumFigure,formOrder, BooleanUtils.parseBoolean(distributer));
    }
    
    /**
     * Neither constructor sets the layout, so getLayoutJsp returns null until this is called.
     */
    public void setLayoutJsp(String layoutJsp)
    {
	this.layoutJsp = layoutJsp;
    }

    public String getLayoutJsp()
    {
	return layoutJsp;
    }
    
    /**
     * Printing or concatenating a retailer shows its name, which is null if constructed with a
     * null name.
     */
    public String toString()
    {
        return name;
    }

    /*
     ***********************************************************
     * getRemoteItemId
     * Always -1, retailers have no remote item id
     */
    public int getRemoteItemId()
    {
	return -1;
    }


    /*
     ***********************************************************
     * getItemName
     */
    public String getItemName()
    {
	return name;
    }

    /*
     ***********************************************************
     * getItemStartDate
     * The last report date
     */
    public Date getItemStartDate()
    {
	return lastreportdate;
    }

    /*
     ***********************************************************
     * getItemEndDate
     * Always null
     */
    public Date getItemEndDate()
    {
	return null;
    }


    /*
     ***********************************************************
     * getItemStrap
     */
    public String getItemStrap()
    {
	// The short name fills the strap slot, while the full name is the item name.
	return shortname;
    }

    /*
     ***********************************************************
     * getItemBody
     */
    public String getItemBody()
    {
	// Retailers carry no body text, so callers must handle null here.
	return null;
    }
    
}
