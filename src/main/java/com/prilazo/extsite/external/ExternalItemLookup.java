/*
 * Contract for classes that fetch a list, or a single ExternalItem, described by an ExternalLink.
 */
package com.prilazo.extsite.external;

import java.sql.SQLException;
import java.util.ArrayList;

public interface ExternalItemLookup {
  
  public ArrayList lookupExternalItemList(ExternalLink externalLink) throws SQLException;
  public ExternalItem lookupExternalItem(ExternalLink externalLink) throws SQLException;
}
