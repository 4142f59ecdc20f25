/*
 * Resolves an external link to product SKU data held in a separate database, in the same way as
 * the news lookup. Settings for each handle are read from the ExternalLinks property file, a
 * connection is opened from the link's pool, and queries run as a guest user carrying the
 * configured userId. The single lookup wraps the SkuDetail as ExtPressIntSku and then fills its
 * assets with a second query on the same connection. The list lookup reads release schedule rows
 * and wraps each of them without assets. Naming and query errors become SQLException, and the
 * connection is closed in finally, where a failed close is only logged.
 */
package com.prilazo.extsite.external.extpressint.sql;

import com.prilazo.common.sql.QueryException;
import com.prilazo.extpress.assets.sql.ViewAssetsQuery;
import com.prilazo.extpress.product.SkuDetail;
import com.prilazo.extpress.product.sql.SkuQuery;
import com.prilazo.extpress.relsched.RelschedListInputData;
import com.prilazo.extpress.relsched.sql.RelschedListQuery;
import com.prilazo.extsite.external.ExternalItem;
import com.prilazo.extsite.external.ExternalItemLookup;
import com.prilazo.extsite.external.ExternalLink;
import com.prilazo.extsite.external.extpressint.ExtPressIntSku;
import com.prilazo.logger.Log;
import com.prilazo.user.UserDetails;
import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.PropertyFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

public class ExtPressIntSkuLookup implements ExternalItemLookup
{

    public ExternalItem lookupExternalItem(ExternalLink externalLink) throws SQLException
    {
	ExtPressIntSku result = null;
	Connection con = null;

	PropertyFile externalLinksProperties = new PropertyFile("com.prilazo.properties.ExternalLinks");


	int    siteId             = externalLinksProperties.getInt("external."+externalLink.handle+".siteId");

	// Get query params
	int    userId             = externalLinksProperties.getInt("external."+externalLink.handle+".userId");
	// The two location ids and the asset type ids are used only by the asset query below; the list
	// lookup does not read them.
	int    locationIdSku      = externalLinksProperties.getInt("external."+externalLink.handle+".locationId.sku");
	int    locationIdDisplay  = externalLinksProperties.getInt("external."+externalLink.handle+".locationId.display");
	// Several asset type ids can be configured under the single assetTypeIds key, and they are
	// passed on together as one array.
	int[]  assetTypeIds       = externalLinksProperties.getIntArray("external."+externalLink.handle+".assetTypeIds");
	String languageCode       = externalLinksProperties.getString("external."+externalLink.handle+".languageCode");

	try
	    {
		con = DatabaseUtils.getDatabaseConnection(externalLink.externalPoolName);

		// Form userDetails
		UserDetails userDetails = UserDetails.getGuestUser();
		userDetails.userId = userId;
		SkuDetail skuDetail = SkuQuery.getSkuItem(userDetails,
							    siteId,
							    languageCode,
							    externalLink.remoteItemId,
							    false,
							    con);
		// Assets are fetched only when a SKU exists, so an unknown remoteItemId costs one query
		// and returns null. The asset query is keyed by remoteItemId and the SKU location id and
		// reuses the same connection before the finally block closes it.
		if (skuDetail != null)
		    {
			// Sku found, copy to Extended object
			result = new ExtPressIntSku(skuDetail);
			
			// Get assets for Sku. 
			result.assets = ViewAssetsQuery.getViewAssetData(locationIdSku,
							 externalLink.remoteItemId,
							 locationIdDisplay,
							 assetTypeIds,
							 userId,
							 siteId,
							 languageCode,
							 con); 
		    }
	    }
	catch (NamingException e) 
	    {
		// Only the exception's toString text is kept in the SQLException; the original exception
		// is not chained.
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
				// Closed on every path once opened, including after the asset query, so the
				// connection goes back to the pool even when a query throws.
				con.close();
			    }
			catch (SQLException e)
			    {
				Log.logException(ExtPressIntSkuLookup.class, "lookupExternalItem", e); 
			    }
		    }
	    }
	
	// Null when SkuQuery returned no SKU for the remote item id.
	return result;
    }

    /**
     *
     * @see com.prilazo.extsite.external.ExternalItemLookup#lookupExternalItemList(com.prilazo.extsite.external.ExternalLink)
     */
    public ArrayList lookupExternalItemList(ExternalLink externalLink) throws SQLException
    {
	ArrayList result = new ArrayList();
	Connection con = null;

	PropertyFile externalLinksProperties = new PropertyFile("com.prilazo.properties.ExternalLinks");


	int    siteId             = externalLinksProperties.getInt("external."+externalLink.handle+".siteId");

	// Get query params
	int    userId             = externalLinksProperties.getInt("external."+externalLink.handle+".userId");
	String languageCode       = externalLinksProperties.getString("external."+externalLink.handle+".languageCode");


	try
	    {
		con = DatabaseUtils.getDatabaseConnection(externalLink.externalPoolName);

		// Form userDetails
		UserDetails userDetails = UserDetails.getGuestUser();
		userDetails.userId = userId;

		// Only site, language and a new RelschedListInputData with no fields set decide the list;
		// the link's remoteItemId plays no part here.
		result = RelschedListQuery.getData(userDetails,
						   siteId,
						   languageCode, 
						   new RelschedListInputData(),
						   con);

		// Convert skuDetail objects into ExtPressIntSkus
		for (int i=0; i<result.size(); i++)
		    {
			// Converted in place, so the returned list holds ExtPressIntSku items whose assets are
			// never filled, unlike the single lookup; the cast requires that every element is a
			// SkuDetail.
			result.set(i,new ExtPressIntSku((SkuDetail)result.get(i)));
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
				// Logged and swallowed, so a failed close does not discard the converted list.
				Log.logException(ExtPressIntSkuLookup.class, "lookupExternalItemList", e); 
			    }
		    }
	    }
	
	return result;
    }

}
