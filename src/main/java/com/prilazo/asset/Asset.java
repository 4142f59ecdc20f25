package com.prilazo.asset;

import com.prilazo.asset.image.PostProcess;
import com.prilazo.databean.BasicDataBean;
import com.prilazo.databean.DataBean;
import com.prilazo.logger.Log;
import com.prilazo.utils.FileUtils;
import com.prilazo.utils.NumberUtils;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.SiteUtils;

import java.awt.Dimension;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class Asset extends BasicDataBean
{
	public static int MAX_FILE_NAME_LENGTH = 50;
	public static int MAX_CAPTION_LENGTH = 250;

	private PropertyFile dataDictionary;
	private boolean addIdToPath = true;

	public int assetId = super.intEmpty;
	public int assetTypeId = super.intEmpty;
	public int assetWidth = super.intEmpty;
	public int assetHeight = super.intEmpty;
	public long fileByteSize = super.longEmpty;
	public String fileName;
	public String fileExtension;
	public String fileCaption;

	public ArrayList postProcesses;

	private AssetType assetType;

	public Asset()
	{
		super.tableName = "assets";
		super.primaryKeyFieldNames = new String[] { "assetId" };

		postProcesses = new ArrayList();

		dataDictionary = PropertyFile.getDataDictionary();

		assetType = new AssetType();
	}


	public Asset( int assetId )
		throws SQLException
	{
		this();

		this.assetId = assetId;
		this.getRow();
	}


	public Asset( int assetId, java.sql.Connection conn )
		throws SQLException
	{
		this();

		this.assetId = assetId;
		super.conn = conn;
		this.getRow();
	}


	// New asset without an id and without known dimensions.
	public Asset( int assetTypeId,
	              String fileName, long fileByteSize, String fileExtension, String fileCaption )
	{
		this( assetTypeId, fileName, fileByteSize, fileExtension, fileCaption, -1, -1, true );
	}


	// New asset without an id.
	public Asset( int assetTypeId,
	              String fileName, long fileByteSize, String fileExtension, String fileCaption,
	              int assetWidth, int assetHeight )
	{
		this( assetTypeId, fileName, fileByteSize, fileExtension, fileCaption, assetWidth, assetHeight, true );
	}


	// New asset without an id; addIdToPath controls whether the id is appended to the file name.
	public Asset( int assetTypeId,
	              String fileName, long fileByteSize, String fileExtension, String fileCaption,
	              int assetWidth, int assetHeight, boolean addIdToPath )
	{
		this( -1, assetTypeId,
		      fileName, fileByteSize, fileExtension, fileCaption,
		      assetWidth, assetHeight );

		this.addIdToPath = addIdToPath;
	}


	// File name and caption are truncated to their maximum lengths.
	public Asset( int assetId, int assetTypeId,
	              String fileName, long fileByteSize, String fileExtension, String fileCaption,
	              int assetWidth, int assetHeight )
	{
		this();

		this.assetId = assetId;
		this.assetTypeId = assetTypeId;
		this.fileName = fileName.substring( 0, Math.min( fileName.length(), MAX_FILE_NAME_LENGTH ) );
		this.fileByteSize = fileByteSize;
		this.fileExtension = fileExtension;
		this.fileCaption = ( fileCaption == null ) ? null : fileCaption.substring( 0, Math.min( fileCaption.length(), MAX_CAPTION_LENGTH ) );
		this.assetWidth = assetWidth;
		this.assetHeight = assetHeight;
	}


	// Called after the row has been inserted.
	public void postInsert( DataBean bean )
	{
		this.postSelect( bean );
	}


	// Called after the row has been read; loads the asset type and its post-processes.
	public void postSelect( DataBean bean )
	{
		try
		{
			if ( bean.getDatabaseConnection() != null )
			{
				postProcesses = ( new AssetTypePostProcess() ).getRows( "app.assetTypeId=" + assetTypeId, bean.getDatabaseConnection() );
				assetType = new AssetType( assetTypeId, bean.getDatabaseConnection() );
			}
			else
			{
				postProcesses = ( new AssetTypePostProcess() ).getRows( "app.assetTypeId=" + assetTypeId );
				assetType = new AssetType( assetTypeId );
			}
		}
		catch ( SQLException e )
		{
			Log.logException( this, "postSelect", e );
		}
	}


	// Returns the file name that only the server should see.
	public String getFilesystemFilePath()
	{
		return getFileSubFolders() + getFileName();
	}


	// Returns the file name that a user of the site should see.
	public String getFilePath()
	{
		return getFileSubFolders( "/" ) + getFileName();
	}


	public String getFileName()
	{
		return getFileNameMinusExtension() + ( ( fileExtension == null ) ? "" : ( "." + fileExtension ) );
	}


	public String getFileNameMinusExtension()
	{
		return fileName + ( addIdToPath ? "_" + assetId : "" );
	}


	// Returns the file name that only the server should see.
	public String getFilesystemImagePath( PostProcess postProcess )
	{
		return getFileSubFolders() + getImageName( postProcess );
	}


	// Returns the file name that a user of the site should see.
	public String getImagePath( String name )
	{
		return getImagePath( getPostProcess( name ) );
	}


	// Returns the file name that a user of the site should see.
	public String getImagePath( PostProcess postProcess )
	{
		return getFileSubFolders( "/" ) + getImageName( postProcess );
	}


	public String getImageName( PostProcess postProcess )
	{
		return getImageNameMinusExtension( postProcess ) + "." + postProcess.fileExtension;
	}


	public String getImageNameMinusExtension( PostProcess postProcess )
	{
		return getFileNameMinusExtension() + "_" + postProcess.postProcessId;
	}


	public String getFileSubFolders()
	{
		return getFileSubFolders( dataDictionary.getString( "dirsep" ) );
	}


	public String getFileBaseDir()
	{
		return assetType.getFileBaseDir();
	}


	public String getImageBaseDir( String name )
	{
		return assetType.getImageBaseDir();
	}


	public String getFileSubFolders( String separator )
	{
		String subFolders = "";

		for ( int i = 0; i < dataDictionary.getInt( "asset.sub.folder.depth", 0 ); i++ )
		{
			subFolders = subFolders + getFileSubFolder( i ) + separator;
		}

		return subFolders;
	}


	// Determines the first sub-folder for this asset's file based on its
	// name.  Numeric names all go into a 'zero' folder.
	public char getFileSubFolder()
	{
		return getFileSubFolder( 0 );
	}


	// Determines the sub-folder at the given depth for this asset's file
	// based on its name.  Digits all go into a 'zero' folder.
	public char getFileSubFolder( int offset )
	{
		char letter = '0';

		if ( ( fileName != null )
		        && ( fileName.length() > offset ) )
		{
			letter = fileName.toLowerCase().charAt( offset );

			if ( ( letter >= '0' )
			        && ( letter <= '9' ) )
			{
				letter = '0';
			}
		}

		return letter;
	}


	// Get a post-process from the collective set that applies to this
	// asset from its asset type.
	public PostProcess getPostProcess( String processName )
	{
		for ( int i = 0; ( postProcesses != null )
		                 && ( i < postProcesses.size() ); i++ )
		{
			PostProcess process = ( PostProcess )postProcesses.get( i );

			if ( process.processName.equals( processName ) )
			{
				return process;
			}
		}

		return null;
	}


	// Extract the id, base name and extension from an asset file name.
	public void getAssetFromFileName( String fileName )
	{
		// Must have an extension and exactly one underscore.
		if ( fileName.lastIndexOf( "." ) != -1 && fileName.lastIndexOf( "_" ) != -1 && fileName.lastIndexOf( "_" ) == fileName.indexOf( "_" ) )
		{
			// Extension is after the last dot.
			this.fileExtension = fileName.substring( fileName.lastIndexOf( "." ) + 1, fileName.length() );
			// Id is from the underscore to the last dot.
			this.assetId = NumberUtils.parseInt( fileName.substring( fileName.lastIndexOf( "_" ) + 1, fileName.lastIndexOf( "." ) ), -1 );
			// Name is before the underscore.
			this.fileName = fileName.substring( 0, fileName.lastIndexOf( "_" ) );
		}
	}


	public void deleteFiles( String fileBaseDir, String imageBaseDir, ArrayList filesInContent )
		throws IOException
	{
		deleteFiles( fileBaseDir, imageBaseDir );
	}


	public void deleteFiles()
		throws IOException
	{
		String webappRoot = SiteUtils.getWebappRoot() + dataDictionary.getString( "dirsep" );
		deleteFiles( webappRoot + getFileBaseDir(), webappRoot + getImageBaseDir( null ) );
	}


	// Remove any files on disk that relate to this asset.
	public void deleteFiles( String fileBaseDir, String imageBaseDir )
		throws IOException
	{
		AssetTypePostProcess postProcess;

		// Start with the actual file.
		String fileNamePath = fileBaseDir + dataDictionary.getString( "dirsep" ) + getFilesystemFilePath();

		try
		{
			FileUtils.deleteFile( fileNamePath );
		}
		catch ( IOException e1 )
		{
			Log.logException( this, "deleteFiles: " + fileNamePath, e1 );
		}

		// And then any images.
		for ( int i = 0; ( postProcesses != null )
		                 && ( i < postProcesses.size() ); i++ )
		{
			postProcess = ( AssetTypePostProcess )postProcesses.get( i );

			fileNamePath = imageBaseDir + dataDictionary.getString( "dirsep" ) + getFilesystemImagePath( postProcess );

			try
			{
				FileUtils.deleteFile( fileNamePath );
			}
			catch ( IOException e2 )
			{
				Log.logException( this, "deleteFiles: " + fileNamePath, e2 );
			}
		}
	}


	public Dimension getAssetDimensions()
	{
		// Null handling.
		if ( isEmpty( new Integer( assetWidth ) )
		        || isEmpty( new Integer( assetHeight ) ) )
		{
			return null;
		}

		return new Dimension( assetWidth, assetHeight );
	}


	public Dimension getImageDimensions( String name )
	{
		return getImageDimensions( getPostProcess( name ) );
	}


	public Dimension getImageDimensions( PostProcess postProcess )
	{
		// Null handling.
		if ( isEmpty( new Integer( assetWidth ) )
		        || isEmpty( new Integer( assetHeight ) ) )
		{
			return null;
		}

		Dimension boundingBox = postProcess.getBoundingDimensions( assetWidth, assetHeight );
		float xScale = 1;
		float yScale = 1;
		int newWidth = assetWidth;
		int newHeight = assetHeight;
		int maxWidth = boundingBox.width;
		int maxHeight = boundingBox.height;

		// Calculate the image's dimensions.
		if ( maxWidth > 0 )
		{
			xScale = maxWidth / ( float )assetWidth;
		}

		if ( maxHeight > 0 )
		{
			yScale = maxHeight / ( float )assetHeight;
		}

		// Scale to the smallest bounding box of all those defined.
		float scale = Math.min( xScale, yScale );

		// Only scale down when the asset exceeds the bounding box.
		if ( ( ( maxWidth > 0 )
		       && ( assetWidth > maxWidth ) )
		        || ( ( maxHeight > 0 )
		             && ( assetHeight > maxHeight ) ) )
		{
			// Calculate the new width.
			newWidth = ( int )( assetWidth * scale );
			// Calculate the new height.
			newHeight = ( int )( assetHeight * scale );
		}

		return new Dimension( newWidth, newHeight );
	}
}
