/*
 * Base servlet helpers that turn an application, system and subsystem into a JSP URL and then
 * include or forward to it. getRedirectUrl either returns one configured template JSP and passes
 * system and subsystem as request attributes, or builds a path from application, country,
 * language, MIME type, system and subsystem, and falls back to the configured 404 page when that
 * file is missing on disk. The includeJsp overloads all reach the five-argument form, which can
 * wrap the output in a multipart part. The redirectJsp overloads all reach a plain forward, and
 * the five-argument form absorbs every failure. Country, language and MIME type are currently read
 * from dataDictionary defaults without consulting the request.
 */
package com.prilazo.framework;

import com.prilazo.logger.Log;
import com.prilazo.utils.FileUtils;
import com.prilazo.utils.MultipartResponse;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.SiteUtils;
import com.prilazo.utils.StringUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SuperServlet defines a set of common routines that can be used from subclassed servlets.
 */
public class SuperServlet extends HttpServlet {
    /**
     * The template URL is used only when this flag and servlet.template.use are both true.
     */
    protected boolean useTemplate  = true;
    /**
     * When null, the built path has no application segment.
     */
    protected String defaultApplication  = null;
    /**
     * Static, so it is loaded once when the class initialises and shared by every servlet
     * instance.
     */
    protected static PropertyFile dataDictionary = PropertyFile.getDataDictionary();
    
	//=====================================================================================================================================
	// Include JSP Routines
	//=====================================================================================================================================
    
    // Include jsp as a simple html page.
    protected void includeJsp(HttpServletRequest request, HttpServletResponse response, String system, String subsystem)
        throws IOException, ServletException {
        // A plain include: no multipart wrapping, and the response is not ended.
        includeJsp(request, response, null, false, defaultApplication, system, subsystem);
    }

    // Include jsp using a multipart response.
    protected void includeJsp(HttpServletRequest request, HttpServletResponse response, MultipartResponse multipartResponse, String application, String system, String subsystem)
        throws IOException, ServletException {
        // Passes endResponse true, so the multipart response is closed once this JSP has been
        // included.
        includeJsp(request, response, multipartResponse, true, application, system, subsystem);
    }

    // Include jsp using a multipart response.
    protected void includeJsp(HttpServletRequest request, HttpServletResponse response, MultipartResponse multipartResponse, String system, String subsystem)
    	throws IOException, ServletException {
    	includeJsp(request, response, multipartResponse, true, defaultApplication, system, subsystem);
    }

    // Include jsp using a multipart response.
    protected void includeJsp(HttpServletRequest request, HttpServletResponse response, MultipartResponse multipartResponse, boolean endResponse, String system, String subsystem)
    	throws IOException, ServletException {
    	// To put several JSPs into one multipart response, pass false for every include except the
    	// last.
    	includeJsp(request, response, multipartResponse, endResponse, defaultApplication, system, subsystem);
    }

    // Include jsp using a multipart response.
    protected void includeJsp(HttpServletRequest request, HttpServletResponse response, MultipartResponse multipartResponse, boolean endResponse, String application, String system, String subsystem)
        throws IOException, ServletException {
    	String includeUrl = getRedirectUrl(request, response, application, system, subsystem);
        includeJsp(request, response, includeUrl, multipartResponse, endResponse);
    }
    
    // Include jsp using a multipart response.
    protected void includeJsp(HttpServletRequest request, HttpServletResponse response, String includeUrl, MultipartResponse multipartResponse, boolean endResponse)
        throws IOException, ServletException {
    	// Set before dispatching so the included JSP can read which servlet called it.
    	request.setAttribute("className", this.getClass().getName());
    	
    	// Keep track of the jsp file that is being included; for the 404 page, getRedirectUrl has
    	// already kept the missing one.
        if (!includeUrl.equals(dataDictionary.getString("error.404.url"))) request.setAttribute("cannotFind", includeUrl);
        
        if (multipartResponse != null) {
            // The part is opened before the include so the JSP's output lands inside it.
            multipartResponse.startPart("text/html");
        }
        
        getServletContext().getRequestDispatcher(includeUrl).include(request, response);
        
        if (multipartResponse != null && endResponse) {
            multipartResponse.endResponse();
        }
    }

    protected void redirectIndex(HttpServletRequest request, HttpServletResponse response) {
        // Passes a null application rather than defaultApplication, so the path has no application
        // segment.
        redirectIndex(request, response, null);
    }

    protected void redirectIndex(HttpServletRequest request, HttpServletResponse response, String application) {
        // A null system drops the system segment, and getRedirectUrl turns the null subsystem into
        // "index", so this forwards to index.jsp or to the template.
        redirectJsp(request, response, application, null, null);
    }

    //=====================================================================================================================================
    // Redirect JSP Routines
    //=====================================================================================================================================
    
    // Redirect to a subsystem's jsp page using the default application.
    protected void redirectJsp(HttpServletRequest request, HttpServletResponse response, String system, String subsystem) {
    	redirectJsp(request, response, defaultApplication, system, subsystem);
    }
    
