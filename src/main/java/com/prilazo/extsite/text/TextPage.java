/*
 * Represents a text page, with static lookups by handle, by id or for all pages that delegate to
 * TextSql. Visibility depends on the userGroups list of UserGroup objects, which the constructor
 * never sets, so it stays null until assigned.
 */
package com.prilazo.extsite.text;

import com.prilazo.extsite.text.sql.TextSql;
import com.prilazo.user.UserDetails;
import com.prilazo.user.UserGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class TextPage
{
    public int textPageId = -1;
    public String pageName;
    public String pageHandle;
    public String pageContent;
    public Date updateTimestamp;
    public ArrayList userGroups;
    
    public TextPage( int _pageId, String _pageName, String _pageHandle, String _pageContent, Date _updateTimestamp )
    {
        textPageId = _pageId;
        pageName = _pageName;
        pageHandle = _pageHandle;
        pageContent = _pageContent;
        updateTimestamp = _updateTimestamp;
    }
    
    
    
    public static TextPage getTextPage( String pageHandle ) throws SQLException
    {
        return TextSql.getTextPage( pageHandle );
    }
    
    
    
    public static TextPage getTextPage( int textPageId ) throws SQLException
    {
        return TextSql.getTextPage( textPageId );
    }
    
    
    
    public static ArrayList getTextPages() throws SQLException
    {
        return TextSql.getTextPages();
    }
    
    
    
    /**
     * Compares group handles case-insensitively, so "Staff" matches "staff". A null or empty
     * userGroups list gives false.
     */
    public boolean isVisibleTo( String userGroup )
    {
        for ( int i = 0 ; userGroups != null && i < userGroups.size() ; i++ )
        {
            if ( ((UserGroup)userGroups.get( i )).handle.toLowerCase().equals( userGroup.toLowerCase() ) )
                return true;
        }
        
        return false;
    }
    
    
    
    /**
     * A member of any listed group sees the page. A page with no groups (null or empty) is visible
     * to everyone, including a null userDetails. This differs from the String overload, which
     * returns false in that case.
     */
    public boolean isVisibleTo( UserDetails userDetails )
    {
        if ( userDetails != null )
        {
            for ( int i = 0 ; userGroups != null && i < userGroups.size() ; i++ )
            {
                if ( userDetails.isMemberOf( ((UserGroup)userGroups.get( i )).handle ) )
                    return true;
            }
        }
        
        // This check is reached only after no membership match, so a restricted page returns false
        // here.
        if ( userGroups == null || userGroups.size() == 0 )
            return true;
        
        return false;
    }
}
