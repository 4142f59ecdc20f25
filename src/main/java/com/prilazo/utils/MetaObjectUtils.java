package com.prilazo.utils;

import com.prilazo.common.MetaData;
import com.prilazo.common.MetaObject;
import com.prilazo.common.MetaObjectSearch;
import com.prilazo.logger.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

public class MetaObjectUtils
{
    // SQL to get objTypeId
    private static String SELECT_TYPE_ID_SQL = "SELECT objTypeId " +
                                               "FROM objTypes " + "WHERE typeHandle=?";

    // SQL to load up MetaObject
    private static String SELECT_OBJECT_SQL = "SELECT metaObjectId, typeId, objName " +
                                              "FROM metaObjects " + "WHERE metaObjectId=?";

    // SQL to load MetaData
    private static String SELECT_META_DATA_SQL = "SELECT t.objMetaTypeId, t.typeName, t.groupType, d.data, " +
                                                 "c.objMetaChoiceId, c.choiceValue, c.choiceImage, b.objMetaBigTextId, " +
                                                 "b.bigTextValue, t.formOrder " +
                                                 "FROM objMetaTypes t " +
                                                 "INNER JOIN objMetaData d ON d.metaTypeId=t.objMetaTypeId " +
                                                 "LEFT OUTER JOIN objMetaBigTexts b ON d.bigTextId=b.objMetaBigTextId " +
                                                 "LEFT OUTER JOIN objMetaChoices c ON d.choiceId=c.objMetaChoiceId " +
                                                 "WHERE d.metaObjectId=? ORDER BY t.formOrder ";

    // SQL to check on existence of MetaObject
    private static String SELECT_OBJECT_ID_SQL = "SELECT metaObjectId " +
                                                 "FROM metaObjects " + "WHERE typeId=? AND objName=? " + "ORDER BY metaObjectId DESC";

    // SQL to get MetaTypes
    private static String SELECT_META_TYPES_SQL = "SELECT t.objMetaTypeId, t.typeName, t.metaGroupId, " +
                                                  "t.groupType, d.bigTextId " + "FROM objMetaTypes t " +
                                                  "LEFT OUTER JOIN objMetaData d ON (t.objMetaTypeId=d.metaTypeId AND d.metaObjectId=?) " +
                                                  "WHERE t.objTypeId=?";

    // SQL to get BigTextId of MetaData
    private static String SELECT_BIG_TEXT_ID_SQL = "SELECT objMetaBigTextId " +
                                                   "FROM objMetaBigTexts " + "WHERE metaObjectId=? AND metaTypeId=?";

    // SQL to insert record into metaObjects
    private static String INSERT_OBJECT_SQL = "INSERT INTO metaObjects( typeId, objName ) " + "VALUES( ?, ? )";

    // SQL to insert record into objMetaData
    private static String INSERT_META_DATA_SQL = "INSERT INTO objMetaData( metaObjectId, metaTypeId, choiceId, " +
                                                 "data, bigTextId ) " + "VALUES( ?, ?, ?, ?, ? )";

    // SQL to insert record into objMetaBigTexts
    private static String INSERT_BIG_TEXT_SQL = "INSERT INTO objMetaBigTexts( metaObjectId, metaTypeId, " +
                                                "bigTextValue ) " + "VALUES( ?, ?, ? )";

    // SQL to update metaObjects
    private static String UPDATE_OBJECT_SQL = "UPDATE metaObjects " + "SET typeId=?, objName=? " +
                                              "WHERE metaObjectId=?";

    // SQL to update objMetaData
    private static String UPDATE_META_DATA_SQL = "UPDATE objMetaData " + "SET choiceId=?, data=?, bigTextId=? " +
                                                 "WHERE metaObjectId=? AND metaTypeId=?";

    // SQL to update objMetaBigTexts
    private static String UPDATE_BIG_TEXT_SQL = "UPDATE objMetaBigTexts " + "SET bigTextValue=? " +
                                                "WHERE metaObjectId=? AND metaTypeId=?";

    // SQL to delete from metaObjects, objMetaData and objMetaBigTexts
    private static String DELETE_OBJECT_SQL = "DELETE FROM metaObjects " + "WHERE metaObjectId=?";

    private static String DELETE_META_DATA_SQL = "DELETE FROM objMetaData " + "WHERE metaObjectId=? AND metaTypeId=?";

    private static String DELETE_BIG_TEXT_SQL = "DELETE FROM objMetaBigTexts " + "WHERE metaObjectId=? AND metaTypeId=?";

    //////////////////////////////////////////////////////////////////////
    // SQL to build search query                                        //
    //////////////////////////////////////////////////////////////////////

    private static String SEARCH_SELECT_CLAUSE_SQL = "SELECT DISTINCT m.metaObjectId, m.objName";

    private static String SEARCH_NAME_FIELD_COL_SQL = ", x.<field>";

    private static String SEARCH_SMALL_TEXT_COL_SQL = ", d#.data data@";

    private static String SEARCH_SMALL_TEXT_TABLE_SQL = " LEFT OUTER JOIN objMetaData d# " +
                                                        "ON ( m.metaObjectId=d#.metaObjectId AND d#.metaTypeId=@ )";

    private static String SEARCH_SMALL_TEXT_MATCH_SQL = " AND UPPER( d#.data ) LIKE( '%?%' )";

    private static String SEARCH_LARGE_TEXT_COL_SQL = ", t#.bigTextValue data@";