    // Redirect to the error 500 page on error.
    protected void redirectJsp(HttpServletRequest request, HttpServletResponse response, String application, String system, String subsystem) {
		// Failures fall back in turn to the error.500.url page, then a 500 error, then a plain
		// text message, logging each failure and throwing nothing to the caller.
		try {
			String redirectUrl = getRedirectUrl(request, response, application, system, subsystem);
            request.setAttribute("className", this.getClass().getName());
   			redirectJsp(request, response, redirectUrl);
		} catch (Exception e) {
			Log.logException(this, "redirectJsp", e);
			try {
				// The error page URL is forwarded to directly, so it gets no file existence check
				// or 404 fallback.
				String errorUrl = dataDictionary.getString("error.500.url");
				redirectJsp(request, response, errorUrl);
			} catch (Exception ex) {
				Log.logException(this, "redirectJsp", ex);
	            try {
		            // Under the servlet API, sendError fails with IllegalStateException once the
		            // response is committed, which is why the writer fallback follows.
		            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (Exception exx) {
					Log.logException(this, "redirectJsp", exx);
		            try {
		                response.getWriter().write("HTTP 500 - Server Error");
	            	} catch (Exception xx) {
	            		Log.logException(this, "redirectJsp", xx);
	            	}
				}
			}
		}
    }
    
    protected void redirectJsp(HttpServletRequest request, HttpServletResponse response, String redirectUrl) throws IOException, ServletException {
        // Forwarding needs a response that has not been committed yet.
        getServletContext().getRequestDispatcher(redirectUrl).forward(request, response);
    }

    protected String getRedirectUrl(HttpServletRequest request, HttpServletResponse response, String application, String system, String subsystem)
        throws IOException
    {
    	getDocumentRoot(request);
        String countryCode = getCountryCode(request);
        String languageCode = getLanguageCode(request);
        String mimeType = getMimeType(request);
        
        // An empty, null or "root" system means no system segment in the path.
        if (StringUtils.nullString(system).equals("") || system.equals("root")) {
            system = null;
        }
        if (StringUtils.nullString(subsystem).equals("")) {
        	subsystem = "index";
        }
        
        // Build JSP URL
        String jspUrl = null;
        // The template branch does not check that any file exists; the template JSP reads system
        // and subsystem from the request attributes.
        if (useTemplate && dataDictionary.getBoolean("servlet.template.use")) {
            request.setAttribute("system", system);
            request.setAttribute("subsystem", subsystem);
            jspUrl = dataDictionary.getString("servlet.template.url");
        } else {
		    // Null parts are skipped, so application "shop", country "us", language "en", MIME
		    // type "html", system "news" and subsystem "list" give
		    // "/shop/us/en/html/news/list.jsp".
		    jspUrl = buildPath("/", application, countryCode, languageCode, mimeType, system, subsystem, "/");
		    // The same segments under the document root, joined with the dirsep separator, are
		    // used only to test whether the file exists.
		    String jspPath = buildPath(getDocumentRoot(), application, countryCode, languageCode, mimeType, system, subsystem, dataDictionary.getString("dirsep"));
		    if (!FileUtils.fileExists(jspPath)) {
	            // Records the missing URL for the 404 page; includeJsp leaves this attribute alone
	            // when the URL it includes is the 404 page.
	            request.setAttribute("cannotFind", jspUrl);
	            Log.logDebug(this, "getRedirectUrl", "Cannot find redirect JSP: " + jspUrl);
	            jspUrl = dataDictionary.getString("error.404.url");
		    }
        }
                
        return jspUrl;    	
    }

    /**
     * Nothing is inserted between root and the first segment, so root must already end with the
     * separator; subsystem is always appended, even when null.
     */
    private String buildPath(String root, String application, String countryCode, String languageCode, String mimeType, String system, String subsystem, String separator) {
        return root + (application != null ? (application + separator) : "")
            + (countryCode != null ? (countryCode + separator) : "")
            + (languageCode != null ? (languageCode + separator) : "")
            + (mimeType != null ? (mimeType + separator) : "")
            + (system != null ? (system + separator) : "")
            + subsystem + ".jsp";
    }
    
    //=====================================================================================================================================
    // Document Root Routines
    //=====================================================================================================================================
    protected String getDocumentRoot(HttpServletRequest request) {
    	return getDocumentRoot();
    }
    
    protected String getDocumentRoot() {
    	// the container's real path may lack the trailing separator the JSP paths are built on
    	return SiteUtils.getWebappRoot();
    }

    //=====================================================================================================================================
    // Country Code Routines
    //=====================================================================================================================================
    public static String getCountryCode(HttpServletRequest request) {
        // The request is not consulted; every request gets default.country.code.
        return getDefaultCountryCode();
    }
    
    protected static String getDefaultCountryCode() {
        return dataDictionary.getString("default.country.code");
    }

    //=====================================================================================================================================
    // Language Code Routines
    //=====================================================================================================================================
    public static String getLanguageCode(HttpServletRequest request) {
        return getDefaultLanguageCode(getCountryCode(request));
    }
    
    protected static String getDefaultLanguageCode(String countryCode) {
        // The country code argument is ignored; every country gets default.language.code.
        return dataDictionary.getString("default.language.code");
    }

    //=====================================================================================================================================
    // MIME Type Routines
    //=====================================================================================================================================
    public static String getMimeType(HttpServletRequest request) {
        return getDefaultMimeType(request);
    }
    
    public static String getDefaultMimeType(HttpServletRequest request) {
        // The request is not consulted; every request gets default.mime.type.
        return dataDictionary.getString("default.mime.type");
    }
}
