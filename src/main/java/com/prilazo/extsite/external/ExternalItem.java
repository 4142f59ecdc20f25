/*
 * Describes an externally sourced item by id, name, start and end dates, strap and body, plus an
 * assignable layout JSP.
 */
package com.prilazo.extsite.external;

import java.util.Date;

public interface ExternalItem {
  
  public void setLayoutJsp(String layoutJsp);

  public String getLayoutJsp();

  public int getRemoteItemId();

  public String getItemName();

  public Date getItemStartDate();

  public Date getItemEndDate();

  public String getItemStrap();

  public String getItemBody();
}
