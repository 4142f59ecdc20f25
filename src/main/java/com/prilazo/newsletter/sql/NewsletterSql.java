package com.prilazo.newsletter.sql;

import com.prilazo.logger.Log;
import com.prilazo.newsletter.Newsletter;
import com.prilazo.newsletter.NewsletterStory;
import com.prilazo.newsletter.NewsletterType;
import com.prilazo.utils.BooleanUtils;
import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.PropertyFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

public class NewsletterSql {
  private static String SELECT_NEWSLETTER_SQL = "SELECT n.newsletterTypeId, t.newsletterTypeHandle, t.newsletterTypeName, n.status, n.fromAddress, n.htmlHeader, n.htmlFooter, n.textHeader, n.textFooter FROM newsletters n INNER JOIN newsletterTypes t ON t.newsletterTypeId=n.newsletterTypeId WHERE n.newsletterId=?";
  
  private static String SELECT_NEWSLETTER_STORIES_SQL = "SELECT s.storyPresentation,  s.newsletterStoryId, s.newsletterSection, s.listItemId, i.listTypeId, s.itemOrder FROM newsletterStories s INNER JOIN listItems i ON i.listItemId=s.listItemId WHERE s.newsletterId=?";
  
  
  public static ArrayList getNewsletterTypes(Connection conn, int newsletterTypeId, String newsletterTypeHandle) throws SQLException {
    ArrayList resultList = new ArrayList();
    NewsletterType newsletterType = null;
    String condition = "";
    String where = " WHERE";
    
    if(newsletterTypeId > 0) {
      condition += where + " nt.newsletterTypeId=?";
      where = " AND";
    }
    
    if(newsletterTypeHandle != null) {
      condition += where + " nt.newsletterTypeHandle=?";
      where = " AND";
    }
    
    
    String getNewsletterTypesSql = "SELECT nt.newsletterTypeId, nt.newsletterTypeName, " + 
      "nt.newsletterTypeHandle, nt.description, " +
      "      nt.htmlHeader, nt.textHeader, nt.htmlFooter, nt.textFooter, nt.fromAddress, nt.fromAddressPerSend " +
      "FROM newsletterTypes nt" + condition + " ORDER BY newsletterTypeName";

    PreparedStatement stmt = conn.prepareStatement(getNewsletterTypesSql);

    int i = 1;
    if(newsletterTypeId > 0) stmt.setInt(i++, newsletterTypeId);
    if(newsletterTypeHandle != null) stmt.setString(i++, newsletterTypeHandle);


    ResultSet rs = stmt.executeQuery();
    
    newsletterType = null;
    while(rs.next()) {
      newsletterType = new NewsletterType(
        rs.getInt("newsletterTypeId"),
        rs.getString("newsletterTypeHandle"),
        rs.getString("newsletterTypeName"),
        rs.getString("fromAddress"),
        BooleanUtils.parseBoolean(rs.getString("fromAddressPerSend")),
        rs.getString("description"),
        rs.getString("htmlHeader"),
        rs.getString("htmlFooter"),
        rs.getString("textHeader"),
        rs.getString("textFooter")
      );
      resultList.add(newsletterType);      
    }
    rs.close();
    stmt.close();    
    return(resultList);
  }
  
  public static Newsletter getNewsletter(int newsletterId) throws SQLException {
    Newsletter newsletter = null;
    Connection conn = null;
    try {
      conn = DatabaseUtils.getDatabaseConnection();
      PreparedStatement stmt = conn.prepareStatement(SELECT_NEWSLETTER_SQL);
      
      stmt.setInt(1, newsletterId);
      ResultSet rs = stmt.executeQuery();
      if(rs.next()) newsletter = new Newsletter(newsletterId, rs.getInt("newsletterTypeId"), rs.getString("newsletterTypeHandle"), rs.getString("newsletterTypeName"), rs.getString("status"), rs.getString("fromAddress"), null, rs.getString("htmlHeader"), rs.getString("htmlFooter"), rs.getString("textHeader"), rs.getString("textFooter"));
      rs.close();
      stmt.close();  
      if(newsletter != null) newsletter.stories = getNewsletterStories(newsletterId, conn);
      else Log.logDebug((newsletterSqlClass == null ? newsletterSqlClass = classForName("com.prilazo.newsletter.sql.NewsletterSql") : newsletterSqlClass), "getNewsletter", "Null newsletter for ID "+newsletterId);
    } catch(NamingException ne) {
      throw new SQLException(ne.toString());
    } finally {
      if(conn != null) {
        try {conn.close();} catch(SQLException e) {Log.logException((newsletterSqlClass == null ? newsletterSqlClass = classForName("com.prilazo.newsletter.sql.NewsletterSql") : newsletterSqlClass), "getNewsletter", e);}
      }
    }

    return(newsletter);
  }
  
  
  public static void saveNewsletter(Newsletter newsletter) throws SQLException {
    Connection conn = null;
    try {
      conn = DatabaseUtils.getDatabaseConnection();
      
    } catch(NamingException ne) {
      throw new SQLException(ne.toString());
    } finally {
      if(conn != null) {
        try {conn.close();} catch(SQLException e) {Log.logException((newsletterSqlClass == null ? newsletterSqlClass = classForName("com.prilazo.newsletter.sql.NewsletterSql") : newsletterSqlClass), "getNewsletter", e);}
      }
    }
  }
  
  
  private static ArrayList getNewsletterStories(int newsletterId, Connection conn) throws SQLException {
    PropertyFile props = new PropertyFile("com.prilazo.properties.Newsletter");      
    String storyTemplate;
    
    ArrayList stories = new ArrayList();
    PreparedStatement stmt = conn.prepareStatement(SELECT_NEWSLETTER_STORIES_SQL);
    
    stmt.setInt(1, newsletterId);
    ResultSet rs = stmt.executeQuery();
    
    while(rs.next()) {
      storyTemplate = props.getString("newsletter.storytemplates.handle."+rs.getString("storyPresentation"));
      stories.add(new NewsletterStory(rs.getInt("newsletterStoryId"), rs.getString("newsletterSection"), storyTemplate, rs.getInt("listItemId"), rs.getInt("listTypeId"), rs.getInt("itemOrder")));
    }
    
    rs.close();
    stmt.close();
    
    return(stories);
  }
  
  static Class newsletterSqlClass;	

  static Class classForName(String handle) {
    try {
      return(Class.forName(handle));
    } catch(ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  
  
  
}
