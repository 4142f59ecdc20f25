/*
 * Holds the settings that tie an external item to its lookup: the pool name, the class name to
 * instantiate for lookup, the layout JSP and a cache handle. The shorter constructors delegate to
 * the five-argument one, filling in a null handle or a remoteItemId of -1.
 */
package com.prilazo.extsite.external;

public class ExternalLink {
  
  public int remoteItemId;
  public String externalPoolName;
  public String layoutJsp;
  public String lookupClass;
  public String handle;


  public ExternalLink(int remoteItemId, String externalPoolName, String lookupClass, String layoutJsp, String handle) {
    this.remoteItemId = remoteItemId;
    this.externalPoolName = externalPoolName;
    this.lookupClass = lookupClass;
    this.layoutJsp = layoutJsp;
    this.handle = handle;
  }


  public ExternalLink(int remoteItemId, String externalPoolName, String lookupClass, String layoutJsp) {
    this(remoteItemId, externalPoolName, lookupClass, layoutJsp, null);
  }


  public ExternalLink(String externalPoolName, String lookupClass, String layoutJsp, String handle) {
    this(-1, externalPoolName, lookupClass, layoutJsp, handle);
  }


  public ExternalLink(String externalPoolName, String lookupClass, String layoutJsp) {
    this(-1, externalPoolName, lookupClass, layoutJsp, null);
  }
}