    private static String SEARCH_LARGE_TEXT_TABLE_SQL = " LEFT OUTER JOIN objMetaData d# " +
                                                        "ON ( m.metaObjectId=d#.metaObjectId AND d#.metaTypeId=@ ) " +
                                                        "LEFT OUTER JOIN objMetaBigTexts t# " +
                                                        "ON ( d#.bigTextId=t#.objMetaBigTextId )";

    private static String SEARCH_CHOICE_VAL_COL_SQL = ", c#.choiceValue data@";

    private static String SEARCH_CHOICE_VAL_TABLE_SQL = " LEFT OUTER JOIN objMetaData d#filter " +
                                                        "ON (m.metaObjectId=d#filter.metaObjectId AND d#filter.metaTypeId=@) " +
                                                        "LEFT OUTER JOIN objMetaChoices c#filter " +
                                                        "ON (d#filter.choiceId=c#filter.objMetaChoiceId)";

    private static String SEARCH_CHOICE_SHOW_TABLE_SQL = " LEFT OUTER JOIN objMetaData d# " +
                                                         "ON (m.metaObjectId=d#.metaObjectId AND d#.metaTypeId=@) " +
                                                         "LEFT OUTER JOIN objMetaChoices c# " +
                                                         "ON (d#.choiceId=c#.objMetaChoiceId )  ";

    private static String SEARCH_CHOICE_VAL_MATCH_SQL = " AND d#filter.choiceId=?";

    private static String SEARCH_EXTRA_TABLE_SQL = " INNER JOIN <extraTable> x " +
                                                   "ON ( x.metaObjectId=m.metaObjectId )";

    private static String SEARCH_2NDARY_EXTRA_TABLE_SQL = " INNER JOIN <extraTable> x2 " +
                                                          "ON ( x2.<joinField>=x.<joinField> )";

    private static String SEARCH_FROM_CLAUSE_SQL = " FROM metaObjects m";

    private static String SEARCH_WHERE_CLAUSE_SQL = " WHERE m.typeId=?";

    private static String SEARCH_NAME_FIELD_MATCH_SQL = " AND UPPER( <field> ) LIKE( '%?%' )";

    private static String SEARCH_2NDARY_NAME_FIELD_MATCH_SQL = " AND UPPER( x2.<field> ) IN (";

    private static String SEARCH_NUM_FIELD_MATCH_SQL = " AND x.<field><comp>?";

    private static String SEARCH_2NDARY_NUM_FIELD_MATCH_SQL = " AND x2.<field> IN (";

    private static String SEARCH_ORDER_BY_CLAUSE_SQL = " ORDER BY <orderField> <orderDirection>";

    private MetaObjectUtils()
    {
    }

    // Get List of MetaObjects
    public static ArrayList searchMetaObjects(MetaObjectSearch mSearch ) throws SQLException
    {
        Connection conn = null;
        ArrayList  searchResults = new ArrayList();
        try
        {
            conn = DatabaseUtils.getDatabaseConnection();
            searchResults = searchMetaObjects(mSearch, conn);
        }
        catch(NamingException ne)
        {
            throw new SQLException(ne.toString());
        }
        finally
        {
            if(conn != null)
            {
                conn.close();
            }
        }
        return searchResults;
    }

    public static ArrayList searchMetaObjects(MetaObjectSearch mSearch, Connection conn ) throws SQLException
    {
        ArrayList searchResults = new ArrayList();
        if ( mSearch.metaObjTypeId == -1 )
        {
            mSearch.metaObjTypeId = getTypeId(mSearch.typeHandle, conn);
        }
        // Construct the sql
        String sql = MetaObjectUtils.buildSearchSql(mSearch, conn);
        // First have to parse out all the fields that will be returned
        String[] colNames = StringUtils.split(sql.substring(7,sql.indexOf(" FROM")), ", ");
        for ( int i=0;i<colNames.length;i++)
        {
            int pos1 = colNames[i].indexOf(" ");
            int pos2 = colNames[i].indexOf(".");
            if ( pos1 != -1 )
            {
                colNames[i] = colNames[i].substring(pos1+1, colNames[i].length());
            }
            else if ( pos2 != -1 )
            {
                colNames[i] = colNames[i].substring(pos2+1, colNames[i].length());
            }
        }
        PreparedStatement stmt = conn.prepareStatement(sql);
        ResultSet rs = stmt.executeQuery();
        MetaObject mObj = null;
        MetaData[] metaData = new MetaData[colNames.length - 2];
        // The meta data of each object added so far, by id, for its rows that come later
        Hashtable addedObjects = new Hashtable();
        int metaObjectId = -1;
        boolean noCurrentMetaObject = true;
        // Need to run through along the query results
        while ( rs.next() )
        {
            int metaObjectIdNew = rs.getInt("metaObjectId");
            boolean newMetaObject = false;
            // The object has changed so create a new meta data object and save up the last one
            if ( metaObjectIdNew != metaObjectId )
            {
                // If there is currently a MetaObject to add, and it was not added before, then add it
                if ( !noCurrentMetaObject && !addedObjects.containsKey(new Integer(metaObjectId)) )
                {
                    for ( int i=2;i<colNames.length; i++ )
                    {
                        mObj.addMeta(metaData[i-2]);
                    }
                    searchResults.add(mObj);
                    addedObjects.put(new Integer(metaObjectId), metaData);
                }
                // Make sure noCurrentMetaObject is false since we have one
                noCurrentMetaObject = false;
                // Rows of an object added before carry on filling its meta data
                metaData = (MetaData[])addedObjects.get(new Integer(metaObjectIdNew));
                if ( metaData == null )
                {
                    metaData = new MetaData[colNames.length - 2];
                    // Create a new MetaObject
                    mObj = new MetaObject(metaObjectIdNew, mSearch.typeHandle, rs.getString("objName"));
                    newMetaObject = true;
                }
                metaObjectId = metaObjectIdNew;
            }
            for ( int i=2;i<colNames.length; i++ )
            {
                String colName = colNames[i];
                // If the field is not from one of the extra tables, do some tweaking
                if ( colName.indexOf("data") == 0 )
                {
                    colName = StringUtils.titleCase(colName.substring(4,colName.length()).replace('_', ' '));
                }
                String data = rs.getString(colNames[i]);
                // If it's a new object then just set the metaData objects
                if ( newMetaObject )
                {
                    metaData[i-2] = new MetaData(-1, colName, data);
                }
                else if ( data != null && !Arrays.asList(metaData[i-2].metaValues).contains(data) )
                {
                    metaData[i-2].addMetaValue(data);
                }
            }
        }
        // Have to make sure and add the last Object if there is one
        if ( !noCurrentMetaObject && !addedObjects.containsKey(new Integer(metaObjectId)) )
        {
            for ( int i=2;i<colNames.length; i++ )
            {
                mObj.addMeta(metaData[i-2]);
            }
            searchResults.add(mObj);
        }
        rs.close();
        stmt.close();
        return searchResults;
    }

