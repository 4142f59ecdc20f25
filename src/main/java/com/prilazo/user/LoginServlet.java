/*
 * Logs a user in through a LoginAssistant class named by login.validate in the
 * com.prilazo.properties.User properties, then forwards to a configured system and subsystem. The
 * failure destination is set first and replaced only on success, with separate admin destinations
 * when the assistant reports an admin login. After a successful login each class listed as
 * login.setter.1, login.setter.2 and so on is loaded in turn to set attributes for the request.
 */
package com.prilazo.user;

import com.prilazo.framework.SuperServlet;
import com.prilazo.logger.Log;
import com.prilazo.utils.BooleanUtils;
import com.prilazo.utils.PropertyFile;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginServlet extends SuperServlet {
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    doPost(req, resp);
  }
  public synchronized void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    LoginAssistant assistant = null;
    UserDetails user = null;
    UserDetails sessionUser = null;
    PropertyFile props = new PropertyFile("com.prilazo.properties.User");
    
    //get httpsession
    HttpSession session = req.getSession(true);
    
    // Templates stay on unless the useTemplate parameter reads as false.
    useTemplate = !BooleanUtils.isFalse(req.getParameter("useTemplate"));
    Log.logDebug(this, "doPost", "useTemplate = "+useTemplate+": Param = '"+req.getParameter("useTemplate")+"'");
    
    String application = null;
    String path = null;
    
    assistant = getAssistant(props.getString("login.validate"));
    
    application = props.getString("login.failure.system");
    path = props.getString("login.failure.subsystem");
    
    // The admin failure destination replaces the default only when login.admin.failure.system is
    // set.
    if(assistant != null && assistant.accessingAdmin(req) && props.getString("login.admin.failure.system") != null) {
        application = props.getString("login.admin.failure.system");
        path = props.getString("login.admin.failure.subsystem");
    }
      
      
    if(assistant != null) {
      //attempt to load User from session, if not there the, validate through assistant
      sessionUser = UserDetails.getUser(session);
      // A user already in the session is reused without checking the submitted credentials again.
      user = (sessionUser == null ? assistant.validateLogin(req) : sessionUser);
                    
      if(user != null) {
        // A timeout of -1 leaves the session's current inactive interval in place.
        if(user.getSessionTimeout() != -1) session.setMaxInactiveInterval(user.getSessionTimeout());
        if(assistant.sendToAdmin(req, user)) {
          //if send to admin section then change system/subsystem
          
          useTemplate = false;
          
          application = props.getString("login.admin.system");
          path = props.getString("login.admin.subsystem");
            
        } else {
          application = props.getString("login.success.system");
          path = props.getString("login.success.subsystem");
        }
        
        int i = 1;
        String handle;
        // Reads setter classes until the first missing number; one that cannot be loaded is
        // skipped and the loop goes on.
        while((handle = props.getString("login.setter."+i)) != null) {
          assistant = getAssistant(handle);
          if(assistant != null) assistant.setAttributes(req, user);
          i++;
        }
      } else req.setAttribute("errors", "Your details are incorrect, please try again.");
    } else req.setAttribute("message", "No Assistant found for "+props.getString("login.validate"));

    this.redirectJsp(req, resp, application, path);
  }
  
  /**
   * Creates a new instance by reflection on every call; a class that cannot be found, instantiated
   * or accessed is logged and gives null.
   */
  private LoginAssistant getAssistant(String className) {
    LoginAssistant assistant = null;
    try {
      assistant = (LoginAssistant)Class.forName(className).newInstance();
    } catch(ClassNotFoundException cnfe) {
      Log.logException(this, "getAssistant", cnfe);
    } catch(InstantiationException ie) {
      Log.logException(this, "getAssistant", ie);
    } catch(IllegalAccessException iae) {
      Log.logException(this, "getAssistant", iae);
    }
    return(assistant);
  }

}
