package com.prilazo.extsite.lists.sql;

import com.prilazo.asset.Asset;
import com.prilazo.extsite.external.ExternalLink;
import com.prilazo.extsite.external.ExternalLookupClient;
import com.prilazo.extsite.lists.ListItem;
import com.prilazo.extsite.lists.ListItemFile;
import com.prilazo.extsite.lists.ListType;
import com.prilazo.logger.Log;
import com.prilazo.user.sql.UserGroupSql;
import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

/** List SQL Helper class */
public class ListSql {

    private static String SELECT_TYPE_SQL      = "SELECT t.listTypeId, t.listName, t.listHandle, t.orderColumn, t.titleLabel, t.standfirstLabel, t.bodyLabel, t.dateLabel, t.updateTimestamp, a.assetTypeName, e.externalPoolName, e.lookupClass, e.layoutJsp, e.handle FROM listTypes t LEFT JOIN listTypeAssetTypes a ON a.listTypeId=t.listTypeId AND a.defaultType='t' LEFT JOIN externalLinkTypes e ON e.externalLinkTypeId=t.externalLinkTypeId";
    private static String SELECT_ITEM_SQL      = "SELECT i.listItemId, i.listTypeId, i.title, i.standfirst, i.body, i.fromDate, i.toDate, i.liveDate, i.removeDate, l.remoteitemId, e.externalPoolName, e.lookupClass, e.layoutJsp, e.handle FROM listItems i LEFT JOIN externalLinks l ON l.listItemId=i.listItemId LEFT JOIN externalLinkTypes e ON e.externalLinkTypeId=l.externalLinkTypeId";
    private static String SELECT_FILE_SQL      = "SELECT f.listItemFileId, f.listItemId, f.fileType, f.title, f.listTypeAssetTypeId, l.assetTypeName, f.assetId FROM listItemFiles f INNER JOIN listTypeAssetTypes l ON l.listTypeAssetTypeId=f.listTypeAssetTypeId";

    private static String JOIN_ITEM_TYPE_SQL   = " INNER JOIN listTypes t ON t.listTypeId=i.listTypeId";
    private static String JOIN_ITEM_FILE_SQL   = " LEFT JOIN listItemFiles f ON f.listItemId=i.listItemId";

    private static String WHERE_TYPE_ID_SQL    = " t.listTypeId=?";
    private static String WHERE_TYPE_HANDLE_SQL    = " t.listHandle=?";
    private static String WHERE_ITEM_ID_SQL    = " i.listItemId=?";
    private static String WHERE_ITEM_LIST_ID_SQL    = " i.listTypeId=?";
    private static String WHERE_ITEM_DATE_SQL  = " i.liveDate<=CURRENT_TIMESTAMP AND ( i.removeDate+1>=CURRENT_TIMESTAMP OR i.removeDate IS NULL )";
    private static String WHERE_ITEM_IDS_SQL   = " i.listItemId IN( ? )";

    private static String WHERE_FILE_ID_SQL    = " f.listItemFileId=?";
    private static String WHERE_FILE_ITEM_ID_SQL    = " f.listItemId=?";
    private static String WHERE_FILE_TYPE_ID_SQL    = " f.listTypeAssetTypeId=?";

    private static String WHERE_REMOTE_ITEM_ID_SQL    = " l.remoteitemId=?";

    private static String ORDER_BY_SQL    = " ORDER BY ";

    /** Get a list item file by id
     * @param listItemFileId The id to search for
     * @return Matching file, if any */
    public static ListItemFile getListItemFile( int listItemFileId ) throws SQLException {
        ListItemFile file = null;
        ArrayList resultFiles = getFiles(new String[] { WHERE_FILE_ID_SQL }, listItemFileId );
        if( resultFiles != null && resultFiles.size() > 0 ) {
            file = (ListItemFile) resultFiles.get(0);
        }
        return file;
    }

    /** Get the files of a list item
     * @param listItemId The item id to search for
     * @return All files matching by item id, if any */
    public static ArrayList getListItemFiles( int listItemId ) throws SQLException {
        return getFiles(new String[] { WHERE_FILE_ITEM_ID_SQL }, listItemId );
    }

    /** Get a list item by id
     * @param listItemId Id to search for
     * @return Matching item, if any */
    public static ListItem getListItem( int listItemId ) throws SQLException {
        ListItem item = null;
        ArrayList resultItems = getItems(new String[] { WHERE_ITEM_ID_SQL }, listItemId, null);
        if( resultItems != null && resultItems.size() > 0 ) {
            item = (ListItem) resultItems.get(0);
        }
        return item;
    }

