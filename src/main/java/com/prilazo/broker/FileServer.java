package com.prilazo.broker;

import com.prilazo.common.BaseDataDictionary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.SocketException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.FileUtil;

public class FileServer {


	/**
	 * Returns true once the file body is copied without an exception. Every rejection or missing
	 * file sends a 404 and returns false. A client abort returns false without a response error.
	 */
	public static boolean serveFile (String name, HttpServletRequest request, HttpServletResponse response, ServletContext sc) throws IOException {

		boolean served = false;
		File file = new File(name);

		String originalName = file.getAbsolutePath();
		String canName = null;

		boolean caseSensitive = false;

		try {
			// Paths that cannot be resolved are reported as File Not Found '404'
			canName = file.getCanonicalPath();
		} catch (IOException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found<br>" + request.getRequestURI());
			return served;
		}

		//Only patch after getting the canonical name
		originalName = FileUtil.patch(originalName);
		// caseSensitive is always false here, so on Windows the patched absolute name must match
		// the canonical path ignoring case. Any other difference is rejected.
		if( File.separatorChar == '\\') {
			//Test the name
			boolean testResult=false;
			if( caseSensitive ) {
				testResult = originalName.equals(canName) == false;
			} else {
				testResult = originalName.equalsIgnoreCase(canName) == false;
			}
			if( testResult ) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return served;
			}


		} else {
			// Any ".." in the name is rejected, including names that merely contain it, such as
			// "a..b".
			if( originalName.indexOf("..") != -1 ) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return served;
			}
		}

		// The download name is the text after the last DIRSEP in the name as given.
		String attachment = name.substring(name.lastIndexOf(BaseDataDictionary.DIRSEP) + 1);
		String mimeType = sc.getMimeType(file.getName());
		if( mimeType == null ) {
			mimeType = "application/octet-stream";
		}
		response.setContentType(mimeType);
		response.setContentLength( (int) file.length() );
		response.setHeader("Content-Disposition", "attachment; " + "filename=" + attachment);

		response.setDateHeader("Last-Modified", file.lastModified());

		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(file);
			serveStream(inputStream, request, response);
			// Set only after serveStream returns. Its own result is ignored, so the writer
			// fallback also counts as served.
			served = true;
		}catch (FileNotFoundException e) {
			String fileAccessUrl = (String) request.getAttribute("javax.servlet.include.request_uri");
			if( fileAccessUrl == null ) {
				fileAccessUrl = request.getRequestURI();
			}
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found<br>" + fileAccessUrl);
		} catch (SocketException e) {
			// File download interrupted by client abort, do nothing.
		} finally {
			// Closed even when the copy fails. The response stream is left to the container.
			if( inputStream != null ) {
				inputStream.close();
			}
		}
		return served;
	}

	/**
	 * Serve up the contents of inputStream. It's assumed that any status codes,
	 * response headers, etc. have already been set up.
	 */
	private static boolean serveStream (InputStream inputStream, HttpServletRequest request, HttpServletResponse response) throws IOException {
		OutputStream outputStream = null;

		try {
			// read the data using streams since we don't know how much data there
			// will be ..
			outputStream = response.getOutputStream();
			serveStreamAsStream(inputStream, outputStream);
			return true;
		} catch (IllegalStateException e) {
			// ok we couldn't get an output stream.. - use a Writer
			serveStreamAsWriter(inputStream, response.getWriter());
			return false;
		}
	}

	/**
	 * Serve up the given inputStream through a writer.
	 */
	private static void serveStreamAsWriter (InputStream inputStream, PrintWriter out) throws IOException {
		//assume the supplied stream is
		//  never null.
		Reader reader = new InputStreamReader(inputStream);

		// The writer path decodes the bytes with the platform default charset.
		char[] charArray = new char[1024];
		int charsRead = 0;

		while ((charsRead = reader.read(charArray)) != -1) {
			out.write(charArray, 0, charsRead);
		}
	}

	/**
	 * Serve up the given inputStream as a stream.
	 */
	private static void serveStreamAsStream (InputStream inputStream, OutputStream out) throws IOException {

		//assume the supplied stream is
		//  never null.
		byte[] data = new byte[1024];
		int byteRead = 0;
		while ((byteRead = inputStream.read(data)) != -1) {
			out.write(data, 0, byteRead);
		}
	}
}
