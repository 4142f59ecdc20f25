package com.prilazo.user;

import java.sql.SQLException;

/**
 *
 * This class represents a group (or role) in the system. A user may
 * belong to one or more groups.
 *
 **/
public class UserGroup {
  /** 
   * database id
   */
  public int id;
  /**
   * title of the selected user group
   */
  public String name;
  /**
   * a unique trigger to identify the group - used on the form
   */
  public String handle;
  /**
   * The amount of time before a session times out when a user belongs to this group
   */
  public int sessionTimeout;
  /**
   * The number of users in this group
   */
  public int usersInGroup;

  /**
   * @param  handle sets a unique trigger to identify
   */
  public UserGroup(String handle) {
    this(-1, null, handle, -1);
  }

  /**
   * @param  name title of the selected user group
   * @param  handle a unique trigger to identify the group - used on the form
   */
  public UserGroup(String name, String handle) {
    this(-1, name, handle, -1);
  }

  /**
   * @param name title of the selected user group
   * @param handle a unique trigger to identify the group - used on the form
   * @param sessionTimeout The amount of time before a session times out when a user belongs to this group
   */
  public UserGroup(String name, String handle, int sessionTimeout) {
    this(-1, name, handle, sessionTimeout);
  }

  /**
   * @param id database id
   * @param name the title of the selected user group
   * @param handle a unique trigger to identify the group - used on the form
   */
  public UserGroup(int id, String name, String handle) {
    this(id, name, handle, -1);
  }
  /**
   * @param id database id
   * @param name the title of the selected user group
   * @param handle a unique trigger to identify the group - used on the form
   * @param sessionTimeout The amount of time before a session times out when a user belongs to this group
   */
  public UserGroup(int id, String name, String handle, int sessionTimeout) {
    this(id, name,  handle, sessionTimeout, -1);
  }
  /**
   * @param id database id
   * @param name the title of the selected user group
   * @param handle a unique trigger to identify the group - used on the form
   * @param sessionTimeout The amount of time before a session times out when a user belongs to this group
   * @param usersInGroup The number of users in this group
   */
  public UserGroup(int id, String name, String handle, int sessionTimeout, int usersInGroup) {
    this.id = id;
    this.name = name;
    this.handle = handle;
    this.sessionTimeout = sessionTimeout;
    this.usersInGroup = usersInGroup;
  }

  /**
   * Saves an instance of this class to the database
   * @exception java.sql.SQLException
   */
  public void saveGroup() throws SQLException {
    UserClient.saveUserGroup(this);
  }

  /**
   * delete a user group from the database Table
   * @param handle unique trigger to identify the group
   */
  public static void deleteGroup(String handle) throws SQLException {
    UserClient.deleteUserGroup(handle);
  }

  /**
   * Retrieve the group information from the database
   *
   * @param  handle a unique trigger to identify the selected group
   * @return   the group information
   */
  public static UserGroup getGroup(String handle) throws SQLException {
    return UserClient.getUserGroup(handle);
  }
}