    /** Get first list item by remote id with the given external link handle
     * @param handle External link handle to match
     * @param remoteItemId Remote item id to search for
     * @return Matching item, if any */
    public static ListItem getListItem( String handle, int remoteItemId ) throws SQLException {
        ListItem item = null;
        ArrayList resultItems = getItems(new String[] { WHERE_REMOTE_ITEM_ID_SQL }, remoteItemId, null);
        for( int i=0; resultItems != null && i < resultItems.size(); i++ ) {
            item = (ListItem) resultItems.get(i);
            if( item.externalLink.handle.equals(handle) ){
                break;
            }
            item = null;
        }
        return item;
    }

    /** Get a list of items by ids
     * @param listItemIds Array of item ids*/
    public static ArrayList getListItems( int[] listItemIds ) throws SQLException {
        return getItems(new String[] { WHERE_ITEM_IDS_SQL }, listItemIds, null);
    }

    /** Get a list of items for given type
     * @param listTypeId Type id to search on */
    public static ArrayList getListItems( int listTypeId ) throws SQLException {
        return getListItems( listTypeId, null );
    }

    /** Get a list of items for given type with an optional extra condition
     * @param listTypeId Type id to search on
     * @param condition Extra SQL condition, may be null */
    public static ArrayList getListItems( int listTypeId, String condition ) throws SQLException {
        ListType listType = getListType( listTypeId );
        return getItems(new String[] { WHERE_ITEM_LIST_ID_SQL, WHERE_ITEM_DATE_SQL, condition }, listTypeId, listType == null ? null : listType.getOrder() );
    }

    /** Get a list of items for given type
     * @param handle Type handle to search on */
    public static ArrayList getListItems( String handle ) throws SQLException {
        return getListItems( handle, null );
    }

    /** Get a list of items for given type with an optional extra condition
     * @param handle Type handle to search on
     * @param condition Extra SQL condition, may be null */
    public static ArrayList getListItems( String handle, String condition ) throws SQLException {
        ListType listType = getListType( handle );
        return getItems(new String[] { WHERE_TYPE_HANDLE_SQL, WHERE_ITEM_DATE_SQL, condition }, handle, listType == null ? null : listType.getOrder() );
    }

    /** Get a list of items that have a file of the given type
     * @param listTypeFileTypeId File type id */
    public static ArrayList getListItemsByFileType( int listTypeFileTypeId ) throws SQLException {
        return getItems( listTypeFileTypeId, null );
    }

    /** Get a list type by handle
     * @param handle Handle to search for
     * @return Matching list type, if any */
    public static ListType getListType( String handle ) throws SQLException {
        ListType type = null;
        ArrayList resultTypes = getTypes(new String[] { WHERE_TYPE_HANDLE_SQL }, handle );
        if( resultTypes != null && resultTypes.size() > 0 ) {
            type = (ListType) resultTypes.get(0);
        }
        return type;
    }

    /** Get a list of all list types
     * @return List of list types, if any */
    public static ArrayList getListTypes() throws SQLException {
        return getTypes(new String[] { }, -1 );
    }

    /** Get a list type by id
     * @param listTypeId Id to search for
     * @return Matching list type, if any */
    public static ListType getListType( int listTypeId ) throws SQLException {
        ListType type = null;
        ArrayList resultTypes = getTypes(new String[] { WHERE_TYPE_ID_SQL }, listTypeId );
        if( resultTypes != null && resultTypes.size() > 0 ) {
            type = (ListType) resultTypes.get(0);
        }
        return type;
    }

    /** Get the extra values for an item
     *  @param listItemId The id of the list item
     *  @param listTypeId The id of the list
     *  @return List of extra values */
    public static ArrayList getExtraFieldValues( int listItemId, int listTypeId ) throws SQLException {
        Connection connection = null;
        try {
            connection = DatabaseUtils.getDatabaseConnection();
            return getExtraFieldValues(listItemId, listTypeId, connection);
        } catch( NamingException ne ) {
            throw new SQLException(ne.toString());
        } finally {
            if( connection != null ) {
                connection.close();
            }
        }
    }

