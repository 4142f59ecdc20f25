/*
 * Resolves external items for callers. Link rows come from ExternalLookupSql, and each link names
 * an ExternalItemLookup class that is loaded by reflection and then fetches the item. Single items
 * are first sought in CacheManager under the link's handle and remoteItemId, and stored there
 * after a fresh fetch. Each public method logs SQLException and returns an empty list or null
 * instead of throwing.
 */
package com.prilazo.extsite.external;

import com.prilazo.cache.CacheManager;
import com.prilazo.extsite.external.sql.ExternalLookupSql;
import com.prilazo.logger.Log;

import java.sql.SQLException;
import java.util.ArrayList;

public class ExternalLookupClient {


  /**
   * Fetches one link for the pool and asks its lookup class for a list; if the class cannot be
   * loaded or the query fails, the empty list made here is returned.
   */
  public static ArrayList lookupExternalItemList(String externalPoolName) {
    ArrayList idList = new ArrayList();

    try {
      ExternalLink externalLink = ExternalLookupSql.lookupExternalLinkList(externalPoolName);
      ExternalItemLookup lookupClass = getLookupClass(externalLink);

      if (lookupClass != null) {
        idList = lookupClass.lookupExternalItemList(externalLink);
      }
    } catch (SQLException e) {
      Log.logException(ExternalLookupClient.class, "lookupExternalItemList", e);
    }

    return idList;
  }


  public static ArrayList lookupExternalLinkList(int remoteItemId) {
    ArrayList linkList = new ArrayList();

    try {
      linkList = ExternalLookupSql.lookupExternalLinkList(remoteItemId);
    } catch (SQLException e) {
      Log.logException(ExternalLookupClient.class, "lookupExternalLinkList", e);
    }

    return linkList;
  }


  /**
   * Items that resolve to null are dropped, so the result keeps input order but may be shorter
   * than the link list.
   */
  public static ArrayList lookupExternalItemList(ArrayList externalLinkList) {
    ArrayList itemList = new ArrayList();

    for (int i = 0;i < externalLinkList.size();i++) {
      ExternalItem item = lookupExternalItem((ExternalLink)externalLinkList.get(i));

      if (item != null) {
        itemList.add(item);
      }
    }

    return itemList;
  }


  public static ArrayList lookupExternalItemList(int remoteItemId) {
    return lookupExternalItemList(lookupExternalLinkList(remoteItemId));
  }


  public static ExternalItem lookupExternalItem(ExternalLink externalLink) {
    ExternalItem item = null;
    ExternalItemLookup lookupClass = getLookupClass(externalLink);

    if (lookupClass != null) {
      // The cache is checked only after a lookup class loads, so a link with an unloadable class
      // yields null even if an item is cached.
      item = (ExternalItem)CacheManager.getItem(externalLink.handle, externalLink.remoteItemId);

      if (item == null) {
        try {
          item = lookupClass.lookupExternalItem(externalLink);

          // An item found while the link has no layout JSP is returned but not cached, so the next
          // call fetches it again.
          if (item != null && externalLink.layoutJsp != null) {
            item.setLayoutJsp(externalLink.layoutJsp);
            CacheManager.setItem(externalLink.handle, externalLink.remoteItemId, item);
          }
        } catch (SQLException e) {
          Log.logException(ExternalLookupClient.class, "lookupExternalItem", e);
        }
      }
    }

    return item;
  }


  // Instantiates the lookup implementation named by the link; returns null on any failure.
  private static ExternalItemLookup getLookupClass(ExternalLink externalLink) {
    ExternalItemLookup lookupClass = null;

    if (externalLink != null) {
      try {
        lookupClass = (ExternalItemLookup)Class.forName(externalLink.lookupClass).newInstance();
      }  catch (ClassNotFoundException e) {
        Log.logException(ExternalLookupClient.class, "getLookupClass", e);
      } catch (InstantiationException e) {
        Log.logException(ExternalLookupClient.class, "getLookupClass", e);
      } catch (IllegalAccessException e) {
        Log.logException(ExternalLookupClient.class, "getLookupClass", e);
      } catch (NullPointerException e) {
        Log.logException(ExternalLookupClient.class, "getLookupClass", e);
      }
    }

    return lookupClass;
  }
}
