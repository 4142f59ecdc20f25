package com.prilazo.extsite.charts;

import com.prilazo.framework.SuperServlet;
import com.prilazo.user.UserDetails;
import com.prilazo.utils.FileUtils;
import com.prilazo.utils.MultipartResponse;
import com.prilazo.utils.NumberUtils;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.SiteUtils;
import com.prilazo.utils.StringUtils;
import com.prilazo.utils.UnzipUtils;
import com.prilazo.utils.UploadUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ChartImportServlet extends SuperServlet
{
	/**
	 * Field separator passed to StringUtils.split for both the header line and entry lines.
	 */
	private static String DELIMITER = "\\t";
	private static int FIRSTROWOFCHARTDATA = 4;

	public void doGet( HttpServletRequest req, HttpServletResponse res )
		throws java.io.IOException, javax.servlet.ServletException
	{
		doPost( req, res );
	}

	public void doPost( HttpServletRequest req, HttpServletResponse res )
		throws java.io.IOException, javax.servlet.ServletException
	{
		PropertyFile props = new PropertyFile("com.prilazo.properties.ChartImporter");
		defaultApplication = "admin";
		HttpSession session = req.getSession( true );

		UserDetails userDetails = UserDetails.getUser( session, false );
		if ((userDetails == null) || (!userDetails.isAdmin() && !userDetails.isUltra()))
		{
			// User is neither an admin nor an ultra user
			redirectJsp( req, res, "error", "nopermission" );
			return;
		}

		UploadUtils uploadUtils = new UploadUtils( getServletConfig(), req, res );

		int filePos = uploadUtils.getFileNumber( "file" );

		if ( uploadUtils.isFileMissing( filePos ) )
		{
			uploadUtils.setAttribute( "message", "Please Select a Zip File to Upload" );
			redirectJsp( uploadUtils, res, "admin", "index" );
			return;
		}

		// Names the saved zip and is also passed to each chart as its load stamp, so every file in
		// one upload shares it.
		String timestamp = new SimpleDateFormat( "yyyyMMddHHmmss" ).format( new Date() );

		String directoryName = SiteUtils.getWebappRoot() + props.getString( "zipUpload.dir" );
		uploadUtils.saveFile( "file", directoryName, timestamp );

		// The zip path is rebuilt here, so it must match the name saveFile writes: directory,
		// timestamp, ".zip".
		String zipFilename = directoryName + timestamp + ".zip";
		
		UnzipUtils unzipper = new UnzipUtils( zipFilename );
		ArrayList filenames = unzipper.getFileNames();

		MultipartResponse multipartResponse = new MultipartResponse( uploadUtils, res );

		String dirSep = PropertyFile.getDataDictionary().getString( "dirsep" );

		// directoryName now points to the temp directory that the entries are unpacked into.
		directoryName = SiteUtils.getWebappRoot() + props.getString( "temp.dir" );

		for ( int i = 0; (filenames != null) && (i < filenames.size()); i++ ) {
			zipFilename = (String) filenames.get( i );
			// The lowercased entry name has its path removed, so nested entries land flat in the
			// temp directory; entries with the same base name overwrite each other.
			String filename = directoryName + FileUtils.removePathFromFilename( zipFilename.toLowerCase(), dirSep );
			unzipper.writeToFile( zipFilename, filename );

			// If this throws, the remaining files are not imported, this temp file is left
			// undeleted and "Done" is never sent.
			processFile( filename, dirSep, timestamp );
			FileUtils.deleteFile( filename );
			multipartResponse.sendPart( "text/html", "<html><span style=\"font-family: verdana,arial,helvetica,sans-serif; font-size: 10px; vertical-align: top; font-weight: bold; text-align: left; padding-left: 10px;\">Processed File " + zipFilename + "</span></html>" );
		}

		multipartResponse.sendPart( "text/html", "<html><span style=\"font-family: verdana,arial,helvetica,sans-serif; font-size: 10px; vertical-align: top; font-weight: bold; text-align: left; padding-left: 10px;\">Done</html>" );
		multipartResponse.endResponse();
	}


	/**
	 * loaded is handed to Chart.saveAndPopulateIdField. Any SQLException is rethrown as a
	 * ServletException that keeps only its text.
	 */
	public static void processFile( String filename, String dirSep, String loaded )
		throws java.io.IOException, javax.servlet.ServletException
	{
		System.out.println( "  PROCESSING:"+filename );

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader( new InputStreamReader( new FileInputStream( filename )) );

			String[] filenameParts = FileUtils.splitFileName( filename, dirSep );
			String handle = filenameParts[0]; //file name

			// An unknown handle stops the whole file before any Chart is saved.
			ChartType chartType = ChartType.getChartTypeByHandle( handle );
			if ( chartType == null )
			{
				throw new ServletException( "could not recognise group handle '"+handle+"' whilst processing file:" + filename );
			}

			Chart chart = null;
			String line;
			int lineNo = 0;
			while( (line = reader.readLine()) != null )
			{
				lineNo++;
				if ( lineNo == 1 ) // date
				{
					// first row contains year, week no and week description
					int yearNo = -1;
					int weekNo = -1;
					String weekDesc;
					try
					{
						String[] lineParts = StringUtils.split( line, DELIMITER );
						// parseInt gives -1 for text that is not a number, which the check below
						// treats as invalid.
						yearNo = NumberUtils.parseInt( lineParts[ 0 ], -1 );
						weekNo = NumberUtils.parseInt( lineParts[ 1 ], -1 );
						weekDesc = lineParts[ 2 ];
						if ( (yearNo == -1) || (weekNo == -1) )
						{
							// Jumps to the catch below, which also catches a header with fewer
							// than three fields, so both cases give the same message.
							throw new Exception();
						}
					}
					catch ( Exception e )
					{
						throw new ServletException( "invalid year/week information: '"+line+"' whilst processing line no " + lineNo + " of file:" + filename );
					}
					chart = new Chart( chartType, yearNo, weekNo, weekDesc );
					chart.saveAndPopulateIdField( loaded );
				}
				if (lineNo >= FIRSTROWOFCHARTDATA && lineNo < FIRSTROWOFCHARTDATA + chartType.chartLength ) // chart entry
				{
					String[] lineParts = StringUtils.split( line, DELIMITER );
					// A row whose second field is not numeric, or that has fewer than two fields,
					// ends the whole chart, not just that row.
					if ((lineParts.length >= 2) && (NumberUtils.parseInt( lineParts[ 1 ], -1 ) != -1)) {
						// Needs 2 + noOfCols fields. Example: with noOfCols 2, four fields are
						// needed, lineParts[2] and [3] are passed, and the last two arguments are
						// null.
						if ( lineParts.length < ( 2 + chartType.noOfCols ))
						{
							throw new ServletException( "not enough columns of data: '"+line+"' whilst processing line no " + lineNo + " of file:" + filename );
						}
						chart.addAndSaveChartEntry(
							NumberUtils.parseInt( lineParts[ 0 ], -1 ),
							NumberUtils.parseInt( lineParts[ 1 ], -1 ),
							chartType.noOfCols <= 0 ? null : lineParts[ 2 ],
							chartType.noOfCols <= 1 ? null : lineParts[ 3 ],
							chartType.noOfCols <= 2 ? null : lineParts[ 4 ],
							chartType.noOfCols <= 3 ? null : lineParts[ 5 ]);
					}
					else
					{
						break;
					}
				}
			}
		}
		catch( SQLException e )
		{
			throw new ServletException( e.toString() );
		}
		finally
		{
			// Runs on success and on every exception, so the file handle is released before the
			// caller deletes the file.
			if ( reader != null )
			{
				reader.close();
			}
		}
	}

}
