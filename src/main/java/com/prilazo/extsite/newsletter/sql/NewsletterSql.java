/*
 * Runs the JDBC queries for newsletter types and per-user subscriptions. Each public operation has
 * two forms. The one without a connection obtains one from DatabaseUtils, wraps a NamingException
 * as a SQLException and closes the connection in finally. The form that takes a Connection does
 * the work and leaves closing that connection to the caller.
 */
package com.prilazo.extsite.newsletter.sql;

import com.prilazo.extsite.newsletter.NewsletterType;
import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

public class NewsletterSql
{
    private static String SELECT_NEWSLETTER_TYPES =
        "SELECT newsletterTypeId, newsletterTypeName, newsletterTypeHandle, " +
            "description, htmlFooter, textFooter " +
        "FROM newsletterTypes " +
        "ORDER BY newsletterTypeName";



    /**
     * The user id is bound in the LEFT JOIN condition, not in a WHERE clause, so every type is
     * returned and newsletterFormat is null where the user has no subscription.
     */
    private static String SELECT_USER_NEWSLETTER_TYPES =
        "SELECT t.newsletterTypeId, t.newsletterTypeName, t.newsletterTypeHandle, " +
            "s.newsletterFormat FROM newsletterTypes t " +
        "LEFT JOIN newsletterSubs s ON s.newsletterTypeId=t.newsletterTypeId AND s.userId=? " +
        "ORDER BY t.newsletterTypeName";



    private static String INSERT_USER_NEWSLETTER_TYPE =
        "INSERT INTO newsletterSubs( userId, newsletterTypeId, newsletterFormat ) VALUES( ?, ?, ? )";



    private static String DELETE_USER_NEWSLETTER_TYPES =
        "DELETE FROM newsletterSubs WHERE userId=?";



    public static ArrayList getNewsletterTypes() throws SQLException
    {
		ArrayList newsletterTypes = new ArrayList();

        Connection connection = null;

        try
        {
            connection = DatabaseUtils.getDatabaseConnection();
            // Delegates to the connection overload, and the finally block closes the connection
            // whether that call succeeds or throws.
            newsletterTypes = getNewsletterTypes( connection );
        }
        catch ( NamingException ex )
        {
            // Only the exception text is kept, so the original cause and stack trace are lost.
            throw new SQLException( ex.toString() );
        }
        finally
        {
            if ( connection != null )
                connection.close();
        }

		return newsletterTypes;
    }



    /**
     * Uses the six-argument constructor, so newsletterFormat stays null for these rows. The result
     * set and statement are closed only on normal completion.
     */
    public static ArrayList getNewsletterTypes( Connection connection ) throws SQLException
    {
		ArrayList newsletterTypes = new ArrayList();

		PreparedStatement statement = connection.prepareStatement( SELECT_NEWSLETTER_TYPES );
		ResultSet resultSet = statement.executeQuery();
		while ( resultSet.next() )
			newsletterTypes.add( new NewsletterType( resultSet.getInt( "newsletterTypeId" ),	resultSet.getString( "newsletterTypeName" ), resultSet.getString( "newsletterTypeHandle" ), resultSet.getString( "description" ), resultSet.getString( "htmlFooter" ), resultSet.getString( "textFooter" ) ) );

		resultSet.close();
		statement.close();

		return newsletterTypes;
    }



    public static ArrayList getNewsletterTypes( int userId ) throws SQLException
    {
		ArrayList newsletterTypes = new ArrayList();

        Connection connection = null;

        try
        {
            connection = DatabaseUtils.getDatabaseConnection();
            newsletterTypes = getNewsletterTypes( userId, connection );
        }
        catch ( NamingException ex )
        {
            throw new SQLException( ex.toString() );
        }
        finally
        {
            if ( connection != null )
                connection.close();
        }

		return newsletterTypes;
    }

    
    
    /**
     * Maps each joined row through the four-argument constructor, so description and both footers
     * are null. The list keeps the query's ordering by type name.
     */
    public static ArrayList getNewsletterTypes( int userId, Connection connection ) throws SQLException
    {
		ArrayList newsletterTypes = new ArrayList();
        
		PreparedStatement statement = connection.prepareStatement( SELECT_USER_NEWSLETTER_TYPES );
        statement.setInt( 1, userId );
		ResultSet resultSet = statement.executeQuery();
		while ( resultSet.next() )
            newsletterTypes.add( new NewsletterType( resultSet.getInt( "newsletterTypeId" ), resultSet.getString( "newsletterTypeName" ), resultSet.getString( "newsletterTypeHandle" ), resultSet.getString( "newsletterFormat" ) ) );
            
		resultSet.close();
		statement.close();
        
        return newsletterTypes;
    }



    public static void saveUserNewsletterTypes( int userId, ArrayList newsletterTypes ) throws SQLException
    {
        Connection connection = null;

        try
        {
            connection = DatabaseUtils.getDatabaseConnection();
            saveUserNewsletterTypes( userId, newsletterTypes, connection );
        }
        catch ( NamingException ex )
        {
            throw new SQLException( ex.toString() );
        }
        finally
        {
            if ( connection != null )
                connection.close();
        }
    }



    /**
     * Replaces all of the user's subscriptions: it deletes every row for the user, then inserts
     * one row per type with a non-empty format. For example, a list holding id 1 with "html" and
     * id 2 with null ends with the single row (userId, 1, "html").
     */
    public static void saveUserNewsletterTypes( int userId, ArrayList newsletterTypes, Connection connection ) throws SQLException
    {
        PreparedStatement statement = connection.prepareStatement( DELETE_USER_NEWSLETTER_TYPES );
        statement.setInt( 1, userId );

        statement.executeUpdate();
        statement.close();

        PreparedStatement insertStatement = connection.prepareStatement( INSERT_USER_NEWSLETTER_TYPE );
        // Parameter 1 is bound once and stays set across every executeUpdate in the loop. Only
        // parameters 2 and 3 change per row.
        insertStatement.setInt( 1, userId );

        for ( int i = 0 ; i < newsletterTypes.size() ; i++ )
        {
            NewsletterType newsletterType = (NewsletterType)newsletterTypes.get( i );

            // Types whose format gives an empty string through StringUtils.nullString are skipped,
            // so after the delete they have no subscription row.
            if ( ! StringUtils.nullString( newsletterType.newsletterFormat ).equals( "" ) )
            {
                insertStatement.setInt( 2, newsletterType.newsletterTypeId );
                insertStatement.setString( 3, newsletterType.newsletterFormat );

                insertStatement.executeUpdate();
            }
        }

        insertStatement.close();
    }
}