    // Build a SQL statement from MetaObjectSearch criteria
    private static String buildSearchSql( MetaObjectSearch mSearch, Connection conn ) throws SQLException
    {
        // The select text to return the requested MetaObjects
        String selectSql = MetaObjectUtils.SEARCH_SELECT_CLAUSE_SQL;
        // Since there are an arbritrary number of MetaTypes we will use ArrayLists to
        // hold the columns and tables requested from the caller
        ArrayList selectCols = new ArrayList();
        ArrayList fromTables = new ArrayList();
        ArrayList whereCols = new ArrayList();
        // The first place to start is to find all the extra fields
        String[] extraFields = mSearch.getExtraValueNames();
        for ( int i=0;i<extraFields.length;i++ )
        {
            // MetaObject names are retrieved so add this field to the SQL
            if ( mSearch.showThisType(extraFields[i]) )
            {
                selectCols.add(StringUtils.replace(MetaObjectUtils.SEARCH_NAME_FIELD_COL_SQL, "<field>", extraFields[i]));
            }
        }
        // Now add the join clauses for the MetaData
        // If metaObjTypeId is -1 then look up typeId
        if ( mSearch.metaObjTypeId == -1 )
        {
            mSearch.metaObjTypeId = MetaObjectUtils.getTypeId(mSearch.typeHandle, conn);
        }
        // Load SQL
        PreparedStatement stmt = conn.prepareStatement(SELECT_META_TYPES_SQL);
        stmt.setInt(1,-1);
        stmt.setInt(2,mSearch.metaObjTypeId);
        // Begin adding the MetaTypes
        ResultSet rs = stmt.executeQuery();
        // Counter to ensure unique aliases for MetaTypes
        int counter = 1;
        while ( rs.next() )
        {
            String typeId = rs.getString("objMetaTypeId");
            String typeName = rs.getString("typeName");
            String groupType = rs.getString("groupType");
            // A MetaType needs to be added if
            // 1) It's a MetaData from the criteria object
            // 2) It is supposed to be displayed
            MetaData criteriaMeta = mSearch.getMeta(typeId);
            boolean showThisType = mSearch.showThisType(typeId);
            if ( showThisType || criteriaMeta != null )
            {
                // Add the join clauses after substituting counter and typeId
                // T groupId implies small_text, use the data field
                // L groupId implies large_text, retrieve from the big_texts table
                // Default to attaching the choiceName via the metaChoices table
                String select1Str;
                String select2Str;
                String from1Str;
                if ( groupType.equals("T") )
                {
                    select1Str = MetaObjectUtils.SEARCH_SMALL_TEXT_COL_SQL;
                    select2Str = MetaObjectUtils.SEARCH_SMALL_TEXT_MATCH_SQL;
                    from1Str = MetaObjectUtils.SEARCH_SMALL_TEXT_TABLE_SQL;
                }
                else if ( groupType.equals("L") )
                {
                    select1Str = MetaObjectUtils.SEARCH_LARGE_TEXT_COL_SQL;
                    select2Str = "";
                    from1Str = MetaObjectUtils.SEARCH_LARGE_TEXT_TABLE_SQL;
                }
                else
                {
                    select1Str = SEARCH_CHOICE_VAL_COL_SQL;
                    select2Str = SEARCH_CHOICE_VAL_MATCH_SQL;
                    from1Str = SEARCH_CHOICE_SHOW_TABLE_SQL;
                    if ( criteriaMeta != null )
                    {
                        from1Str += SEARCH_CHOICE_VAL_TABLE_SQL;
                    }
                }
                from1Str = StringUtils.replace(from1Str, "@", typeId);
                from1Str = StringUtils.replace(from1Str, "#", String.valueOf(counter));
                fromTables.add(from1Str);
                // If the show flag is on then add whole select clause
                if ( showThisType )
                {
                    // Add the name of the MetaType, replace spaces with underscores
                    select1Str = StringUtils.replace(select1Str, "@", typeName.replace(' ', '_'));
                    select1Str = StringUtils.replace(select1Str, "#", String.valueOf(counter));
                    selectCols.add(select1Str);
                }
                // Now add any filters to the WHERE clause
                if ( criteriaMeta != null && !groupType.equals("L") )
                {
                    if ( groupType.equals("T") )
                    {
                        select2Str = StringUtils.replace(select2Str, "\\?", DatabaseUtils.dbSafe(criteriaMeta.metaValues[0].toUpperCase(),
                                                                                                 false, false));
                    }
                    else
                    {
                        select2Str = StringUtils.replace(select2Str, "\\?",
                                                         DatabaseUtils.dbSafe(String.valueOf(criteriaMeta.metaChoiceIds[0]), false,
                                                                              false));
                    }
                    select2Str = StringUtils.replace(select2Str, "@", typeId);
                    select2Str = StringUtils.replace(select2Str, "#", String.valueOf(counter));
                    whereCols.add(select2Str);
                }
            }
            counter++;
        }
        rs.close();
        stmt.close();
        // The next step is to add the extra fields dealt with earlier
        for ( int i=0;i<extraFields.length;i++ )
        {
            // Is there a search criteria for this field?
            Object extraValue = mSearch.getExtraValue(extraFields[i]);
            String compare = mSearch.getExtraValueCompare(extraFields[i]);
            if ( extraValue != null )
            {
                // last step is to make sure right where clause is used
                // numbers need special treatment
                String selectSql2 = "";
                if ( extraValue instanceof Integer )
                {
                    selectSql2 = StringUtils.replace(SEARCH_NUM_FIELD_MATCH_SQL, "<comp>", StringUtils.nullReplace(compare,MetaObjectSearch.COMPARE_EQUALS));
                    selectSql2 = StringUtils.replace(selectSql2, "\\?", DatabaseUtils.dbSafe(extraValue.toString(),false,false));
                }
                else
                {
                    selectSql2 = StringUtils.replace(SEARCH_NAME_FIELD_MATCH_SQL, "\\?",
                                                     DatabaseUtils.dbSafe(extraValue.toString().toUpperCase(),false,false));
                }
                // the number template already names the x table
                selectSql2 = StringUtils.replace(selectSql2, "<field>", ( extraValue instanceof Integer ? "" : "x." ) + extraFields[i]);
                whereCols.add(selectSql2);
            }
        }
        // Add the secondary search a bit differently since multiple values
        String secondaryExtraValueName = mSearch.getSecondaryExtraValueName();
        Object[] secondaryExtraValues = mSearch.getSecondaryExtraValues();
        if ( secondaryExtraValueName != null && secondaryExtraValues != null && secondaryExtraValues.length > 0 )
        {
            // Create a string for either number or text
            String selectSql2 = "";
            boolean isNum = secondaryExtraValues[0] instanceof Integer;
            if ( isNum )
            {
                selectSql2 = SEARCH_2NDARY_NUM_FIELD_MATCH_SQL;
            }
            else
            {
                selectSql2 = SEARCH_2NDARY_NAME_FIELD_MATCH_SQL;
            }
            // now add all the values
            for ( int i=0;i<secondaryExtraValues.length;i++ )
            {
                if ( isNum )
                {
                    selectSql2 += (i==0 ? " " : ", ") + String.valueOf(NumberUtils.parseInt(secondaryExtraValues[i].toString(), -1));
                }
                else
                {
                    selectSql2 += (i==0 ? " " : ", ") + DatabaseUtils.dbSafe(secondaryExtraValues[i].toString().toUpperCase(),true,false);
                }
            }
            selectSql2 += " )";
            selectSql2 = StringUtils.replace(selectSql2, "<field>", secondaryExtraValueName);
            whereCols.add(selectSql2);
        }
        // Check to see if there is an additional table
        if ( mSearch.extraTable() != null )
        {
            fromTables.add(StringUtils.replace(MetaObjectUtils.SEARCH_EXTRA_TABLE_SQL, "<extraTable>", mSearch.extraTable()));
            // See if there is a second extra table
            if ( mSearch.secondaryExtraTable() != null && mSearch.secondaryJoinField() != null )
            {
                String secTab = StringUtils.replace(MetaObjectUtils.SEARCH_2NDARY_EXTRA_TABLE_SQL, "<extraTable>",
                                                    mSearch.secondaryExtraTable());
                secTab = StringUtils.replace(secTab, "<joinField>", mSearch.secondaryJoinField());
                fromTables.add(secTab);
            }
        }
        // Now finish up by concatenating the whole thing
        selectSql += StringUtils.join((String[])selectCols.toArray(new String[0]), "");
        selectSql += SEARCH_FROM_CLAUSE_SQL;
        selectSql += StringUtils.join((String[])fromTables.toArray(new String[0]), "");
        selectSql += SEARCH_WHERE_CLAUSE_SQL;
        selectSql = StringUtils.replace(selectSql, "\\?", DatabaseUtils.dbSafe(String.valueOf(mSearch.metaObjTypeId), false, false));
        selectSql += StringUtils.join((String[])whereCols.toArray(new String[0]), "");
        // Make sure that if object name was included then search on it too
        if ( mSearch.objectName != null )
        {
            String nameEquals = SEARCH_NAME_FIELD_MATCH_SQL;
            nameEquals = StringUtils.replace(nameEquals, "<field>", "m.objName");
            nameEquals = StringUtils.replace(nameEquals, "\\?", DatabaseUtils.dbSafe(mSearch.objectName.toUpperCase(), false, false));
            selectSql += nameEquals;
        }
        // Add order by
        selectSql += MetaObjectUtils.SEARCH_ORDER_BY_CLAUSE_SQL;
        selectSql = StringUtils.replace(selectSql, "<orderField>", mSearch.orderField);
        selectSql = StringUtils.replace(selectSql, "<orderDirection>", mSearch.orderDirection);
        return selectSql;
    }

