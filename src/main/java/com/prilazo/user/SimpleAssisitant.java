/*
 * Implements LoginAssistant by checking the username and password parameters through UserClient
 * and storing the logged-in user in the session. Admin access is judged from the referer path, or
 * from the adminLogin parameter when no referer is sent.
 */
package com.prilazo.user;

import com.prilazo.logger.Log;
import com.prilazo.utils.BooleanUtils;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SimpleAssisitant implements LoginAssistant {
  
  /** Creates a new instance of SimpleAssisitant */
  public SimpleAssisitant() {
  }
  
  public UserDetails validateLogin(HttpServletRequest req) {
    String username = StringUtils.nullString(req.getParameter("username"));
    String password = StringUtils.nullString(req.getParameter("password"));
    String device = StringUtils.nullString(req.getHeader("user-agent"));
    
    // The user-agent header is passed along with the credentials.
    return(UserClient.loginUser(username, password, device));

  }
  
  
  public boolean sendToAdmin(HttpServletRequest req, UserDetails user) {
    // Sends a user to admin only when the request looks like an admin login and the user is an
    // admin.
    return(accessingAdmin(req) && user.isAdmin());
  }
  
  public boolean accessingAdmin(HttpServletRequest req) {
    PropertyFile props = PropertyFile.getDataDictionary();
    try {
      // A referer whose path is /admin/login passes against the prefix "/admin/"; the prefix comes
      // from admin.login.check through nullReplace. A malformed referer gives false without trying
      // the parameter.
      if(req.getHeader("referer") != null)return((new URL(req.getHeader("referer"))).getPath().startsWith(StringUtils.nullReplace(props.getString("admin.login.check"), "/admin/")));
    else return(BooleanUtils.parseBoolean(req.getParameter("adminLogin")));
    } catch(MalformedURLException mre) {
      Log.logException(this, "accessingAdmin", mre);
      return(false);
    }
  }
  
  public void setAttributes(HttpServletRequest req, UserDetails user) {
    HttpSession session = req.getSession(true);
    PropertyFile props = PropertyFile.getDataDictionary();

    // The session key is the data dictionary entry session.handle.user.
    session.setAttribute(props.getString("session.handle.user"), user);
  }
  
}
