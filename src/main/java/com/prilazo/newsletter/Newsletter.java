/*
 * Newsletter record holding its type, status, sender address, HTML and text headers and footers,
 * and its stories as public fields. load fetches one by id through NewsletterSql, while save
 * writes this object back through it. They fail in different ways: load logs a database error and
 * returns null, and save logs it and rethrows it.
 */
package com.prilazo.newsletter;

import com.prilazo.logger.Log;
import com.prilazo.newsletter.sql.NewsletterSql;

import java.sql.SQLException;
import java.util.ArrayList;

public class Newsletter {
    public int newsletterId;
    public int newsletterTypeId;
    public String newsletterTypeHandle;
    public String newsletterTypeName;
    public String status;
    public String fromAddress;
    public String htmlHeader;
    public String htmlFooter;
    public String textHeader;
    public String textFooter;
    public ArrayList stories;

    public Newsletter(int newsletterId, int newsletterTypeId, String newsletterTypeHandle, String newsletterTypeName, String status, String fromAddress, ArrayList stories, String htmlHeader, String htmlFooter, String textHeader, String textFooter) {
        this.newsletterId = newsletterId;
        this.newsletterTypeId = newsletterTypeId;
        this.newsletterTypeHandle = newsletterTypeHandle;
        this.newsletterTypeName = newsletterTypeName;
        this.status = status;
        this.fromAddress = fromAddress;
        this.stories = stories;
        this.htmlHeader = htmlHeader;
        this.htmlFooter = htmlFooter;
        this.textHeader = textHeader;
        this.textFooter = textFooter;
    }
    
    /**
     * A null result may stand for a database failure that has already been logged.
     */
    public static Newsletter load(int newsletterId) {
        try {
            return NewsletterSql.getNewsletter(newsletterId);
        } catch (SQLException e) {
            // load is static and has no this to log against, so the Class object is resolved on
            // first use and cached in newsletterClass.
            Log.logException(newsletterClass != null ? newsletterClass : (newsletterClass = classForName("com.prilazo.newsletter.Newsletter")), "load", e);
            return null;
        }
    }
    
    /**
     * A database failure is logged and rethrown, so the caller can tell the save failed.
     */
    public void save() throws SQLException {
        try {
            NewsletterSql.saveNewsletter(this);
        } catch (SQLException e) {
            Log.logException(this, "save", e);
            throw e;
        }
    }
    
    /**
     * Package-private cache that stays null until the first failure is logged in load.
     */
    static Class newsletterClass;
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an unchecked error so callers need no catch clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