    // Build a MetaObject from a ServletRequest
    public static MetaObject buildMetaObject( HttpServletRequest request, MetaObject mObj ) throws SQLException
    {
        Connection conn = null;
        try
        {
            conn = DatabaseUtils.getDatabaseConnection();
            return buildMetaObject(request, mObj, conn);
        }
        catch(NamingException ne)
        {
            throw new SQLException(ne.toString());
        }
        finally
        {
            if(conn != null)
            {
                conn.close();
            }
        }
    }

    public static MetaObject buildMetaObject( HttpServletRequest request, Connection conn ) throws SQLException
    {
        return buildMetaObject(request, null, conn);
    }

    public static MetaObject buildMetaObject( HttpServletRequest request, MetaObject mObj, Connection conn ) throws SQLException
    {
        boolean createdConn = false;
        if ( mObj != null && mObj.metaObjTypeId == -1 )
        {
            mObj.metaObjTypeId = MetaObjectUtils.getTypeId(mObj.typeHandle, conn);
        }
        // Step 1) get appropriate objTypeId, objectId and objName
        // if mObj is provided then use its type and name else use the request
        int objTypeId = mObj != null && mObj.metaObjTypeId != -1 ? mObj.metaObjTypeId : NumberUtils.parseInt(request.getParameter(
                                                                                                                          "objTypeId"),
                                                                                                              -1);
        int objectId = NumberUtils.parseInt(request.getParameter("objectId"), -1);
        // Prefer the provided name
        String objName = mObj != null && mObj.objectName != null && !mObj.objectName.equals("") ? mObj.objectName :
                         StringUtils.nullString(StringUtils.nullReplace((String)request.getAttribute("objName"),
                                                                        request.getParameter("objName")));
        PreparedStatement stmt = null;
        // if objTypeId is -1 or there is no name then return the object unchanged
        if ( objTypeId == -1 || objName.equals("") )
        {
            return mObj;
        }
        else if ( mObj == null )
        {
            mObj = new MetaObject(objectId, objTypeId, objName);
        }
        // Step 2) Iterate through the meta types for the objType, pull values from request
        stmt = conn.prepareStatement(SELECT_META_TYPES_SQL);
        stmt.setInt(2, objTypeId);
        stmt.setInt(1, objectId);
        ResultSet rs = stmt.executeQuery();
        while ( rs.next() )
        {
            int metaTypeId = rs.getInt("objMetaTypeId");
            String groupType = StringUtils.nullReplace(rs.getString("groupType"), "T");
            // get the submitted values
            String[] ctrlVals = request.getParameterValues("meta_" + metaTypeId);
            if ( ctrlVals != null &&
                 ! ( ctrlVals.length == 1 && StringUtils.nullString(ctrlVals[0]).equals("") ) )
            {
                MetaData metaData = null;
                // Now construct a MetaData object out of the values provided
                if ( groupType.equals("L") )
                {
                    // large meta
                    metaData = new MetaData(metaTypeId, (String)null, ctrlVals[0]);
                }
                else if ( groupType.equals("R") || groupType.equals("S") )
                {
                    // just create one value, and ignore all but the first value supplied
                    metaData =
                    new MetaData(metaTypeId, (String)null, (String)null, NumberUtils.parseInt(ctrlVals[0], -1), (String)null);
                }
                else if ( groupType.equals("T") )
                {
                    // small meta
                    metaData = new MetaData(metaTypeId, (String)null, ctrlVals[0]);
                    // add the rest of the values
                    for ( int i=1;i<ctrlVals.length;i++ )
                    {
                        metaData.addMetaValue(ctrlVals[i]);
                    }
                }
                else if ( groupType.equals("C") || groupType.equals("M") )
                {
                    metaData = new MetaData(metaTypeId, (String)null, (String)null, NumberUtils.parseInt(ctrlVals[0], -1),
                                            (String)null);
                    // add the rest of the values
                    for ( int i=1;i<ctrlVals.length;i++ )
                    {
                        metaData.addMetaValue(null, NumberUtils.parseInt(ctrlVals[i], -1), null);
                    }
                }
                if ( metaData != null )
                {
                    mObj.addMeta(metaData);
                }
            }
        }
        rs.close();
        stmt.close();
        if ( createdConn )
        {
            conn.close();
        }
        // Step 3) return the MetaObject
        return mObj;
    }