    /** Get list types that match conditions
     * @param conditions SQL conditions to search types
     * @param intField Integer field to search on
     * @return List of list types */
    private static ArrayList getTypes( String[] conditions, int intField  ) throws SQLException {

        // Add conditions to SQL
        String sql = buildSql(SELECT_TYPE_SQL, conditions);

        // Prepare types array
        ArrayList types = new ArrayList();

        // Prepare database connection
        Connection connection = null;
        try {
            connection = DatabaseUtils.getDatabaseConnection();
            PreparedStatement statement = connection.prepareStatement(sql);
            if( conditions.length > 0 ) {
                statement.setInt(1, intField);
            }
            ResultSet resultSet = statement.executeQuery();
            while( resultSet.next() ) {
                types.add(getTypeFromResultSet(resultSet));
            }
            resultSet.close();
            statement.close();

            // Add relationship details as needed
            addTypeGroups(types, connection);

            return types;
        } catch( NamingException ne ) {
            throw new SQLException(ne.toString());
        } finally {
            if( connection != null ) {
                connection.close();
            }
        }
    }

    /** Get list types that match conditions
     * @param conditions SQL conditions to search types
     * @param charField String field to search on
     * @return List of list types */
    private static ArrayList getTypes( String[] conditions, String charField  ) throws SQLException {

        // Add conditions to SQL
        String sql = buildSql(SELECT_TYPE_SQL, conditions);

        // Prepare types array
        ArrayList types = new ArrayList();

        // Prepare database connection
        Connection connection = null;
        try {
            connection = DatabaseUtils.getDatabaseConnection();
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setString(1, charField);
            ResultSet resultSet = statement.executeQuery();
            while( resultSet.next() ) {
                types.add(getTypeFromResultSet(resultSet));
            }
            resultSet.close();
            statement.close();

            // Add relationship details as needed
            addTypeGroups(types, connection);

            return types;
        } catch( NamingException ne ) {
            throw new SQLException(ne.toString());
        } finally {
            if( connection != null ) {
                connection.close();
            }
        }
    }

    /** Add user group associations to list types
     *  @param listTypes Types to add associations to
     *  @param connection Database connection to use */
    private static void addTypeGroups( ArrayList listTypes, Connection connection ) throws SQLException {

        // Add groups for each type
        for( int i=0; i < listTypes.size(); i++ ) {
            ListType type = (ListType) listTypes.get(i);
            type.userGroups = UserGroupSql.getGroupsForListType(connection, type.listTypeId );
            listTypes.set(i, type);
        }
    }

    /** Get list items that match conditions
     * @param conditions SQL conditions to search items
     * @param intField Integer values substituted for the placeholders
     * @param order List item order column
     * @return List of list items */
    private static ArrayList getItems( String[] conditions, int[] intField, String order ) throws SQLException {

        // Add conditions to SQL
        String sql = buildSql(SELECT_ITEM_SQL, conditions);

        // Add order clause
        sql += order != null ? ORDER_BY_SQL + order : "";

        // Prepare items array
        ArrayList items = new ArrayList();

        // Prepare database connection
        Connection connection = null;

        // Build comma separated list of given ints
        String intList = "";
        for( int i=0; intField != null && i < intField.length; i++ ) {
            intList += ( i > 0 ? "," : "" ) + intField[i];
        }

        // Replace placeholder with list of ints
        sql = StringUtils.replace(sql, "\\?", intList);

        // Get items
        try {
            connection = DatabaseUtils.getDatabaseConnection();
            PreparedStatement statement = connection.prepareStatement(sql);
            ResultSet resultSet = statement.executeQuery();
            while( resultSet.next() ) {
                ListItem item = getItemFromResultSet(connection, resultSet);
                if( item != null ) {
                    items.add(item);
                }
            }
            resultSet.close();
            statement.close();
            return items;
        } catch( NamingException ne ) {
            throw new SQLException(ne.toString());
        } finally {
            if( connection != null ) {
                connection.close();
            }
        }
    }

    /** Get list items that match conditions
     * @param conditions SQL conditions to search items
     * @param intField Integer field to search on
     * @param order List item order column
     * @return List of list items */
    private static ArrayList getItems( String[] conditions, int intField, String order ) throws SQLException {

        // Add conditions to SQL
        String sql = buildSql(SELECT_ITEM_SQL, conditions);

        // Add order clause
        sql += order != null ? ORDER_BY_SQL + order : "";

        // Prepare items array
        ArrayList items = new ArrayList();

        // Prepare database connection
        Connection connection = null;
        try {
            connection = DatabaseUtils.getDatabaseConnection();
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setInt(1, intField);
            ResultSet resultSet = statement.executeQuery();
            while( resultSet.next() ) {
                ListItem item = getItemFromResultSet(connection, resultSet);
                if( item != null ) {
                    items.add(item);
                }
            }
            resultSet.close();
            statement.close();
            return items;
        } catch( NamingException ne ) {
            throw new SQLException(ne.toString());
        } finally {
            if( connection != null ) {
                connection.close();
            }
        }
    }

