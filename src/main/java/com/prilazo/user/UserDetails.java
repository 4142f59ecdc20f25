package com.prilazo.user;

import com.prilazo.common.MetaObject;
import com.prilazo.utils.HttpUtils;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 *
 * This class represents a user on your site.
 *
 **/

public class UserDetails extends MetaObject {

  public static String TYPE_HANDLE = "usr";
  /**
   * The id from the User table
   **/
  public int userId = -1;
  /**
   * The id from the Site table
   **/
  public int siteId = -1;
/**
 * The number of times a user has accessed the site
 **/
  public int accessCount = 0;
/**
 * The mtbv value of the user
 **/
  public double mtbv = 0;
/**
 * The name a user goes by
 **/
  public String userName = null;
/**
 * The email address of the user
 **/
  public String email = null;
/**
 * The password of the user
 **/
  public String password = null;
/**
 * The raw, unparsed, user agent of the user
 **/
  public String rawUserAgent = null;
/**
 * The parsed user agent of the user to show which type of browser they are using
 **/
  public String userAgent = null;
/**
 * The operating system on which the user's computer runs
 **/
  public String operatingSystem = null;
/**
 * The date of the user's last visit to your site
 **/
  public Date lastAccess = null;
/**
 *  An arrayList of UserGroup objects representing the groups the user belongs to
 * 
 * @see UserGroup
 **/
  public ArrayList userGroups;
/**
 * A table of the user's attributes
 **/
  private Hashtable attributes;

  /**
   * Create a new user object.<br> Always use the user client to retrieve a UserDetails object
   *
   * @see UserClient#getUser(int)
   **/
  public UserDetails(int metaObjectId, String userName, String password) {
    super(metaObjectId, TYPE_HANDLE, userName);
    this.userName = userName;
    this.password = password;
    this.userGroups = new ArrayList();
  }

  /**
   * Create a new user object.<br> Always use the user client to retrieve a UserDetails object.
   *
   * @see UserClient#getUser(int)
   **/
  public UserDetails(String userName, String password, String userAgent) {
    super(-1, TYPE_HANDLE, userName);
    this.userName = userName;
    this.password = password;
    this.setUserAgent(userAgent);

    this.userGroups = new ArrayList();
  }

  public UserDetails(int metaObjectId, int userId, int siteId,
                     String userName, String email, String password, int accessCount,
                     Date lastAccess, double mtbv, String rawUserAgent,
                     String userAgent, String operatingSystem) {
    super(metaObjectId, TYPE_HANDLE, email);
    this.userId = userId;
    this.siteId = siteId;
    this.userName = userName;
    this.email = email;
    this.password = password;
    this.accessCount = accessCount;
    this.lastAccess = lastAccess;
    this.mtbv = mtbv;
    this.rawUserAgent = rawUserAgent;
    this.userAgent = userAgent;
    this.operatingSystem = operatingSystem;
    this.userGroups = new ArrayList();
  }

  /**
   * Return the session timeout based on the user groups of the user.
   *<p>
   * For example. if the user belong to two groups with session timeouts of
   * 3600 and 36000, the session timeout returned will be 36000
   **/
  public int getSessionTimeout() {
    int timeout = -1;
    for (int i=0;i<userGroups.size();i++) {
      UserGroup userGroup = (UserGroup)userGroups.get(i);
      timeout = Math.max(timeout, userGroup.sessionTimeout);
    }
    return timeout;
  }

  /**
   * Return a guest user.
   *
   **/
  public static UserDetails getGuestUser() {
    return getGuestUser(-1);
  }
  /**
   * Return a guest user.
   *
   * @param metaObjectId unique id of the meta object to be searched for
   **/
  public static UserDetails getGuestUser(int metaObjectId) {
    return getGuestUser(metaObjectId, null);
  }
  /**
   * Return a guest user.
   *
   * @param metaObjectId unique id of the meta object to be searched for
   * @param suffix suffix to append to the username and password of the guest user
   **/
  public static UserDetails getGuestUser(int metaObjectId, String suffix) {
    // build a guest user as standard
    PropertyFile dataDictionary = PropertyFile.getDataDictionary();
    ArrayList groups = new ArrayList();
    groups.add(new UserGroup(dataDictionary.getString("groups.guest.handle")));
    UserDetails user = new UserDetails(metaObjectId, "guest" + StringUtils.nullString(suffix), "guest" + StringUtils.nullString(suffix));
    user.userGroups = groups;

    return user;
  }

  /**
   * Is this user an administrator
   *<p>
   * A user is an administrator if they belong to the given group handle in the DataDictionary under the key groups.handle.admin
   *
   * @return true if this user belongs to the system administrator group
   **/
  public boolean isAdmin() {
    return isMemberOf(PropertyFile.getDataDictionary().getString("groups.handle.admin"));
  }