    // Get the MetaObject
    public static MetaObject getMetaObject( int objectId, Connection conn ) throws SQLException
    {
        return getMetaObject(objectId, null, conn);
    }

    public static MetaObject getMetaObject( MetaObject mObj, Connection conn ) throws SQLException
    {
        return getMetaObject(-1, mObj, conn);
    }

    public static MetaObject getMetaObject( int objectId, MetaObject mObj, Connection conn ) throws SQLException
    {
        // Pull out all info from objects table
        PreparedStatement stmt = null;
        stmt = conn.prepareStatement(SELECT_OBJECT_SQL);
        stmt.setInt(1, mObj == null ? objectId : mObj.metaObjectId);
        ResultSet rs = stmt.executeQuery();
        if ( rs.next() )
        {
            if ( mObj == null )
            {
                mObj = new MetaObject(rs.getInt("metaObjectId"), rs.getInt("typeId"), rs.getString("objName"));
            }
            else
            {
                mObj.metaObjTypeId = rs.getInt("typeId");
                mObj.objectName = rs.getString("objName");
            }
        }
        rs.close();
        stmt.close();
        if ( mObj == null )
        {
            return null;
        }
        // Pull out all the meta data and add to the object
        PreparedStatement stmt2 = conn.prepareStatement(SELECT_META_DATA_SQL);
        stmt2.setInt(1, mObj.metaObjectId);
        rs = stmt2.executeQuery();
        while ( rs.next() )
        {
            int metaDataTypeId = rs.getInt("objMetaTypeId");
            String metaDataTypeName = rs.getString("typeName");
            String groupType = StringUtils.nullReplace(rs.getString("groupType"), "T");
            String data = rs.getString("data");
            int choiceId = rs.getInt("objMetaChoiceId");
            String choiceValue = rs.getString("choiceValue");
            String choiceImage = rs.getString("choiceImage");
            int bigTextId = rs.getInt("objMetaBigTextId");
            String bigTextValue = rs.getString("bigTextValue");
            // See if there is an existing block
            MetaData metaData = mObj.getMeta(metaDataTypeName);
            if ( metaData == null )
            {
                metaData = mObj.getMeta(String.valueOf(metaDataTypeId));
            }
            if ( metaData == null )
            {
                if ( groupType.equals("T") )
                {
                    metaData = new MetaData(metaDataTypeId, metaDataTypeName, data);
                }
                else if ( groupType.equals("L") )
                {
                    metaData = new MetaData(metaDataTypeId, metaDataTypeName, bigTextValue, bigTextId);
                }
                else
                {
                    metaData = new MetaData(metaDataTypeId, metaDataTypeName, choiceValue, choiceId, choiceImage);
                }
            }
            else
            {
                if ( groupType.equals("T") )
                {
                    metaData.addMetaValue(data);
                }
                else if ( groupType.equals("M") || groupType.equals("C") )
                {
                    metaData.addMetaValue(choiceValue, choiceId, choiceImage);
                }
            }
            // Add to the MetaObject
            mObj.addMeta(metaData);
        }
        rs.close();
        stmt2.close();
        return mObj;
    }

