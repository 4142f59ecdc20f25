/*
 * Holds one newsletter type row as public fields, with static lookups that pass a caller-supplied
 * connection to NewsletterSql.getNewsletterTypes. The list lookups return every matching row,
 * ordered by name. The single lookups narrow by id, handle or both, and return null unless exactly
 * one row matches. The connection is neither opened nor closed here, so the caller owns it. An id
 * of -1 or a null handle switches that filter off, because the SQL side adds an id condition only
 * for ids above zero and a handle condition only for non-null handles.
 */
package com.prilazo.newsletter;

import com.prilazo.newsletter.sql.NewsletterSql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class NewsletterType {
  public int newsletterTypeId;
  public String newsletterTypeHandle;
  public String newsletterTypeName;
  public String fromAddress;
  /**
   * Filled from the fromAddressPerSend column, parsed by BooleanUtils.parseBoolean.
   */
  public boolean canFromAddressChange; 
  public String description;
  public String htmlHeader;
  public String htmlFooter;
  public String textHeader;
  public String textFooter;
  
  /**
   * The constructor sets neither this list nor sections, so both stay null until something assigns
   * them; they are raw lists and readers must cast their elements.
   */
  public ArrayList listTypes;
  public ArrayList sections;
  
	/** Creates a new instance of NewsletterType */
  public NewsletterType(int newsletterTypeId, String newsletterTypeHandle, String newsletterTypeName, String fromAddress,  boolean canFromAddressChange, String description, String htmlHeader, String htmlFooter, String textHeader, String textFooter) {
	  this.newsletterTypeId = newsletterTypeId;
	  this.newsletterTypeHandle = newsletterTypeHandle;
	  this.newsletterTypeName = newsletterTypeName;
	  this.fromAddress = fromAddress;
	  this.canFromAddressChange = canFromAddressChange;
    this.description = description;
    this.htmlHeader = htmlHeader;
    this.htmlFooter = htmlFooter;
    this.textHeader = textHeader;
    this.textFooter = textFooter;
  }
  
  public static ArrayList getNewsletterTypes(Connection conn, int newsletterTypeId, String newsletterTypeHandle) throws SQLException {
    return NewsletterSql.getNewsletterTypes(conn, newsletterTypeId, newsletterTypeHandle);
  }
  
  /**
   * With -1 and null no WHERE clause is built, so every newsletter type is returned.
   */
  public static ArrayList getNewsletterTypes(Connection conn) throws SQLException {
    return getNewsletterTypes(conn, -1, null);
  }
  
  public static NewsletterType getNewsletterType(Connection conn, int newsletterTypeId, String newsletterTypeHandle) throws SQLException {
    ArrayList results = getNewsletterTypes(conn, newsletterTypeId, newsletterTypeHandle);
    // Zero matches or several matches both give null; for example, calling with -1 and null on a
    // table holding two types returns null rather than the first type.
    if(results != null && results.size() == 1) return((NewsletterType) results.get(0));
    else return(null);
  }

  public static NewsletterType getNewsletterType(Connection conn, int newsletterTypeId) throws SQLException {
    return(getNewsletterType(conn, newsletterTypeId, null));
  }
  
  public static NewsletterType getNewsletterType(Connection conn, String newsletterTypeHandle) throws SQLException {
    return(getNewsletterType(conn, -1, newsletterTypeHandle));
  }  
  
  
}
