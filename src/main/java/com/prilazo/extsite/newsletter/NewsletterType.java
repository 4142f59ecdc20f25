/*
 * Describes one newsletter type and, when loaded per user, that user's chosen delivery format. The
 * three constructors all funnel into the seven-argument one. The static loaders delegate to
 * NewsletterSql and turn a SQLException into a log entry plus an empty list, so callers always get
 * a non-null list. classForName resolves the class object that is cached in newsletterTypeClass
 * and passed to the logger.
 */
package com.prilazo.extsite.newsletter;

import com.prilazo.extsite.newsletter.sql.NewsletterSql;
import com.prilazo.logger.Log;

import java.sql.SQLException;
import java.util.ArrayList;

public class NewsletterType
{
	public int newsletterTypeId = -1;
	public String newsletterTypeName;
	public String newsletterTypeHandle;
	public String description;
	public String htmlFooter;
	public String textFooter;
    /**
     * Set only by the seven- and four-argument constructors, or directly by callers such as the
     * request-binding code. In per-user lists, null means the user has no subscription row for
     * this type.
     */
    public String newsletterFormat = null;



	public NewsletterType( int _newsletterTypeId, String _newsletterTypeName, String _newsletterTypeHandle, String _description, String _htmlFooter, String _textFooter )
	{
		this( _newsletterTypeId, _newsletterTypeName, _newsletterTypeHandle, _description, _htmlFooter, _textFooter, null );
	}



	public NewsletterType( int _newsletterTypeId, String _newsletterTypeName, String _newsletterTypeHandle, String _description, String _htmlFooter, String _textFooter, String _newsletterFormat )
	{
		newsletterTypeId = _newsletterTypeId;
		newsletterTypeName = _newsletterTypeName;
		newsletterTypeHandle = _newsletterTypeHandle;
		description = _description;
		htmlFooter = _htmlFooter;
		textFooter = _textFooter;
        newsletterFormat = _newsletterFormat;
	}



	/**
	 * Used for per-user rows, so description and both footers are left null.
	 */
	public NewsletterType( int _newsletterTypeId, String _newsletterTypeName, String _newsletterTypeHandle, String _newsletterFormat )
	{
		this( _newsletterTypeId, _newsletterTypeName, _newsletterTypeHandle, null, null, null, _newsletterFormat );
	}



    /**
     * The list is created before the try, so on a SQLException the empty list is returned. A
     * failure therefore looks the same as having no types.
     */
    public static ArrayList getNewsletterTypes()
    {
		ArrayList newsletterTypes = new ArrayList();

		try
		{
            newsletterTypes = NewsletterSql.getNewsletterTypes();
		}
		catch ( SQLException e )
		{
			// The Class object is resolved on first use and stored in the static field, so later
			// failures reuse the cached value.
			Log.logException( newsletterTypeClass == null ? newsletterTypeClass = classForName( "com.prilazo.extsite.newsletter.NewsletterType" ) : newsletterTypeClass, "getNewsletterTypes", e );
		}

		return newsletterTypes;
    }



    public static ArrayList getNewsletterTypes( int userId )
    {
		ArrayList newsletterTypes = new ArrayList();

		try
		{
            newsletterTypes = NewsletterSql.getNewsletterTypes( userId );
		}
		catch ( SQLException e )
		{
			Log.logException( newsletterTypeClass == null ? newsletterTypeClass = classForName( "com.prilazo.extsite.newsletter.NewsletterType" ) : newsletterTypeClass, "getNewsletterTypes(int)", e );
		}

		return newsletterTypes;
    }



    /**
     * Shared by both loaders and left null until the first logged exception.
     */
    static Class newsletterTypeClass;
    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError. That is an Error, so the
     * SQLException handlers that call this method do not catch it.
     */
    static Class classForName( String name )
    {
        Class nameClass = null;
        
        try
        {
            nameClass = Class.forName( name );
        }
        catch ( ClassNotFoundException ex )
        {
            throw new NoClassDefFoundError( ex.getMessage() );
        }
        
        return nameClass;
    }
}
