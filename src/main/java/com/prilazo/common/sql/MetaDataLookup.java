/*
 * Loads the stored metadata rows of one object with a query that joins data rows to their type
 * and, where present, their choice, sorted by form order. Each row becomes a single-valued
 * MetaData added to the given MetaObject. SQL failures are logged and not thrown, so the caller
 * cannot tell a failed load from an object with no data.
 */
package com.prilazo.common.sql;

import com.prilazo.common.MetaData;
import com.prilazo.common.MetaObject;
import com.prilazo.logger.Log;
import com.prilazo.utils.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MetaDataLookup {
    /**
     * The left outer join keeps rows that have no choice, and for those choiceValue comes back as
     * null; DISTINCT drops rows that repeat every selected column.
     */
    private static String GET_META_DATA_SQL =
            "SELECT DISTINCT m.objMetaTypeId, m.typeName, "
            + "c.choiceValue, d.data, m.formOrder "
            + "FROM objMetaData d "
            + "INNER JOIN      objMetaTypes m "
            + "  ON d.metaTypeId=m.objMetaTypeId "
            + "LEFT OUTER JOIN objMetaChoices c "
            + "ON d.choiceId=c.objMetaChoiceId "
            + "WHERE d.metaObjectId=? "
            + "ORDER BY m.formOrder ";

    public static void addMetaData(MetaObject metaObj, Connection conn) {

        // A null object is ignored and no query runs.
        if (metaObj != null) {
            PreparedStatement getObjMetaStmt = null;
            try {
                getObjMetaStmt = conn.prepareStatement(GET_META_DATA_SQL);

                getObjMetaStmt.setInt(1, metaObj.metaObjectId);

                ResultSet getObjMetaRS = getObjMetaStmt.executeQuery();
                while (getObjMetaRS.next()) {
                    int metaTypeId = getObjMetaRS.getInt("objMetaTypeId");
                    String metaTypeName = getObjMetaRS.getString("typeName");
                    String objMetaChoiceValue = StringUtils.nullString(getObjMetaRS.getString("choiceValue"));
                    String objMetaData = StringUtils.nullString(getObjMetaRS.getString("data"));
                    // The value is the choice value followed by the data text; rows of the same
                    // type share one key in MetaObject, so a later row replaces an earlier one
                    // instead of adding a second value.
                    metaObj.addMeta(new MetaData(metaTypeId, metaTypeName,
                                                 objMetaChoiceValue
                                                 + objMetaData));
                }
                // On success the result set and statement are closed here; the connection stays
                // open and belongs to the caller.
                getObjMetaRS.close();
                getObjMetaStmt.close();
            } catch (SQLException sqe) {
                // Rows added before the failure stay on the object, so it may be only partly
                // filled.
                Log.logException(MetaDataLookup.class, "addMetaData", sqe);
                try {
                    if (getObjMetaStmt != null) getObjMetaStmt.close();
                } catch (SQLException closeFailure) {
                    Log.logException(MetaDataLookup.class, "addMetaData", closeFailure);
                }
            }
        }
    }
}
