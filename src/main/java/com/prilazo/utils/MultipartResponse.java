package com.prilazo.utils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A multipart/x-mixed-replace response: each part replaces the last one in the browser. Parts are
 * written through the response's writer, so an included JSP can write into the open part.
 */
public class MultipartResponse {
	private static String BOUNDARY = "End";

	private PrintWriter out;

	public MultipartResponse(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("multipart/x-mixed-replace;boundary=" + BOUNDARY);
		out = response.getWriter();
	}

	// Opens a new part; what is written next belongs to it.
	public void startPart(String contentType) {
		out.print("\r\n--" + BOUNDARY + "\r\nContent-Type: " + contentType + "\r\n\r\n");
		out.flush();
	}

	public void sendPart(String contentType, String content) {
		startPart(contentType);
		out.print(content);
		out.flush();
	}

	// Closes the last part and the response.
	public void endResponse() {
		out.print("\r\n--" + BOUNDARY + "--\r\n");
		out.flush();
	}
}
