/*
 * Collects the MetaData entries of one object in a hashtable keyed by lowercased type name, or by
 * numeric id when there is no name, plus a list that remembers first-insertion order. addMeta
 * fills both structures, getMeta(String) reads the hashtable, and getMeta(int) goes through the
 * order list into the hashtable.
 */
package com.prilazo.common;

import java.util.ArrayList;
import java.util.Hashtable;

public class MetaObject {
    public int metaObjectId = -1;
    public int metaObjTypeId = -1;

    public String typeHandle;
    public String objectName;

    private ArrayList metaDataOrder = new ArrayList();
    private Hashtable metaDataList = new Hashtable();

    private MetaObject() {
    }

    public MetaObject(int metaObjectId, String typeHandle, String objectName) {
        this();
        this.metaObjectId = metaObjectId;
        this.typeHandle = typeHandle;
        this.objectName = objectName;
    }

    public MetaObject(int metaObjectId, int metaObjTypeId, String objectName) {
        this();
        this.metaObjectId = metaObjectId;
        this.metaObjTypeId = metaObjTypeId;
        this.objectName = objectName;
    }

    public void addMeta(MetaData metaData) {
        String hashName;
        // This key keeps spaces, so "Page Title" is stored as "page title", not as getHandle's
        // "page_title".
        if (metaData.metaTypeName != null)
            hashName = metaData.metaTypeName.toLowerCase();
        else
            hashName = String.valueOf(metaData.metaTypeId);

        // A repeated key replaces the stored entry but keeps its original position in the order
        // list.
        if (metaDataList.get(hashName) == null) {
            metaDataOrder.add(hashName);
        }

        metaDataList.put(hashName, metaData);
    }

    public MetaData getMeta(String metaName) {
        // Lowercasing the argument makes the lookup ignore case; a null name throws
        // NullPointerException.
        return (MetaData) metaDataList.get(metaName.toLowerCase());
    }

    public int getMetaCount() {
        return metaDataOrder.size();
    }

    /**
     * Valid indexes run from 0 to getMetaCount() - 1; others make ArrayList throw
     * IndexOutOfBoundsException.
     */
    public MetaData getMeta(int index) {
        String tmpMetaName = (String) metaDataOrder.get(index);

        return getMeta(tmpMetaName);
    }

}
