/*
 * Maps a file's extension to an icon file name held in a property file, falling back to
 * icon.default, and prefixes the large or small icon directory to build an image reference; the
 * instance methods pass the extension parsed in the constructor to the static ones.
 */
package com.prilazo.asset;

import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.StringUtils;

public class AssetIcon
{
	private static String ASSET_ICON_PROPS = "com.prilazo.properties.AssetIcon";
	private static PropertyFile assetIconProps = new PropertyFile( ASSET_ICON_PROPS );
	// The file's extension.
	private String extension = "unknown";


	public AssetIcon( String fileName )
	{
		if ( fileName.lastIndexOf( "." ) != -1 )
		{
			// Takes the text after the last dot, so "a.tar.gz" gives "gz"; a name with no dot
			// keeps "unknown".
			extension = fileName.substring( fileName.lastIndexOf( "." ) + 1, fileName.length() );
		}
	}


	public String getIconFile()
	{
		return getIconFile( extension );
	}


	public static String getIconFile( String extension )
	{
		return StringUtils.nullReplace( assetIconProps.getString( "icon." + extension ), assetIconProps.getString( "icon.default" ) );
	}


	public String getIconImageRef()
	{
		return getIconImageRef( extension );
	}


	public static String getIconImageRef( String extension )
	{
		return assetIconProps.getString( "dir.large" ) + "/" + getIconFile( extension );
	}


	public String getSmallIconImageRef()
	{
		return getSmallIconImageRef( extension );
	}


	public static String getSmallIconImageRef( String extension )
	{
		return assetIconProps.getString( "dir.small" ) + "/" + getIconFile( extension );
	}
}