    /** Get list items that match conditions
     * @param conditions SQL conditions to search items
     * @param charField String field to search on
     * @param order List item order column
     * @return List of list items */
    private static ArrayList getItems( String[] conditions, String charField, String order ) throws SQLException {

        // Add conditions to SQL
        String sql = buildSql(SELECT_ITEM_SQL + JOIN_ITEM_TYPE_SQL, conditions);

        // Add order clause
        sql += order != null ? ORDER_BY_SQL + order : "";

        // Prepare items array
        ArrayList items = new ArrayList();

        // Prepare database connection
        Connection connection = null;
        try {
            connection = DatabaseUtils.getDatabaseConnection();
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setString(1, charField);
            ResultSet resultSet = statement.executeQuery();
            while( resultSet.next() ) {
                ListItem item = getItemFromResultSet(connection, resultSet);
                if( item != null ) {
                    items.add(item);
                }
            }
            resultSet.close();
            statement.close();
            return items;
        } catch( NamingException ne ) {
            throw new SQLException(ne.toString());
        } finally {
            if( connection != null ) {
                connection.close();
            }
        }
    }

    /** Get list items that have a file of the given type
     * @param fileTypeId File type id to search on
     * @param order List item order column
     * @return List of list items */
    private static ArrayList getItems( int fileTypeId, String order ) throws SQLException {

        // Add conditions to SQL
        String sql = buildSql( SELECT_ITEM_SQL + JOIN_ITEM_FILE_SQL, new String[] { WHERE_FILE_TYPE_ID_SQL } );

        // Add order clause
        sql += order != null ? ORDER_BY_SQL + order : "";

        // Prepare items array
        ArrayList items = new ArrayList();

        // Prepare database connection
        Connection connection = null;
        try {
            connection = DatabaseUtils.getDatabaseConnection();
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setInt(1, fileTypeId);
            ResultSet resultSet = statement.executeQuery();
            while( resultSet.next() ) {
                ListItem item = getItemFromResultSet(connection, resultSet);
                if( item != null ) {
                    items.add(item);
                }
            }
            resultSet.close();
            statement.close();
            return items;
        } catch( NamingException ne ) {
            throw new SQLException(ne.toString());
        } finally {
            if( connection != null ) {
                connection.close();
            }
        }
    }

    /** Get files that match conditions
     * @param conditions SQL conditions to search files
     * @param intField Integer field to search on
     * @return List of list item files */
    private static ArrayList getFiles( String[] conditions, int intField ) throws SQLException {

        // Add conditions to SQL
        String sql = buildSql(SELECT_FILE_SQL, conditions );
        sql += ORDER_BY_SQL + "f.fileType, l.defaultType DESC, f.defaultFile DESC, f.listTypeAssetTypeId, f.title";

        // Prepare files array
        ArrayList files = new ArrayList();

        // Prepare database connection
        Connection connection = null;
        try {

            connection = DatabaseUtils.getDatabaseConnection();

            // Add file results
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setInt(1, intField);
            ResultSet resultSet = statement.executeQuery();
            while( resultSet.next() ) {
                files.add(getFileFromResultSet(resultSet));
            }
            resultSet.close();
            statement.close();

            // Add asset details to files
            for( int i=0; i < files.size(); i++ ) {
                ListItemFile item = (ListItemFile) files.get(i);
                item.asset = new Asset( item.assetId, connection );
                files.set(i, item);
            }

            return files;
        } catch( NamingException ne ) {
            throw new SQLException(ne.toString());
        } finally {
            if( connection != null ) {
                connection.close();
            }
        }
    }

    /** Get the extra values for an item
     *  @param listItemId The id of the list item
     *  @param listTypeId The id of the list
     *  @param connection A valid database connection
     *  @return List of extra values */
    private static ArrayList getExtraFieldValues( int listItemId, int listTypeId, Connection connection ) throws SQLException {
        ArrayList extraValues = new ArrayList(); 
        ArrayList extraLabels = ListType.getExtraFieldLabels(listTypeId);
        ArrayList extraColNames = ListType.getExtraFieldColNames( listTypeId );

        // Build column name clause
        String query = "SELECT f.listItemId";
        for( int i=0; i < extraLabels.size(); i++ ) {
            query += ", f." + extraColNames.get(i) + " fieldAlias" + i;
        }

        // Get extra values
        query += " FROM listItemExtraFields f WHERE f.listItemId=?";
        PreparedStatement statement = connection.prepareStatement(query);
        statement.setInt(1, listItemId );
        ResultSet resultSet = statement.executeQuery();
        if( resultSet.next() ) {

            // Put extra fields into array
            for( int i=0; i < extraLabels.size(); i++ ) {
                extraValues.add(resultSet.getString("fieldAlias" + i));
            }
        } else {
            for( int i=0; i < extraLabels.size(); i++ ) {
                extraValues.add("");
            }
        }
        resultSet.close();
        statement.close();
        return extraValues;
    }

