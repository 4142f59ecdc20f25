package com.prilazo.asset;

import com.prilazo.asset.image.ImageProcessor;
import com.prilazo.databean.BasicDataBean;
import com.prilazo.logger.Log;
import com.prilazo.utils.FileUtils;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.SiteUtils;
import com.prilazo.utils.StringUtils;
import com.prilazo.utils.UnzipUtils;
import com.prilazo.utils.UploadUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class AssetManager
{
	private static PropertyFile dataDictionary;
	static Class assetManagerClass;

	public static ProcessResults processUpload( int assetTypeId, UploadUtils uploadUtils, String fileId, String caption, boolean processImage )
	{
		return processUpload( assetTypeId, uploadUtils, null, fileId, caption, processImage );
	}


	public static ProcessResults processUpload( int assetTypeId, UploadUtils uploadUtils, String assetName, String fileId, String caption, boolean processImage )
	{
		String fileName = null;
		String fileExt = null;
		ArrayList assets = new ArrayList();
		TreeMap saveLog = new TreeMap();

		// Find the upload in the form.
		int thisFile = uploadUtils.getFileNumber( fileId );

		// Skip if this field did not submit a file.
		if ( !uploadUtils.isFileMissing( thisFile ) )
		{
			dataDictionary = PropertyFile.getDataDictionary();
			String saveDir = SiteUtils.getWebappRoot() + dataDictionary.getString( "dirsep" ) + dataDictionary.getString( "asset.dir.upload" );
			// Make a unique identifier for the file based on date and time.
			String base = new SimpleDateFormat( "yyyyMMddHHmmssSSS" ).format( new Date() );

			// If no name was supplied, use the caption.  If that is missing, use the date/time stamp.
			if ( StringUtils.nullString( assetName ).trim().equals( "" ) )
			{
				String newName = StringUtils.replace( StringUtils.nullString( caption ).trim().toLowerCase(), "[^a-z0-9]+", "" );

				if ( !newName.equals( "" ) )
				{
					assetName = newName;
				}
				else
				{
					assetName = base;
				}
			}

			try
			{
				// A file the server would run is refused before it is written under the webapp root.
				if ( isServerExecutable( uploadUtils.getFileExt( thisFile ) ) )
				{
					assets.add( null );
					return new ProcessResults( assets, saveLog );
				}

				// Write the file.
				fileName = uploadUtils.saveFile( thisFile, saveDir, base );
				// Get the extension.
				fileExt = uploadUtils.getFileExt( thisFile );

				// Check to make sure the file type is a zip file AND should be processed as such.
				if ( isZipFile( fileExt )
				        && processImage )
				{
					// Unzip the file.
					UnzipUtils unzipper = new UnzipUtils( fileName );
					// Get all file names from the zip file.
					ArrayList zipFiles = unzipper.getFileNames();

					for ( int currentFile = 0; currentFile < zipFiles.size(); currentFile++ )
					{
						String unzippedFileName = ( String )zipFiles.get( currentFile );
						String entryName = unzippedFileName.substring( Math.max( unzippedFileName.lastIndexOf( '/' ), unzippedFileName.lastIndexOf( '\\' ) ) + 1 );
						String localSaveDir = StringUtils.replace( fileName, fileExt + "$", FileUtils.getExtension( entryName ) );

						if ( isServerExecutable( FileUtils.getExtension( entryName ) ) )
						{
							assets.add( null );
							continue;
						}

						unzipper.writeToFile( unzippedFileName, localSaveDir );

						assets.add( processAsset( assetTypeId, localSaveDir, assetName, caption, saveLog ) );
					}

					// Remove the original uploaded file.
					FileUtils.deleteFile( fileName );
				}
				else
				{
					assets.add( processAsset( assetTypeId, fileName, assetName, caption, saveLog ) );
				}
			}
			catch ( IOException e1 )
			{
				Log.logException( ( ( assetManagerClass == null ) ? ( assetManagerClass = classForName( "com.prilazo.asset.AssetManager" ) ) : assetManagerClass ), "processUpload", e1 );
			}
		}

		return new ProcessResults( assets, saveLog );
	}


	private static boolean isZipFile( String extension )
	{
		return ( extension.equals( "zip" )
		         || extension.equals( ".zip" ) );
	}


	// True for an extension that the servlet container runs as a page, such as jsp.
	private static boolean isServerExecutable( String extension )
	{
		return ( "," + PropertyFile.getDataDictionary().getString( "asset.ext.executable" ) + "," ).indexOf( "," + extension.toLowerCase() + "," ) != -1;
	}


	private static Asset processAsset( int assetTypeId, String fileName, String assetName, String caption, TreeMap saveLog )
	{
		// The object to create to store the data.
		Asset saveAsset = null;
		// Get the fields based on the asset type id.
		AssetType assetType;
		try
		{
			assetType = new AssetType( assetTypeId );
		}
		catch ( SQLException e )
		{
			Log.logException( ( ( assetManagerClass == null ) ? ( assetManagerClass = classForName( "com.prilazo.asset.AssetManager" ) ) : assetManagerClass ), "processUpload", e );
			assetType = new AssetType();
		}
		String dirSep = dataDictionary.getString( "dirsep" );
		String logRoot = SiteUtils.getWebappRoot() + dirSep;
		String saveLogFile = logRoot + dataDictionary.getString( "asset.log.file" );
		String origDir = logRoot + assetType.getFileBaseDir() + dirSep;
		String processedDir = logRoot + assetType.getImageBaseDir() + dirSep;
		String fileExt = FileUtils.getExtension( fileName );

		try
		{
			// Save the basic asset object.
			saveAsset = new Asset( assetTypeId, assetName, FileUtils.getSize( fileName ), fileExt, caption );
			saveAsset.setRow();
			FileUtils.makeDirs( FileUtils.getFileParent( origDir + saveAsset.getFilePath() ) );
			// Move the file to the path built from its unique id.
			FileUtils.moveFile( fileName, origDir + saveAsset.getFilePath() );

			if ( ( saveAsset.postProcesses != null )
			        && ( saveAsset.postProcesses.size() > 0 ) )
			{
				// Generate any derivative images.
				ImageProcessor.process( origDir, processedDir, saveAsset, false, saveLog, saveLogFile, saveAsset.getFileName() );
				// Save the asset again after processing.
				saveAsset.setRow();
			}
		}
		catch ( SQLException e )
		{
			Log.logException( ( ( assetManagerClass == null ) ? ( assetManagerClass = classForName( "com.prilazo.asset.AssetManager" ) ) : assetManagerClass ), "processAsset", e );
			// The row was not saved: no asset is returned, and the upload is not kept.
			saveAsset = null;
			new java.io.File( fileName ).delete();
		}
		catch ( IOException e )
		{
			Log.logException( ( ( assetManagerClass == null ) ? ( assetManagerClass = classForName( "com.prilazo.asset.AssetManager" ) ) : assetManagerClass ), "processAsset", e );

			try
			{
				// If we couldn't write the file, remove the asset row.
				saveAsset.deleteRow();
				saveAsset = null;
			}
			catch ( SQLException e2 )
			{
				Log.logException( ( ( assetManagerClass == null ) ? ( assetManagerClass = classForName( "com.prilazo.asset.AssetManager" ) ) : assetManagerClass ), "processAsset", e2 );
			}
		}

		return saveAsset;
	}


	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch ( java.lang.ClassNotFoundException e )
		{
			throw new java.lang.NoClassDefFoundError( e.getMessage() );
		}
	}
}
