/*
 * Models a link between an asset type and an image post-process, read from a join of the
 * post-process table with the asset-type link table. Rows are keyed on both ids and ordered by
 * asset type id. Field names map to column names unchanged. The rows for one asset type are
 * fetched by a filter on the link table's alias.
 */
package com.prilazo.asset;

import com.prilazo.asset.image.PostProcess;
import com.prilazo.databean.BasicDataBean;

import java.sql.SQLException;
import java.util.ArrayList;

public class AssetTypePostProcess extends PostProcess
{
	public int assetTypeId;

	// Maps an entity's field name to a database column name; here unchanged.
	public String mapFieldToColumn( String fieldName )
	{
		return fieldName;
	}


	public AssetTypePostProcess()
	{
		// The "app" alias is what filters such as "app.assetTypeId=" here and in Asset.postSelect
		// refer to, so renaming it breaks those filters.
		super.tableName = "imagePostProcesses pp INNER JOIN assetTypePostProcesses app ON app.postProcessId = pp.postProcessId";
		super.primaryKeyFieldNames = new String[] { "postProcessId", "assetTypeId" };
		super.orderByFieldNames = new String[][] { { "assetTypeId", "ASC" } };
	}


	public AssetTypePostProcess( int assetTypeId )
		throws SQLException
	{
		this();

		this.assetTypeId = assetTypeId;
		this.getRow();
	}


	public AssetTypePostProcess( int assetTypeId, int postProcessId, String processName, int landscapeX, int landscapeY, int square, double squareAspectTolerance, int portraitX, int portraitY, String fileExtension, String backFill )
	{
		this.assetTypeId = assetTypeId;
		super.postProcessId = postProcessId;
		super.processName = processName;
		super.landscapeX = landscapeX;
		super.landscapeY = landscapeY;
		super.square = square;
		super.squareAspectTolerance = squareAspectTolerance;
		super.portraitX = portraitX;
		super.portraitY = portraitY;
		super.fileExtension = fileExtension;
		super.backFill = backFill;
	}


	public ArrayList getAssetTypePostProcesses( int assetTypeId )
		throws SQLException
	{
		ArrayList assetTypePostProcesses = new ArrayList();

		try
		{
			// The empty list set above is replaced by whatever getRows returns.
			assetTypePostProcesses = this.getRows( "app.assetTypeId=" + assetTypeId );
		}
		catch ( SQLException e )
		{
			System.out.println( "extSite: AssetTypePostProcess: getAssetTypePostProcesses: SQLException: " + e.toString() );
			// The error is printed to standard output and then rethrown, so callers still see the
			// failure.
			throw e;
		}

		return assetTypePostProcesses;
	}
}
