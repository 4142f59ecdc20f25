package com.prilazo.user;

import com.prilazo.common.ObjectAlreadyExistsException;
import com.prilazo.logger.Log;
import com.prilazo.user.sql.UserDetailsSql;
import com.prilazo.user.sql.UserGroupSql;
import com.prilazo.utils.BooleanUtils;
import com.prilazo.utils.MailManager;
import com.prilazo.utils.MetaObjectUtils;
import com.prilazo.utils.NumberUtils;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.StringUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.mail.MessagingException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 *
 * This API provides methods to interact with users. These methods allow
 * you to add, delete, search, find & login users. A user may belong to
 * more than one user group.
 *
 * @see UserGroup
 **/
public class UserClient {
  static Class userClientClass;

  /**
   * Send a password to a user
   *
   * @param  email email of the user which you want to send the password to
   **/
  public static void sendForgottenPassword(String email) throws IOException, MessagingException {
    sendForgottenPassword(-1, email);
  }
  /**
   * Send a password to a user
   *
   * @param  siteId id of the site the user must belong to, or -1 for any site
   * @param  email email of the user which you want to send the password to
   **/
  public static void sendForgottenPassword(int siteId, String email) throws IOException, MessagingException {
    try {
      PropertyFile mailProperties = new PropertyFile("com.prilazo.properties.MailManager");
      // retrieve the user
      UserDetails user = UserDetailsSql.getUser(siteId, email);
      if (user == null) {
        throw new IOException("No user with the email " + email);
      }

      // a new password is mailed and then saved, so the stored one is never read back and sent
      user.password = new BigInteger(60, new SecureRandom()).toString(36);
      // fill in the replacement list
      Hashtable replacements = new Hashtable();
      replacements.put(mailProperties.getString("replace.password"), user.password);
      MailManager.send(siteId, mailProperties.getString("email.password.template"),
                           mailProperties.getString("email.password.subject"),
                           mailProperties.getString("email.password.from"), email, replacements);
      UserDetailsSql.saveUser(user);
    } catch (SQLException | ObjectAlreadyExistsException exception) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "sendForgottenPassword", exception);
      throw new IOException(exception.toString());
    }
  }

  /**
   * Return a UserDetail object from the parameters in a web form.<br>The following web parameters
   * will be used:
   * </br></br><ul>
   * </br><li><b>userId</b> - the id of the user
   * </br><li><b>metaObjectId</b> - the id of the meta object
   * </br><li><b>username</b> - the name by which the user will be known
   * </br><li><b>password</b> - the password entered by the user
   * </br><li><b>email</b> - the user's e-mail address (if different from their user name)
   * </br><li><b>groupHandles</b> - the users group(s).  To select more than one group make sure that the form fields are set to 'multiple'
   * </br>
   *
   * @param  request  the form request object
   **/
  public static UserDetails buildUserDetails(HttpServletRequest request) {

    UserDetails details = null;
    int userId = NumberUtils.parseInt(request.getParameter("userId"), -1);
    int metaObjectId = NumberUtils.parseInt(request.getParameter("metaObjectId"), -1);
    String userName = StringUtils.nullString(request.getParameter("username"));
    String password = StringUtils.nullString(request.getParameter("password"));
    String userAgent = StringUtils.nullString(request.getHeader("user-agent"));
    String email = StringUtils.nullReplace(request.getParameter("email"), userName);
    String[] groups = request.getParameterValues("groupHandles");
    PropertyFile dataDictionary = PropertyFile.getDataDictionary();
    PropertyFile propertyFile = new PropertyFile("com.prilazo.properties.User");
    UserAssistant assistant = null;

    if (userId != -1) {
			UserDetails currentUser = getUser(userId);
			if (password.equals("") == true && currentUser != null) {
			  password = currentUser.password;
			}
    } else {
			// no groups selected so default to the standard
      if ((groups == null) || (groups.length == 0)) {
        groups = StringUtils.split(dataDictionary.getString("groups.default.list"), "\\s*,\\s*");
      }
    }

    if (userName.equals("") == false) {
      details = new UserDetails(userName, password, userAgent);
      details.userId = userId;
      details.metaObjectId = metaObjectId;

      if (email.equals("") == false) {
				details.email = email;
      }
      try {
        MetaObjectUtils.buildMetaObject(request, details);
      } catch (SQLException exception) {
        Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "buildUserDetails", exception);
      }

			// add all groups to list
      for (int index = 0; (groups != null && index < groups.length); index++) {
				details.userGroups.add(new UserGroup(groups[index]));
      }
    }

	  int indexAssistant = 1;
	  while (propertyFile.getString("user.assistant." + indexAssistant) != null) {
      assistant = getAssistant(propertyFile.getString("user.assistant." + indexAssistant));
      if (assistant != null && details != null) {
        assistant.buildAttributes(request, details);
      }
      indexAssistant++;
	  }

    return details;
  }

  /**
   * Return a UserSearch object from a search form.<br>The following search parameters will be used:
   * </br><ul>
   * </br><li><b>viewEmail</b> - if 'true' then also return the user's email address as a search result
   * </br><li><b>metaViewList</b> - an array of which meta fields to return
   * </br>
   *
   * @param  request  the form request object
   **/
  public static UserSearch buildUserSearch(HttpServletRequest request) {

    boolean viewEmail = BooleanUtils.parseBoolean(request.getParameter("viewEmail"));
    int[] metaViewArray = NumberUtils.parseIntArray(request.getParameterValues("metaViewList"));

    // build the search fields by looking at what fields exist
    String userName = StringUtils.nullString(request.getParameter("username"));
    String email = StringUtils.nullString(request.getParameter("email"));

    UserSearch userSearch = new UserSearch("DUMMYNAME", userName, email, viewEmail);
    try {
      MetaObjectUtils.buildMetaObject(request, userSearch);
    } catch (SQLException exception) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "buildUserSearch", exception);
    }
    if (userSearch.objectName.equals("DUMMYNAME")) {
      userSearch.objectName = null;
    }

    // put the meta fields as fields to view
    for (int index = 0; index < metaViewArray.length; index++) {
      userSearch.addFieldToShow(metaViewArray[index]);
    }

    userSearch.userGroupXrefTableValues = request.getParameterValues("groupHandles");

    return userSearch;
  }

  /**
   * Return a UserDetails object based on a user id
   *
   * @param  userId  the unique id of the user.
   **/
  public static UserDetails getUser(int userId) {
    int indexAssistant = 1;
    PropertyFile propertyFile = new PropertyFile("com.prilazo.properties.User");
    UserDetails user = null;
    UserAssistant assistant = null;

    if (userId != -1) {
      try {
        user = UserDetailsSql.getUser(userId);

        while (propertyFile.getString("user.assistant." + indexAssistant) != null) {
          assistant = getAssistant(propertyFile.getString("user.assistant." + indexAssistant));
          if (assistant != null) {
            assistant.loadAttributes(user);
          }
          indexAssistant++;
        }
      } catch (SQLException exception) {
        Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "getUser", exception);
      }
    }

    return user;
  }

  /**
   * Return a UserDetails object for a logged on user.<br>Do not allow a user to login if they have
   * been denied.
   *
   * @param  userName  the unique user name of the user.
   * @param  password  the password entered by the user.
   * @param  userAgent  the raw user agent of the user's browser.
   **/
  public static UserDetails loginUser(String userName, String password, String userAgent) {
    return loginUser(-1, userName, password, userAgent);
  }

  /**
   * Return a UserDetails object for a logged on user.<br>Do not allow a user to login if they have
   * been denied.
   *
   * @param  siteId id of the site the user must belong to, or -1 for any site
   * @param  userName  the unique user name of the user.
   * @param  password  the password entered by the user.
   * @param  userAgent  the raw user agent of the user's browser.
   **/
  public static UserDetails loginUser(int siteId, String userName, String password, String userAgent) {
    UserDetails returningValue = null;

    try {
      returningValue = UserDetailsSql.loginUser(siteId, userName, password, userAgent);
    } catch (SQLException sqlException) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "loginUser", sqlException);
    }

    if ((returningValue != null) && (returningValue.isDenied())) {
      returningValue = null;
    }

    return returningValue;
  }

  /**
   * Save a user.
   *
   * @param  user the user to be saved.
   **/
  public static void saveUser(UserDetails user) throws ObjectAlreadyExistsException, SQLException {
    int indexAssistant = 1;
    PropertyFile propertyFile = new PropertyFile("com.prilazo.properties.User");
    UserAssistant assistant = null;

    try {
      UserDetailsSql.saveUser(user);

      while (propertyFile.getString("user.assistant." + indexAssistant) != null) {
        assistant = getAssistant(propertyFile.getString("user.assistant." + indexAssistant));
        if (assistant != null) {
          assistant.saveAttributes(user);
        }
        indexAssistant++;
      }
    } catch (SQLException exception) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "saveUser", exception);
      throw exception;
    }
  }

  /**
   * Delete a user
   *
   * @param  user object representing the user to be deleted
   **/
  public static void deleteUser(UserDetails user) throws SQLException {
    deleteUser(user.metaObjectId);
  }

  /**
   * Delete a user
   *
   * @param  metaObjectId id of the meta object to be searched for
   **/
  public static void deleteUser(int metaObjectId) throws SQLException {
    try {
      UserDetailsSql.deleteUser(metaObjectId);
    } catch (SQLException exception) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "deleteUser", exception);
      throw exception;
    }
  }

  /**
   * Search the user table.
   *
   * @param  search  the UserSearch to find matches for.
   **/
  public static ArrayList searchUsers(UserSearch search) {

    ArrayList userList = new ArrayList();

    try {
      userList = MetaObjectUtils.searchMetaObjects(search);
    } catch (SQLException sqlException) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "searchUsers", sqlException);
    }

    return userList;
  }

  /**
   * Get a user group.
   *
   * @param  handle  handle for UserGroup.
   **/
  public static UserGroup getUserGroup(String handle) {
    UserGroup userGroup = null;

    try {
      userGroup = UserGroupSql.getGroup(handle);
    } catch (SQLException exception) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "getUserGroup", exception);
    }

    return userGroup;
  }

  /**
   * Save a user group.
   *
   * @param  group  UserGroup to be saved.
   **/
  public static void saveUserGroup(UserGroup group) {
    try {
      UserGroupSql.saveGroup(group);
    } catch (SQLException exception) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "saveUserGroup", exception);
    }
  }

  /**
   * Delete an user group
   *
   * @param  group object representing the user group to be deleted
   **/
  public static void deleteUserGroup(UserGroup group) {
    deleteUserGroup(group.handle);
  }

  /**
   * Delete an user group
   *
   * @param handle handle of user group to delete
   **/
  public static void deleteUserGroup(String handle) {
    try {
      UserGroupSql.deleteGroup(handle);
    } catch (SQLException exception) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "deleteUserGroup", exception);
    }
  }

  /**
   * List all the user groups
   *
   * @return an arraylist of all the groups available
   **/
  public static ArrayList listUserGroups() {
    ArrayList groupList = new ArrayList();

    try {
      groupList = UserGroupSql.listGroups();
    } catch (SQLException exception) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "listUserGroups", exception);
    }

    return groupList;
  }

  private static UserAssistant getAssistant(String className) {
    UserAssistant assistant = null;
    try {
      assistant = (UserAssistant) Class.forName(className).newInstance();
    } catch (ClassNotFoundException classNotFoundException) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "getAssistant", classNotFoundException);
    } catch (InstantiationException instantiationException) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "getAssistant", instantiationException);
    } catch (IllegalAccessException illegalAccessException) {
      Log.logException(userClientClass == null ? (userClientClass = classForName("com.prilazo.user.UserClient")) : userClientClass, "getAssistant", illegalAccessException);
    }
    return assistant;
  }
  
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
