/*
 * Loads an asset type row from the assetTypes table by id, optionally on a given connection, and
 * resolves where its original and processed files live. Each directory comes from a per-type data
 * dictionary key, else from asset.dir plus the type's handle, or asset.dir/general when the handle
 * is null or empty.
 */
package com.prilazo.asset;

import com.prilazo.databean.BasicDataBean;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;

public class AssetType extends BasicDataBean
{
	public int assetTypeId = super.intEmpty;
	public String assetTypeHandle;
	public String assetTypeName;

	public AssetType()
	{
		super.tableName = "assetTypes";
		super.primaryKeyFieldNames = new String[] { "assetTypeId" };
	}


	public AssetType( int assetTypeId )
		throws SQLException
	{
		this();

		this.assetTypeId = assetTypeId;
		// The id must be set first because it is the primary key the row is read by.
		this.getRow();
	}


	public AssetType( int assetTypeId, java.sql.Connection conn )
		throws SQLException
	{
		this();

		this.assetTypeId = assetTypeId;
		super.conn = conn;
		// The connection is set before getRow so that the read uses it.
		this.getRow();
	}


	public String getFileBaseDir()
	{
		PropertyFile dataDictionary = PropertyFile.getDataDictionary();
		String baseDir = dataDictionary.getString( "asset.dir.original." + assetTypeId );

		if ( baseDir == null )
		{
			baseDir = dataDictionary.getString( "asset.dir" ) + "/" + assetTypeHandle;

			// This check runs after the path is built, so a null handle, which string
			// concatenation would turn into "null" in the path, is replaced by the general folder.
			if ( StringUtils.nullString( assetTypeHandle ).equals( "" ) )
			{
				baseDir = dataDictionary.getString( "asset.dir" ) + "/general";
			}
		}

		return baseDir;
	}


	public String getImageBaseDir()
	{
		PropertyFile dataDictionary = PropertyFile.getDataDictionary();
		String baseDir = dataDictionary.getString( "asset.dir.processed." + assetTypeId );

		if ( baseDir == null )
		{
			baseDir = dataDictionary.getString( "asset.dir" ) + "/" + assetTypeHandle;

			if ( StringUtils.nullString( assetTypeHandle ).equals( "" ) )
			{
				baseDir = dataDictionary.getString( "asset.dir" ) + "/general";
			}
		}

		return baseDir;
	}
}
