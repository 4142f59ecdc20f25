/*
 * Holds the values for one metadata type in one of three shapes: plain text values, a single
 * big-text value tagged with metaBigTextId, or parallel arrays of values, choice ids and image
 * refs. Every constructor chains into the String[] form, which also turns an empty type name into
 * null, and the single-value forms wrap their argument in a one-element array. Whether choice ids
 * were set at construction decides which addMetaValue overload succeeds and which throws.
 * getHandle turns the name, or the id when there is no name, into a key.
 */
package com.prilazo.common;

public class MetaData {
    public int metaTypeId = -1;
    public int metaBigTextId = -1;
    public int[] metaChoiceIds = null;
    public String metaTypeName = null;
    public String[] metaImageRefs = null;
    public String[] metaValues = null;

    // use the different constructor types to insert data here

    private MetaData() {
    }

    public MetaData(int metaTypeId, String metaTypeName, String[] metaValue) {
        this();
        this.metaTypeId = metaTypeId;
        this.metaTypeName = metaTypeName;
        metaValues = metaValue;
        // An empty name is stored as null so that getHandle and MetaObject.addMeta fall back to
        // the numeric id instead of keying on "".
        if ((metaTypeName != null) && (metaTypeName.equals("")))
            this.metaTypeName = null;
    }

    public MetaData(int metaTypeId, String metaTypeName, String metaValue) {
        this(metaTypeId, metaTypeName, new String[]{metaValue});
    }

    public MetaData(int metaTypeId, String metaTypeName, String metaValue, int metaBigTextId) {
        this(metaTypeId, metaTypeName, metaValue);
        this.metaBigTextId = metaBigTextId;
    }

    public MetaData(int metaTypeId, String metaTypeName, String[] metaValue, int[] metaChoice, String[] metaImages) {
        this(metaTypeId, metaTypeName, metaValue);
        metaChoiceIds = metaChoice;
        metaImageRefs = metaImages;
    }

    public MetaData(int metaTypeId, String metaTypeName, String metaValue, int metaChoice, String imageUrl) {
        this(metaTypeId, metaTypeName, new String[]{metaValue}, new int[]{metaChoice}, new String[]{imageUrl});
    }

    public void addMetaValue(String metaDataValue) throws IllegalArgumentException {
        // Plain text values are accepted only when no choice ids were set and no big-text id was
        // given, so a big-text entry stays single-valued.
        if (metaChoiceIds == null)
        {
            if (metaBigTextId == -1)
            {
                // metaValues must be non-null here because its length is read; the array grows by
                // one, so ["a"] becomes ["a", metaDataValue].
                String[] newMetaValues = new String[metaValues.length + 1];
                for (int cc = 0; cc < metaValues.length; cc++)
                    newMetaValues[cc] = metaValues[cc];
                newMetaValues[metaValues.length] = metaDataValue;
                metaValues = newMetaValues;

            } else {
                throw new IllegalArgumentException("Can't have a multiple big text data type");
            }
        } else {
            throw new IllegalArgumentException("Can't set a text value in a choice data type");
        }
    }

    public void addMetaValue(String metaDataValue, int metaDataChoice, String metaDataImage) throws IllegalArgumentException {
        // The three arrays are kept parallel, all sized from metaValues.length, so metaChoiceIds
        // and metaImageRefs must be at least as long as metaValues, as they are when built by the
        // single-choice constructor.
        if (metaChoiceIds != null) {
            int[] newMetaChoiceIds = new int[metaValues.length + 1];
            String[] newMetaValues = new String[metaValues.length + 1];
            String[] newMetaImageRefs = new String[metaValues.length + 1];
            for (int cc = 0; cc < metaValues.length; cc++) {
                newMetaValues[cc] = metaValues[cc];
                newMetaChoiceIds[cc] = metaChoiceIds[cc];
                newMetaImageRefs[cc] = metaImageRefs[cc];
            }

            // With n old values, the new value, choice id and image ref all go at index n.
            newMetaValues[metaValues.length] = metaDataValue;
            newMetaChoiceIds[metaValues.length] = metaDataChoice;
            newMetaImageRefs[metaValues.length] = metaDataImage;
            metaValues = newMetaValues;
            metaChoiceIds = newMetaChoiceIds;
            metaImageRefs = newMetaImageRefs;
        } else {
            throw new IllegalArgumentException("Can't set a choice value in a text data type");
        }
    }

    /**
     * Only spaces are replaced: name "Page Title" gives "page_title", and a null name with id 7
     * gives "7".
     */
    public String getHandle() {
        if (metaTypeName != null)
            return metaTypeName.toLowerCase().replace(' ', '_');
        else
            return String.valueOf(metaTypeId);
    }
}
