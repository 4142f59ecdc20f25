/*
 * Loads text pages from the textPages table: all of them, one by handle, or one by id. Every
 * public lookup goes through getPages, which adds a WHERE/AND filter only for the arguments given,
 * binds them in the same order, maps each row to a TextPage and then attaches each page's user
 * groups over the same connection before closing it. The single-page lookups return the first
 * matching row, or null when nothing matches.
 */
package com.prilazo.extsite.text.sql;

import com.prilazo.extsite.text.TextPage;
import com.prilazo.user.sql.UserGroupSql;
import com.prilazo.utils.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

public class TextSql {
    /**
     * Each filter fragment starts with a space so it can be appended straight after the WHERE or
     * AND keyword.
     */
    private static String SELECT_PAGE_SQL = "SELECT p.textPageId, p.pageName, p.pageHandle, p.pageContent, p.updateTimestamp FROM textPages p";
    private static String WHERE_PAGE_ID_SQL = " p.textPageId=?";
    private static String WHERE_PAGE_HANDLE_SQL =" p.pageHandle=?";
    
    public static TextPage getTextPage(String pageHandle) throws SQLException {
        TextPage page = null;
        // An id of -1 turns off the id filter, so only the handle is used.
        ArrayList pages = getPages(pageHandle, -1);
        if (pages != null && pages.size() > 0) {
            page = (TextPage)pages.get(0);
        }
        return page;
    }

    public static ArrayList getTextPages() throws SQLException {
        // A null handle and an id of -1 add no WHERE clause, so every row in the table is
        // returned.
        return getPages(null, -1);
    }

    public static TextPage getTextPage(int pageId) throws SQLException {
        TextPage page = null;
        ArrayList pages = getPages(null, pageId);
        if (pages != null && pages.size() > 0) {
            page = (TextPage)pages.get(0);
        }
        return page;
    }
    
    // Get text pages, optionally filtered by handle and/or id
    private static ArrayList getPages(String pageHandle, int textPageId)
        throws SQLException {
        String sqlStatement = SELECT_PAGE_SQL;
        // Starts as WHERE and switches to AND after the first filter, so with both filters the SQL
        // ends "WHERE  p.pageHandle=? AND  p.textPageId=?".
        String andClause = " WHERE ";
        
        if (pageHandle != null) {
            sqlStatement += andClause + WHERE_PAGE_HANDLE_SQL;
            andClause = " AND ";
        }

        // Any negative id means no id filter, so id 0 is still a real filter.
        if (textPageId >= 0) {
            sqlStatement += andClause + WHERE_PAGE_ID_SQL;
            andClause = " AND ";
        }
        
        ArrayList pages = new ArrayList();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = DatabaseUtils.getDatabaseConnection();
            statement =
                connection.prepareStatement(sqlStatement);

            // Placeholders are bound in the order their clauses were appended above, and JDBC
            // numbers them from 1.
            int index = 1;
            if (pageHandle != null) {
                statement.setString(index++, pageHandle);
            }
            if (textPageId >= 0) {
                statement.setInt(index++, textPageId);
            }
            
            ResultSet results = statement.executeQuery();
            while (results.next()) {
                pages.add(getPageFromResultSet(results));
            }
            results.close();
            statement.close();

            // Groups are loaded after the result set is closed but before the connection is
            // closed, because the group query reuses this connection.
            addPageGroups(pages, connection);
            
            return pages;
        } catch (NamingException e) {
            // A NamingException from the connection lookup is wrapped so callers only handle
            // SQLException.
            throw new SQLException(e.toString());
        } finally {
            // Covers the paths where an exception skipped the close above; in JDBC, closing a
            // statement that is already closed has no effect.
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    private static void addPageGroups(ArrayList pages, Connection connection)
        throws SQLException {
        for (int i = 0; i < pages.size(); i++) {
            TextPage page = (TextPage)pages.get(i);
            page.userGroups = UserGroupSql.getGroupsForTextPage(connection,
                                                                page.textPageId);
            pages.set(i, page);
        }
    }

    private static TextPage getPageFromResultSet(ResultSet results)
        throws SQLException {
        // These column names must match the columns listed in SELECT_PAGE_SQL.
        return new TextPage(results.getInt("textPageId"),
                            results.getString("pageName"),
                            results.getString("pageHandle"),
                            results.getString("pageContent"),
                            results.getTimestamp("updateTimestamp"));
    }
}
