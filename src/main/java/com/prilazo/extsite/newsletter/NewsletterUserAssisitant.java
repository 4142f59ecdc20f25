/*
 * Keeps a user's newsletter choices as the "newsletters" attribute of their UserDetails, an
 * ArrayList of NewsletterType. setAttributes and loadAttributes fill it from
 * NewsletterType.getNewsletterTypes for the user id, buildAttributes overwrites each format from
 * request parameters, and saveAttributes writes the list through NewsletterSql. The login hooks
 * return null or false.
 */
package com.prilazo.extsite.newsletter;

import com.prilazo.extsite.newsletter.sql.NewsletterSql;
import com.prilazo.logger.Log;
import com.prilazo.user.LoginAssistant;
import com.prilazo.user.UserAssistant;
import com.prilazo.user.UserDetails;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class NewsletterUserAssisitant implements  LoginAssistant, UserAssistant
{
    public UserDetails validateLogin( HttpServletRequest req )
    {
        return null;
    }



    public boolean sendToAdmin( HttpServletRequest req, UserDetails userDetails )
    {
        return false;
    }



    public boolean accessingAdmin( HttpServletRequest req )
    {
        return false;
    }



    public void setAttributes( HttpServletRequest req, UserDetails userDetails )
    {
        loadAttributes( userDetails );
    }



    public void loadAttributes( UserDetails userDetails )
    {
        userDetails.setAttribute( "newsletters", NewsletterType.getNewsletterTypes( userDetails.userId ) );
    }



    public void saveAttributes( UserDetails userDetails )
        throws SQLException
    {
        try
        {
            // The cast expects the list stored by loadAttributes or buildAttributes; an absent
            // attribute passes null to the save.
            NewsletterSql.saveUserNewsletterTypes( userDetails.userId, (ArrayList)userDetails.getAttribute( "newsletters" ) );
        }
        catch ( SQLException ex )
        {
            Log.logException( this, "saveAttributes", ex );
            // Logged with this method's name, then rethrown so the caller still sees the failure.
            throw ex;
        }
    }



    public void buildAttributes( HttpServletRequest req, UserDetails userDetails )
    {
        ArrayList newsletterTypes = NewsletterType.getNewsletterTypes( userDetails.userId );

        for ( int i = 0 ; i < newsletterTypes.size() ; i++ )
        {
            NewsletterType newsletterType = (NewsletterType)newsletterTypes.get( i );

            // Parameter name is "newsletter_" plus the type id, e.g. newsletter_3 for id 3; an
            // absent parameter sets the format to null.
            newsletterType.newsletterFormat = req.getParameter( "newsletter_" + newsletterType.newsletterTypeId );

            newsletterTypes.set( i, newsletterType );
        }

        userDetails.setAttribute( "newsletters", newsletterTypes );
    }

}
