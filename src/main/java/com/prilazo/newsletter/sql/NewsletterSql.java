/*
 * Reads and writes newsletters and their stories over JDBC. getNewsletter loads one newsletter row
 * joined to its type, then fills its stories on the same connection through getNewsletterStories;
 * saveNewsletter updates that row and rewrites all of its story rows. Story presentations are
 * stored by name and mapped to template handles through the com.prilazo.properties.Newsletter
 * property file in both directions, so the two methods must agree on its keys. getNewsletterTypes
 * works on a connection the caller opens and closes, while getNewsletter and saveNewsletter open
 * and close their own.
 */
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
import java.sql.Statement;
import java.util.ArrayList;

import javax.naming.NamingException;

public class NewsletterSql {
  /**
   * Joins the type table so the loaded newsletter carries its type handle and name; its one
   * parameter is the newsletter ID.
   */
  private static String SELECT_NEWSLETTER_SQL = "SELECT n.newsletterTypeId, t.newsletterTypeHandle, t.newsletterTypeName, n.status, n.fromAddress, n.htmlHeader, n.htmlFooter, n.textHeader, n.textFooter FROM newsletters n INNER JOIN newsletterTypes t ON t.newsletterTypeId=n.newsletterTypeId WHERE n.newsletterId=?";
  
  private static String UPDATE_NEWSLETTER_SQL = "UPDATE newsletters SET status=?, fromAddress=?, htmlHeader=?, htmlFooter=?, textHeader=?, textFooter=? WHERE newsletterId=?";

  private static String DELETE_NEWSLETTER_STORIES_SQL = "DELETE FROM newsletterStories WHERE newsletterId=?";

  private static String INSERT_NEWSLETTER_STORY_SQL = "INSERT INTO newsletterStories (newsletterId, newsletterSection, listItemId, storyPresentation, itemOrder) VALUES (?, ?, ?, ?, ?)";

  /**
   * Joins listItems to get each story's listTypeId; because the join is an inner join, a story
   * whose listItemId has no matching listItems row is left out.
   */
  private static String SELECT_NEWSLETTER_STORIES_SQL = "SELECT s.storyPresentation,  s.newsletterStoryId, s.newsletterSection, s.listItemId, i.listTypeId, s.itemOrder FROM newsletterStories s INNER JOIN listItems i ON i.listItemId=s.listItemId WHERE s.newsletterId=?";
  
  
  /**
   * Returns the types matching the optional filters, ordered by name. A newsletterTypeId of zero
   * or less and a null handle each mean no filter on that column, so passing both returns every
   * type. The connection is left open for the caller.
   */
  public static ArrayList getNewsletterTypes(Connection conn, int newsletterTypeId, String newsletterTypeHandle) throws SQLException {
    ArrayList resultList = new ArrayList();
    NewsletterType newsletterType = null;
    String condition = "";
    String where = " WHERE";
    
    // The where variable becomes AND after the first condition, so with ID 3 and handle "weekly"
    // the clause reads WHERE nt.newsletterTypeId=? AND nt.newsletterTypeHandle=?.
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

    // Parameters are bound in the same order and under the same tests as the conditions above, so
    // with only a handle given it is bound at index 1.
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
  
  /**
   * Returns null when no row has the ID, after logging that at debug level. A NamingException from
   * getting the connection is rethrown as an SQLException, and the finally block closes the
   * connection, logging rather than throwing if the close fails.
   */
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
      // Stories are read here because they share the connection that the finally block closes.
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
  
  
  /**
   * Writes the newsletter's fields to its existing row by newsletterId, then deletes all its story
   * rows and inserts one per entry in stories, writing each generated key back to that story's
   * newsletterStoryId. A null stories list leaves the newsletter with no stories.
   */
  public static void saveNewsletter(Newsletter newsletter) throws SQLException {
    Connection conn = null;
    try {
      conn = DatabaseUtils.getDatabaseConnection();
      PreparedStatement stmt = conn.prepareStatement(UPDATE_NEWSLETTER_SQL);
      stmt.setString(1, newsletter.status);
      stmt.setString(2, newsletter.fromAddress);
      stmt.setString(3, newsletter.htmlHeader);
      stmt.setString(4, newsletter.htmlFooter);
      stmt.setString(5, newsletter.textHeader);
      stmt.setString(6, newsletter.textFooter);
      stmt.setInt(7, newsletter.newsletterId);
      stmt.executeUpdate();
      stmt.close();

      // the stories are replaced, in list order, each under the key its template handle is read back from
      stmt = conn.prepareStatement(DELETE_NEWSLETTER_STORIES_SQL);
      stmt.setInt(1, newsletter.newsletterId);
      stmt.executeUpdate();
      stmt.close();
      PropertyFile props = new PropertyFile("com.prilazo.properties.Newsletter");
      stmt = conn.prepareStatement(INSERT_NEWSLETTER_STORY_SQL, Statement.RETURN_GENERATED_KEYS);
      for(int i = 0; newsletter.stories != null && i < newsletter.stories.size(); i++) {
        NewsletterStory story = (NewsletterStory) newsletter.stories.get(i);
        String storyPresentation = null;
        String value;
        // Scans numbered entries newsletter.storytemplates.1, .2 and so on until one is missing,
        // taking as presentation the entry whose handle entry equals the story's template handle;
        // the last match wins, and with no match null is stored.
        for(int t = 1; (value = props.getString("newsletter.storytemplates."+t)) != null; t++) {
          if(story.newsletterStoryTemplateHandle.equals(props.getString("newsletter.storytemplates.handle."+value))) storyPresentation = value;
        }
        stmt.setInt(1, newsletter.newsletterId);
        stmt.setString(2, story.newsletterSectionHandle);
        stmt.setInt(3, story.listItemId);
        stmt.setString(4, storyPresentation);
        stmt.setInt(5, story.index);
        stmt.executeUpdate();
        ResultSet keys = stmt.getGeneratedKeys();
        // Only the first generated key is read, since each insert adds a single row.
        if(keys.next()) story.newsletterStoryId = keys.getInt(1);
        keys.close();
      }
      stmt.close();
    } catch(NamingException ne) {
      throw new SQLException(ne.toString());
    } finally {
      if(conn != null) {
        try {conn.close();} catch(SQLException e) {Log.logException((newsletterSqlClass == null ? newsletterSqlClass = classForName("com.prilazo.newsletter.sql.NewsletterSql") : newsletterSqlClass), "saveNewsletter", e);}
      }
    }
  }
  
  
  /**
   * Maps each stored presentation back to a template handle through
   * newsletter.storytemplates.handle.<presentation>, the reverse of the lookup in saveNewsletter;
   * the connection belongs to the caller.
   */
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
  
  /**
   * Filled in by the first logging call that needs it and reused by later ones, so the class is
   * normally looked up by name only once.
   */
  static Class newsletterSqlClass;	

  /**
   * Turns a missing class into a NoClassDefFoundError, an unchecked error, so the logging calls
   * need no try block.
   */
  static Class classForName(String handle) {
    try {
      return(Class.forName(handle));
    } catch(ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  
  
  
}