    // Saves to the database using its own connection
    public static void saveMetaObject( MetaObject mObj ) throws SQLException
    {
        Connection conn = null;
        try
        {
            conn = DatabaseUtils.getDatabaseConnection();
            saveMetaObject(mObj, true, conn);
        }
        catch(com.prilazo.common.ObjectAlreadyExistsException oaee)
        {
            Log.logException(metaObjectUtilsClass == null ?
                             (metaObjectUtilsClass = classForName("com.prilazo.utils.MetaObjectUtils")) : metaObjectUtilsClass,
                             "saveMetaObject", oaee);
        }
        catch(NamingException ne)
        {
            Log.logException(metaObjectUtilsClass == null ?
                             (metaObjectUtilsClass = classForName("com.prilazo.utils.MetaObjectUtils")) : metaObjectUtilsClass,
                             "saveMetaObject", ne);
            throw new SQLException(ne.toString());
        }
        finally
        {
            if(conn != null)
            {
                conn.close();
            }
        }
    }

    public static void saveMetaObject( MetaObject mObj, boolean allowExisting ) throws SQLException,
                                                                                                         com.prilazo.common.ObjectAlreadyExistsException
    {
        Connection conn = null;
        try
        {
            conn = DatabaseUtils.getDatabaseConnection();
            saveMetaObject(mObj, allowExisting, conn);
        }
        catch(com.prilazo.common.ObjectAlreadyExistsException oaee)
        {
            Log.logException(metaObjectUtilsClass == null ?
                             (metaObjectUtilsClass = classForName("com.prilazo.utils.MetaObjectUtils")) : metaObjectUtilsClass,
                             "saveMetaObject", oaee);
            throw oaee;
        }
        catch(NamingException ne)
        {
            Log.logException(metaObjectUtilsClass == null ?
                             (metaObjectUtilsClass = classForName("com.prilazo.utils.MetaObjectUtils")) : metaObjectUtilsClass,
                             "saveMetaObject", ne);
            throw new SQLException(ne.toString());
        }
        finally
        {
            if(conn != null)
            {
                conn.close();
            }
        }
    }

    // Saves to the database - does NOT close the conn
    public static void saveMetaObject( MetaObject mObj, Connection conn ) throws SQLException
    {
        try
        {
            saveMetaObject(mObj, true, conn);
        }
        catch(com.prilazo.common.ObjectAlreadyExistsException oaee)
        {
            Log.logException(metaObjectUtilsClass == null ?
                             (metaObjectUtilsClass = classForName("com.prilazo.utils.MetaObjectUtils")) : metaObjectUtilsClass,
                             "saveMetaObject", oaee);
        }
    }