    /** Build an SQL query from list type components
     *  @param baseSql The base select statement
     *  @param checks A list of checks to apply to the SQL
     *  @return The built SQL query*/
    private static String buildSql( String baseSql, String[] checks ) throws SQLException {
        int whereCount = 0;
        String whereClause = "";
        for( int check_index=0; check_index < checks.length; check_index++ ) {
            if( !StringUtils.nullString(checks[check_index]).trim().equals("") ) {
                whereClause += ( whereCount > 0 ? " AND " : " " ) + checks[check_index].trim();
                whereCount++;
            }
        }
        String sql = baseSql + ( whereCount > 0 ? " WHERE" + whereClause : "" );

        // Log built SQL query
        Log.logDebug( listSqlClass == null ? listSqlClass = classForName("com.prilazo.extsite.lists.sql.ListSql") : listSqlClass, "buildSql", sql );
        return sql;
    }

    /** Get list type from current result set
     *  @param resultSet Results from database
     *  @return Built list type */
    private static ListType getTypeFromResultSet( ResultSet resultSet ) throws SQLException {
        return new ListType( resultSet.getInt("listTypeId"),
            resultSet.getString("listName"),
            resultSet.getString("listHandle"),
            resultSet.getString("orderColumn"),
            resultSet.getString("titleLabel"),
            resultSet.getString("standfirstLabel"),
            resultSet.getString("bodyLabel"),
            resultSet.getString("dateLabel"),
            resultSet.getTimestamp("updateTimestamp"),
            resultSet.getString("assetTypeName"),
            new ExternalLink(
                resultSet.getString("externalPoolName"),
                resultSet.getString("lookupClass"),
                resultSet.getString("layoutJsp"),
                resultSet.getString("handle")
            )
        );
    }

    /** Get list item from current result set
     *  @param connection Database connection to use
     *  @param resultSet Results from database
     *  @return Built list item */
    private static ListItem getItemFromResultSet( Connection connection, ResultSet resultSet ) throws SQLException {

        // Build item
        ListItem item = new ListItem( resultSet.getInt("listItemId"),
            resultSet.getInt("listTypeId"),
            resultSet.getString("title"),
            resultSet.getString("standfirst"),
            resultSet.getString("body"),
            resultSet.getTimestamp("fromDate"),
            resultSet.getTimestamp("toDate"),
            resultSet.getTimestamp("liveDate"),
            resultSet.getTimestamp("removeDate"),
            new ExternalLink(
                resultSet.getInt("remoteitemId"),
                resultSet.getString("externalPoolName"),
                resultSet.getString("lookupClass"),
                resultSet.getString("layoutJsp"),
                resultSet.getString("handle")
            )
        );

        // Get extra field values
        item.extraFieldValues = getExtraFieldValues(item.listItemId, item.listTypeId, connection );

        // Lookup external link data, if any
        if( item.externalLink != null &&
            item.externalLink.handle != null &&
            !item.externalLink.handle.equals("") ) {

            item.externalItem = ExternalLookupClient.lookupExternalItem(item.externalLink);

            // If no external item available, ignore item
            if( item.externalItem == null ) {
                return null;
            }
        }

        return item;
    }

    /** Get list item file from current result set
     *  @param resultSet Results from database
     *  @return Built list item file */
    private static ListItemFile getFileFromResultSet( ResultSet resultSet ) throws SQLException {

        // Build and return
        return new ListItemFile(
            resultSet.getInt("listItemFileId"),
            resultSet.getInt("listItemId"),
            resultSet.getInt("fileType"),
            resultSet.getString("title"),
            resultSet.getInt("listTypeAssetTypeId"),
            resultSet.getString("assetTypeName"),
            resultSet.getInt("assetId")
        );
    }

    /** Cached class reference used for logging, loaded via Class.forName */
    static Class listSqlClass;
    static Class classForName(String ClassName) {
        try {
            return Class.forName(ClassName);
        } catch( java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
