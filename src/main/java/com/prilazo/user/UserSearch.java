package com.prilazo.user;

import com.prilazo.common.MetaObjectSearch;

import java.util.Hashtable;

/**
 *
 * This class contains the information of a user to search for
 *
 **/

public class UserSearch extends MetaObjectSearch {

  public static String FIELD_PK = "userId";
  public static String FIELD_EMAIL = "email";
  public static String FIELD_USERNAME = "userName";
  public static String FIELD_USERGROUPID = "groupId";

  public static String ORDER_BY_EMAIL = "x." + FIELD_EMAIL;
  public static String ORDER_BY_USERNAME = "x." + FIELD_USERNAME;

  private static String TYPE_HANDLE = "usr";

  private static String EXTRA_TABLE = "users";
  private static String SECOND_EXTRA_TABLE = "userGroupXref";
  private static String SECOND_EXTRA_TABLE_JOIN_FIELD = "userId";

  /**
   * A hash table of values where:
   * Key   = the field to search for
   * Value = the string to match the field to
   **/
  public Hashtable userTableValues = new Hashtable();

  /**
   * A hash table of compare type values where:
   * Key   = the field to search for
   * Value = the string to use to compare the field values with.
   **/
  public Hashtable userTableCompares = new Hashtable();

  /**
   * Used to restrict the search to users that belong to these groups
   **/
  public String[] userGroupXrefTableValues = {};

  /**
   * Constructor which sets the object name
   **/
  public UserSearch(String objectName) {
    super(TYPE_HANDLE, objectName);
  }

  /**
   * Create a new search object based on user name and email.
   *
   **/
  public UserSearch(String objectName, String userName, String email, boolean viewEmails) {
    this(objectName);

    if (email != null) {
      this.userTableValues.put(FIELD_EMAIL, email);
    }

    if (userName != null) {
      this.userTableValues.put(FIELD_USERNAME, userName);
    }

    this.addFieldToShow(FIELD_PK);
    this.addFieldToShow(FIELD_USERNAME);
    if (viewEmails) {
      this.addFieldToShow(FIELD_EMAIL);
    }
  }

  public String extraTable() {
    return EXTRA_TABLE;
  }

  public String secondaryExtraTable() {
    if ((this.userGroupXrefTableValues == null) || (this.userGroupXrefTableValues.length == 0))
      return null;

    return SECOND_EXTRA_TABLE;
  }

  public String secondaryJoinField() {
    return SECOND_EXTRA_TABLE_JOIN_FIELD;
  }

  public String[] getExtraValueNames() {
    return new String[]{FIELD_PK, FIELD_USERNAME, FIELD_EMAIL};
  }

  public String getSecondaryExtraValueName() {
    return FIELD_USERGROUPID;
  }

  public Object getExtraValue(String valueName) {
    return userTableValues.get(valueName);
  }

  public Object[] getSecondaryExtraValues() {
    return userGroupXrefTableValues;
  }

  public String getExtraValueCompare(String valueName) {
    return (String)userTableCompares.get(valueName);
  }
}