    public static void saveMetaObject( MetaObject mObj, boolean allowExisting, Connection conn ) throws SQLException,
                                                                                                         com.prilazo.common.ObjectAlreadyExistsException
    {
        PreparedStatement stmt = null;
        // First of all, determine whether we need to do an insert or an update
        if ( mObj.metaObjTypeId == -1 )
        {
            mObj.metaObjTypeId = getTypeId(mObj.typeHandle, conn);
        }
        if ( mObj.metaObjectId == -1 )
        {
            stmt = conn.prepareStatement(SELECT_OBJECT_ID_SQL);
            stmt.setInt(1, mObj.metaObjTypeId);
            stmt.setString(2, mObj.objectName);
            ResultSet rs = stmt.executeQuery();
            // If a record is returned then the MetaObject exists
            if ( rs.next() )
            {
                if ( !allowExisting )
                {
                    throw new com.prilazo.common.ObjectAlreadyExistsException("An object already exists with that type and name");
                }
                mObj.metaObjectId = rs.getInt("metaObjectId");
            }
            rs.close();
            stmt.close();
        }
        // First update or insert object
        stmt = conn.prepareStatement(UPDATE_OBJECT_SQL);
        stmt.setInt(1, mObj.metaObjTypeId);
        stmt.setString(2, mObj.objectName);
        stmt.setInt(3, mObj.metaObjectId);
        int rowsAffected = stmt.executeUpdate();
        stmt.close();
        if ( rowsAffected == 0 )
        {
            stmt = conn.prepareStatement(INSERT_OBJECT_SQL);
            stmt.setInt(1, mObj.metaObjTypeId);
            stmt.setString(2, mObj.objectName);
            rowsAffected = stmt.executeUpdate();
            stmt.close();
            // Must get metaObjectId out if it was an insert
            if ( rowsAffected != 0 )
            {
                stmt = conn.prepareStatement(SELECT_OBJECT_ID_SQL);
                stmt.setInt(1, mObj.metaObjTypeId);
                stmt.setString(2, mObj.objectName);
                ResultSet rs = stmt.executeQuery();
                // If a record is returned then the MetaObject exists
                if ( rs.next() )
                {
                    mObj.metaObjectId = rs.getInt("metaObjectId");
                }
                rs.close();
                stmt.close();
            }
        }
        // Now iterate through every MetaType and process the data
        PreparedStatement getBigTextIdStmt = conn.prepareStatement(SELECT_BIG_TEXT_ID_SQL);
        PreparedStatement insertDataStmt = conn.prepareStatement(INSERT_META_DATA_SQL);
        PreparedStatement insertBigTextStmt = conn.prepareStatement(INSERT_BIG_TEXT_SQL);
        PreparedStatement updateDataStmt = conn.prepareStatement(UPDATE_META_DATA_SQL);
        PreparedStatement updateBigTextStmt = conn.prepareStatement(UPDATE_BIG_TEXT_SQL);
        PreparedStatement deleteDataStmt = conn.prepareStatement(DELETE_META_DATA_SQL);
        PreparedStatement deleteBigTextStmt = conn.prepareStatement(DELETE_BIG_TEXT_SQL);
        // Set constants in PreparedStatements
        getBigTextIdStmt.setInt(1, mObj.metaObjectId);
        insertDataStmt.setInt(1, mObj.metaObjectId);
        insertBigTextStmt.setInt(1, mObj.metaObjectId);
        updateDataStmt.setInt(4, mObj.metaObjectId);
        updateBigTextStmt.setInt(2, mObj.metaObjectId);
        deleteDataStmt.setInt(1, mObj.metaObjectId);
        deleteBigTextStmt.setInt(1, mObj.metaObjectId);
        // Iterate through meta types and update where necessary
        PreparedStatement stmt2 = conn.prepareStatement(SELECT_META_TYPES_SQL);
        stmt2.setInt(2, mObj.metaObjTypeId);
        stmt2.setInt(1, mObj.metaObjectId);
        ResultSet rs = stmt2.executeQuery();
        while ( rs.next() )
        {
            int metaDataTypeId = NumberUtils.parseInt(rs.getString("objMetaTypeId"), -1);
            String metaDataTypeName = rs.getString("typeName");
            String groupType = StringUtils.nullReplace(rs.getString("groupType"), "T");
            int bigTextId = NumberUtils.parseInt(rs.getString("bigTextId"), -1);
            // Set metaTypeId constants in PreparedStatements
            getBigTextIdStmt.setInt(2, metaDataTypeId);
            insertDataStmt.setInt(2, metaDataTypeId);
            insertBigTextStmt.setInt(2, metaDataTypeId);
            updateDataStmt.setInt(5, metaDataTypeId);
            updateBigTextStmt.setInt(3, metaDataTypeId);
            deleteDataStmt.setInt(2, metaDataTypeId);
            deleteBigTextStmt.setInt(2, metaDataTypeId);
            // Get the MetaData object associated with this element
            MetaData metaData = mObj.getMeta(metaDataTypeName);
            if ( metaData == null )
            {
                metaData = mObj.getMeta(String.valueOf(metaDataTypeId));
            }
            // If there was no MetaData associated with that type then remove it
            if ( metaData == null )
            {
                // Since this null data does not exist make sure it is removed from meta data table
                deleteDataStmt.executeUpdate();
            }
            // If there is metaData for this type then update
            if ( groupType.equals("T") || groupType.equals("C") || groupType.equals("M") )
            {
                // Since this a small text, a choice or multichoice delete all metaData for this metaTypeId
                // and insert new values
                if ( metaData != null )
                {
                    deleteDataStmt.executeUpdate();
                    insertDataStmt.setNull(5, java.sql.Types.INTEGER);
                    updateDataStmt.setNull(3, java.sql.Types.INTEGER);
                    if ( metaData.metaChoiceIds == null )
                    {
                        insertDataStmt.setNull(3, java.sql.Types.INTEGER);
                        updateDataStmt.setNull(1, java.sql.Types.INTEGER);
                    }
                    else
                    {
                        insertDataStmt.setNull(4, java.sql.Types.VARCHAR);
                        updateDataStmt.setNull(2, java.sql.Types.VARCHAR);
                    }
                    // Insert a row for each metaValue
                    for ( int j=0;j<metaData.metaValues.length; j++ )
                    {
                        if ( metaData.metaChoiceIds == null )
                        {
                            insertDataStmt.setString(4, metaData.metaValues[j]);
                            updateDataStmt.setString(2, metaData.metaValues[j]);
                        }
                        else
                        {
                            insertDataStmt.setInt(3, metaData.metaChoiceIds[j]);
                            updateDataStmt.setInt(1, metaData.metaChoiceIds[j]);
                        }
                        insertDataStmt.executeUpdate();
                    }
                }
            }
            // If type is radio or a single select then just have to execute an update
            else if ( groupType.equals("R") || groupType.equals("S") )
            {
                if ( metaData != null )
                {
                    updateDataStmt.setInt(1, metaData.metaChoiceIds[0]);
                    updateDataStmt.setNull(2, java.sql.Types.VARCHAR);
                    updateDataStmt.setNull(3, java.sql.Types.INTEGER);
                    if ( updateDataStmt.executeUpdate() == 0 )
                    {
                        insertDataStmt.setInt(3, metaData.metaChoiceIds[0]);
                        insertDataStmt.setNull(4, java.sql.Types.VARCHAR);
                        insertDataStmt.setNull(5, java.sql.Types.INTEGER);
                        insertDataStmt.executeUpdate();
                    }
                }
            }
            // If it is a long text just have to execute an update or insert to bigTexts table
            else if ( groupType.equals("L") )
            {
                // if null remove the text from the bigMetaTexts table
                if ( metaData != null )
                {
                    // First set choiceId and data of the new metaData row to NULL
                    insertDataStmt.setNull(3, java.sql.Types.INTEGER);
                    insertDataStmt.setNull(4, java.sql.Types.VARCHAR);
                    // just in case the metaData exists set nulls - won't do damage if there is no metaData
                    updateDataStmt.setNull(1, java.sql.Types.INTEGER);
                    updateDataStmt.setNull(2, java.sql.Types.VARCHAR);
                    // Now try and do an update on the bigTexts table for that field - if it didn't previously
                    // exist then do an insert and get the id
                    if ( bigTextId == -1 )
                    {
                        insertBigTextStmt.setString(3, metaData.metaValues[0]);
                        insertBigTextStmt.executeUpdate();
                        // Get the bigTextId from the inserted text
                        ResultSet tmpRs = getBigTextIdStmt.executeQuery();
                        if ( tmpRs.next() )
                        {
                            metaData.metaBigTextId = tmpRs.getInt("objMetaBigTextId");
                        }
                        tmpRs.close();
                    }
                    else
                    {
                        updateBigTextStmt.setString(1, metaData.metaValues[0]);
                        updateBigTextStmt.executeUpdate();
                        // set the bigTextId on the metaData item if it was not overwritten
                        if ( metaData.metaBigTextId == -1 )
                        {
                            metaData.metaBigTextId = bigTextId;
                        }
                    }
                    // now set the bigTextId into the query
                    insertDataStmt.setInt(5, metaData.metaBigTextId);
                    updateDataStmt.setInt(3, metaData.metaBigTextId);
                    // Update the existing metaData row, or insert one if there is none
                    if ( updateDataStmt.executeUpdate() == 0 )
                    {
                        insertDataStmt.executeUpdate();
                    }
                }
                else
                {
                    deleteBigTextStmt.executeUpdate();
                }
            }
        }
        rs.close();
        stmt2.close();
        // Close all the statements
        getBigTextIdStmt.close();
        insertDataStmt.close();
        insertBigTextStmt.close();
        updateDataStmt.close();
        updateBigTextStmt.close();
        deleteDataStmt.close();
        deleteBigTextStmt.close();
    }