  /**
   * Is this user an ultra user.
   *<p>
   * A user is ultra if they belong to the given group name in the DataDictionary, groups.handle.ultra
   *
   * @return true if this user belongs to the ultra group
   **/
  public boolean isUltra() {
    return isMemberOf(PropertyFile.getDataDictionary().getString("groups.handle.ultra"));
  }

  /**
   * Is this user a denied user.
   *<p>
   * A user is denied if they belong to the given group name in the DataDictionary, groups.handle.denied
   *
   *@return true if this user belongs to a denied group
   **/
  public boolean isDenied() {
    return isMemberOf(PropertyFile.getDataDictionary().getString("groups.handle.denied"));
  }

  /**
   * Is this user in the groups as given by the parameter groups
   *
   * @param groups a string corresponding to a group handle
   **/

  public boolean isMemberOf(String groups) {
    for (int i = 0; i < this.userGroups.size(); i++) {
      UserGroup userGroup = (UserGroup) this.userGroups.get(i);
      if (userGroup.handle.toLowerCase().equals(groups.toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Set the user agent of the user by parsing the raw user agent
   *
   * @param userAgent raw user agent
   **/
  public void setUserAgent(String userAgent) {
    this.rawUserAgent = userAgent;
    this.userAgent = HttpUtils.getBrowserDetails(userAgent);
    this.operatingSystem = HttpUtils.getOperatingSystem(userAgent);
  }

  /**
   * Return a UserDetails object from a session object.
   *
   * @param session HttpSession object
   * @return user from session, or null if session does not contain a user
   **/
  public static UserDetails getUser(HttpSession session) {
    return getUser(session, false);
  }
  /**
   * Return a UserDetails object from a session object.
   * 
   * @param session HttpSession object
   * @param allowGuest whether to create a guest user if no user exists in the session object
   * @return user from session, or null if session does not contain a user
   **/
  public static UserDetails getUser(HttpSession session, boolean allowGuest) {
    PropertyFile dataDictionary = PropertyFile.getDataDictionary();
    UserDetails user = (UserDetails) session.getAttribute(dataDictionary.
        getString("session.handle.user"));
    if (user == null && allowGuest) {
      user = getGuestUser();
      session.setAttribute(dataDictionary.getString("session.handle.user"), user);
    }
    return user;
  }

  /**
   * Set an attribute of this user.
   * @param attributeName name of attribute to set
   * @param attributeValue Object representing the object to set.  Object must not be null.
   **/
  public void setAttribute(String attributeName, Object attributeValue) {
    if (attributes == null) {
      attributes = new Hashtable();
    }

    if (attributeValue != null && attributeName != null) {
      attributes.put(attributeName, attributeValue);
    }
  }

  /**
   * Get an attribute from this user.
   * @param attributeName name of attribute to get
   * @return Object representing the stored value
   **/
  public Object getAttribute(String attributeName) {
    if (attributes == null) {
      attributes = new Hashtable();
    }

    if (attributeName != null) {
      return attributes.get(attributeName);
    } else {
      return null;
    }
  }

  /**
   * Get a list of all attributes of this user.
   * @return Enumeration of all attribute names.  These can be passed to getAttribute() to get the attribute value.
   **/
  public Enumeration getAttributeNames() {
    if (attributes == null) {
      attributes = new Hashtable();
    }

    return attributes.keys();
  }

  /**
   * Remove an attribute from this user.
   * @param attributeName name of attribute to remove
   **/
  public void removeAttribute(String attributeName) {
    if (attributes == null) {
      attributes = new Hashtable();
    }

    if (attributeName != null) {
      attributes.remove(attributeName);
    }
  }

/**
 * Return a string representation of the user.
 *<p>
 * This is really just a debugging string.
 **/

  public String toString() {
    String name = "";
    name += "userId          = '" + this.userId + "'\n";
    name += "userName        = '" + this.userName + "'\n";
    name += "password        = '" + (this.password == null ? null : "****") + "'\n";
    name += "email           = '" + this.email + "'\n";
    name += "userGroups      = '" + this.userGroups.size() + "'\n";

    for (int i=0; i<this.userGroups.size(); i++) {
      UserGroup group = (UserGroup)this.userGroups.get(i);
      name += "                : '" + group.handle + "'\n";
    }

    name += "accessCount     = '" + this.accessCount + "'\n";
    name += "lastAccess      = '" + this.lastAccess + "'\n";
    name += "mtbv            = '" + this.mtbv + "'\n";
    name += "rawUserAgent    = '" + this.rawUserAgent + "'\n";
    name += "userAgent       = '" + this.userAgent + "'\n";
    name += "operatingSystem = '" + this.operatingSystem + "'\n";
    name += "siteId          = '" + this.siteId + "'";

    return name;
  }
}
