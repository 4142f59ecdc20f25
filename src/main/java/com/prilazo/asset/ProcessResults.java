package com.prilazo.asset;

import java.util.ArrayList;
import java.util.TreeMap;

public class ProcessResults
{
	public ArrayList assets;
	public TreeMap saveLog;

	public ProcessResults( ArrayList assets, TreeMap saveLog )
	{
		this.assets = assets;
		this.saveLog = saveLog;
	}


	// Fetch the save log entry for the asset by its file name.
	public String getSaveLog( Asset asset )
	{
		return ( String )saveLog.get( asset.getFileName() );
	}
}