    // Delete object from database
    public static int deleteMetaObject( MetaObject mObj, Connection conn ) throws SQLException
    {
        return MetaObjectUtils.deleteMetaObject(mObj.metaObjectId, conn);
    }

    public static int deleteMetaObject( int objectId, Connection conn ) throws SQLException
    {
        PreparedStatement stmt = null;
        int qryStatus = 0;
        // SQL to delete the object
        stmt = conn.prepareStatement(MetaObjectUtils.DELETE_OBJECT_SQL);
        stmt.setInt(1, objectId);
        qryStatus = stmt.executeUpdate();
        // Close up the statement
        stmt.close();
        return qryStatus;
    }

    public static int getTypeId( String type, Connection conn ) throws SQLException
    {
        int typeId = -1;
        PreparedStatement stmt = conn.prepareStatement(SELECT_TYPE_ID_SQL);
        stmt.setString(1, type);
        ResultSet rs = stmt.executeQuery();
        if ( rs.next() )
        {
            typeId = rs.getInt("objTypeId");
        }
        stmt.close();
        return typeId;
    }

    // Get the MetaTypes of an object type, as MetaData holding no value
    public static ArrayList getMetaTypes( String typeHandle ) throws SQLException
    {
        Connection conn = null;
        ArrayList metaTypes = new ArrayList();
        try
        {
            conn = DatabaseUtils.getDatabaseConnection();
            PreparedStatement stmt = conn.prepareStatement(SELECT_META_TYPES_SQL);
            stmt.setInt(1, -1);
            stmt.setInt(2, getTypeId(typeHandle, conn));
            ResultSet rs = stmt.executeQuery();
            while ( rs.next() )
            {
                metaTypes.add(new MetaData(rs.getInt("objMetaTypeId"), rs.getString("typeName"), (String)null));
            }
            rs.close();
            stmt.close();
        }
        catch(NamingException ne)
        {
            throw new SQLException(ne.toString());
        }
        finally
        {
            if(conn != null)
            {
                conn.close();
            }
        }
        return metaTypes;
    }

    /***
     ***   Internal Class utilities
     ***/

    static Class metaObjectUtilsClass = null;

    static Class classForName( String className )
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
