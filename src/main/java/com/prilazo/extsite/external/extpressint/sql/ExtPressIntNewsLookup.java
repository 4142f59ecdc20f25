/*
 * Resolves an external link to news held in a separate database. Both lookups read the link's
 * siteId, userId and languageCode from the ExternalLinks property file under keys built from the
 * link handle, open a connection from the link's named pool, and run the news queries as a guest
 * user that carries the configured userId. The found news is wrapped as ExtPressIntNews. Naming
 * and query failures are rethrown as SQLException, and the connection is closed in finally, where
 * a failed close is only logged.
 */
package com.prilazo.extsite.external.extpressint.sql;

import com.prilazo.common.sql.QueryException;
import com.prilazo.extpress.news.NewsItem;
import com.prilazo.extpress.news.NewsListInputData;
import com.prilazo.extpress.news.sql.NewsListQuery;
import com.prilazo.extpress.news.sql.NewsQuery;
import com.prilazo.extsite.external.ExternalItem;
import com.prilazo.extsite.external.ExternalItemLookup;
import com.prilazo.extsite.external.ExternalLink;
import com.prilazo.extsite.external.extpressint.ExtPressIntNews;
import com.prilazo.logger.Log;
import com.prilazo.user.UserDetails;
import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.PropertyFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

public class ExtPressIntNewsLookup implements ExternalItemLookup
{

    /*
     *  (non-Javadoc)
     * @see com.prilazo.extsite.external.ExternalItemLookup#lookupExternalItem(com.prilazo.extsite.external.ExternalLink)
     */
    public ExternalItem lookupExternalItem(ExternalLink externalLink) throws SQLException
    {
	// Stays null when NewsQuery finds no item for remoteItemId, so a missing item yields null
	// rather than an exception.
	ExtPressIntNews result = null;
	Connection con = null;

	PropertyFile externalLinksProperties = new PropertyFile("com.prilazo.properties.ExternalLinks");

	// Each key is external.<handle>.<name>, so a handle h reads its site from external.h.siteId.
	int siteId        = externalLinksProperties.getInt("external."+externalLink.handle+".siteId");
	int userId        = externalLinksProperties.getInt("external."+externalLink.handle+".userId");
	String languageCode = externalLinksProperties.getString("external."+externalLink.handle+".languageCode");

	try
	    {
		// The pool name comes from the link itself, so each link can point at a different
		// database.
		con = DatabaseUtils.getDatabaseConnection(externalLink.externalPoolName);

		Log.logDebug(ExtPressIntNewsLookup.class, "lookupExternalItem", con.getMetaData().getURL());

		// Form userDetails
		UserDetails userDetails = UserDetails.getGuestUser();
		// The guest user is only the base object here; replacing its userId makes the query run
		// with the id configured for this handle.
		userDetails.userId = userId;
		NewsItem newsItem = NewsQuery.getData(userDetails,
		    						 siteId,
		    						 languageCode,
		    						 externalLink.remoteItemId,
		    						 con);
		
		if (newsItem != null)
		    {
			result = new ExtPressIntNews(newsItem);
		    }
	    }
	catch (NamingException e) 
	    {
		// Rethrown so the method only throws SQLException; the cause survives only as its toString
		// text, not as a chained exception.
		throw new SQLException(e.toString());
	    }
	catch (QueryException e) 
	    {
		throw new SQLException(e.toString());
	    }
	finally
	    {
		if (con != null)
		    {
			try
			    {
				// A failed close is logged and swallowed, so it cannot replace the returned result
				// or an exception already leaving the try block.
				con.close();
			    }
			catch (SQLException e)
			    {
				Log.logException(ExtPressIntNewsLookup.class, "lookupExternalItem", e); 
			    }
		    }
	    }
	
	return result;
    }


    /*
     *  (non-Javadoc)
     * @see com.prilazo.extsite.external.ExternalItemLookup#lookupExternalItemList(com.prilazo.extsite.external.ExternalLink)
     */
    public ArrayList lookupExternalItemList(ExternalLink externalLink) throws SQLException
    {
	ArrayList result = new ArrayList();
	Connection con = null;

	PropertyFile externalLinksProperties = new PropertyFile("com.prilazo.properties.ExternalLinks");

	int siteId        = externalLinksProperties.getInt("external."+externalLink.handle+".siteId");
	int userId        = externalLinksProperties.getInt("external."+externalLink.handle+".userId");
	// The list is limited to the one news type configured under the handle's newsTypeId.pr key.
	int newsTypeIdPr  = externalLinksProperties.getInt("external."+externalLink.handle+".newsTypeId.pr");
	String languageCode = externalLinksProperties.getString("external."+externalLink.handle+".languageCode");

	try
	    {
		con = DatabaseUtils.getDatabaseConnection(externalLink.externalPoolName);

		Log.logDebug(ExtPressIntNewsLookup.class, "lookupExternalItemList", con.getMetaData().getURL());

		// Form userDetails
		UserDetails userDetails = UserDetails.getGuestUser();
		userDetails.userId = userId;

		// The query returns a list of NewsItem objects; a new NewsListInputData is passed without
		// any fields set.
		result = NewsListQuery.getNewsList(userDetails,
						   siteId,
						   languageCode, 
						   newsTypeIdPr, 
						   new NewsListInputData(),
						   con);

		for (int i=0; i<result.size(); i++)
		    {
			// Each element is converted in place, so the same ArrayList is returned holding
			// ExtPressIntNews; the cast requires that every element is a NewsItem.
			result.set(i,new ExtPressIntNews((NewsItem)result.get(i)));
		    }
	    }
	catch (NamingException e) 
	    {
		throw new SQLException(e.toString());
	    }
	catch (QueryException e) 
	    {
		throw new SQLException(e.toString());
	    }
	finally
	    {
		if (con != null)
		    {
			try
			    {
				con.close();
			    }
			catch (SQLException e)
			    {
				// Logged only, as in the single lookup, so the list already built is still
				// returned.
				Log.logException(ExtPressIntNewsLookup.class, "lookupExternalItemList", e); 
			    }
		    }
	    }

	return result;
    }
}
