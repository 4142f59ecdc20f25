package com.prilazo.common;

import com.prilazo.utils.BooleanUtils;

import java.util.Hashtable;

/**
 * Search description with the object id fixed at -1. Subclasses override the hook methods below to
 * add extra tables and criteria to the search queries.
 */
public class MetaObjectSearch extends MetaObject {

    public static String ORDER_BY_NAME = "objName";
    public static String ORDER_FORWARD = "ASC";
    public static String ORDER_REVERSE = "DESC";

    public static String COMPARE_EQUALS = "=";
    public static String COMPARE_GREATER = ">";
    public static String COMPARE_GREATER_EQUAL = ">=";
    public static String COMPARE_LESS = "<";
    public static String COMPARE_LESS_EQUAL = "<=";

    /**
     * By default results are ordered by object name ascending. setOrdering stores its arguments
     * without checking them against the ORDER_ constants.
     */
    public String orderField = MetaObjectSearch.ORDER_BY_NAME;
    public String orderDirection = MetaObjectSearch.ORDER_FORWARD;

    public Hashtable fieldsToShow = new Hashtable();

    public MetaObjectSearch(String handle, String objectName) {
        super(-1, handle, objectName);
    }

    /**
     * Here handle is a numeric object type id and is stored as metaObjTypeId.
     */
    public MetaObjectSearch(int handle, String objectName) {
        super(-1, handle, objectName);
    }

    public void addFieldToShow(String metaFieldName) {
        fieldsToShow.put(metaFieldName, BaseDataDictionary.DB_TRUE_CHAR);
    }

    /**
     * Ids are stored under their text form, so showThisType("12") matches addFieldToShow(12).
     */
    public void addFieldToShow(int dataFieldId) {
        fieldsToShow.put(String.valueOf(dataFieldId), BaseDataDictionary.DB_TRUE_CHAR);
    }

    public void setOrdering(String dataField, String orderDirection) {
        this.orderField = dataField;
        this.orderDirection = orderDirection;
    }

    // the following methods are used for extending this class to add additional information
    // into the SQL queries that lookup search information

    // an extra table to use in the outer where phrase
    public String extraTable() {
        return null;
    }

    // a second additional table to use, but requires a join to the first extraTable
    public String secondaryExtraTable() {
        return null;
    }

    // the field to use in the secondaryExtraTable to join the two tables
    public String secondaryJoinField() {
        return null;
    }

    // should show this type of object in the search
    public boolean showThisType(String typeHandle) {
        // Only names added through addFieldToShow map to DB_TRUE_CHAR. Any other name looks up
        // null.
        return BooleanUtils.parseBoolean(fieldsToShow.get(typeHandle));
    }

    // an array of extra outside criteria or results

    // ************* IMPORTANT ****************
    // getExtraValue() has to supply a value for each name in this array

    // subclasses need to supply field names that are part of this outside criteria
    public String[] getExtraValueNames() {
        // Empty by default, so no extra criteria apply unless a subclass overrides this together
        // with getExtraValue and getExtraValueCompare.
        return new String[0];
    }

    public String getSecondaryExtraValueName() {
        return null;
    }

    // the user needs to set the value to use in the where clause
    // of the query
    public Object getExtraValue(String fieldName) {
        return null;
    }

    // for a second extra value
    public Object[] getSecondaryExtraValues() {
        return new Object[0];
    }

    // supply a field name and a compare, and then the ExtraValue to use
    // eg, where fieldName = getExtraValue()
    public String getExtraValueCompare(String fieldName) {
        // Expected to return one of the COMPARE_ constants for fieldName.
        return null;
    }
}
