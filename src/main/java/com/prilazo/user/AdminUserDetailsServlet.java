/*
 * Views, saves, deletes and lists user accounts, chosen by the mode parameter, then forwards to a
 * page under the user system. Admins may act on any account. A visitor who is not logged in may
 * save only a new account, and a logged-in user only their own. Delete and list are for admins
 * only. Results reach the page through request attributes and the application name, which stays
 * index for an unknown mode.
 */
package com.prilazo.user;

import com.prilazo.common.ObjectAlreadyExistsException;
import com.prilazo.framework.SuperServlet;
import com.prilazo.utils.NumberUtils;
import com.prilazo.utils.StringUtils;

import java.io.IOException;
import java.sql.SQLException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminUserDetailsServlet extends SuperServlet {
  
  
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    doPost(req, resp);
  }

  /**
   * Synchronized because it writes defaultApplication and useTemplate, which are fields of the
   * servlet instance shared by every request.
   */
  public synchronized void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    defaultApplication = null;

    //get httpsession
    HttpSession session = req.getSession(true);

    //look for User object
    UserDetails user = UserDetails.getUser(session, false);
    
    int siteId = NumberUtils.parseInt(req.getParameter("siteId"), -1);
    int userId = NumberUtils.parseInt(req.getParameter("userId"), -1);
    int metaObjectId = NumberUtils.parseInt(req.getParameter("metaObjectId"), -1);
        
    // True for an anonymous visitor with no userId, as in registration, or for a logged-in user
    // whose ID equals the userId parameter; user 5 asking for userId 5 gets true, and for userId 8
    // gets false.
    boolean accessOwn = (user == null && userId == -1) || (user != null && user.userId == userId);
    
    useTemplate = (user == null || !user.isAdmin());
    String application = "index";
    String mode = StringUtils.nullString(req.getParameter("mode"));
    
    if(mode.equals("edit")) {
      if(!accessOwn && (user == null || !user.isAdmin())) {
        redirectJsp(req, resp, "error", "nopermission");
        return;
      }
      
      req.setAttribute("editUser", UserClient.getUser(userId));
      req.setAttribute("userGroups", UserClient.listUserGroups());
      application = "userEdit";
      
    } else if(mode.equals("save")) {
      if(!accessOwn && (user == null || !user.isAdmin())) {
        redirectJsp(req, resp, "error", "nopermission");
        return;
      }


      // The ID checked above is kept, and userId is then replaced by the ID built from the form,
      // which decides below whether this is a new account.
      int checkedUserId = userId;
      userId = -1;
      
      String email = StringUtils.nullString(req.getParameter("email"));
      String password = StringUtils.nullString(req.getParameter("password"));
      String confirm = StringUtils.nullString(req.getParameter("password2"));
      String errorMessage = "";
      
      UserDetails userDetails = UserClient.buildUserDetails(req);
      // A non-admin must also submit details whose userId matches the checked one, so an anonymous
      // visitor with userId -1 cannot save details built with ID 7.
      if((user == null || !user.isAdmin()) && (userDetails == null || userDetails.userId != checkedUserId)) {
        redirectJsp(req, resp, "error", "nopermission");
        return;
      }
      // Without a siteId parameter the logged-in user's site is used; an anonymous visitor keeps
      // the site built from the request.
      if(siteId == -1) {
        if(user != null) userDetails.siteId = user.siteId;
      } else userDetails.siteId = siteId;
        
      userId = userDetails.userId;
      
      // A password is required only for a new account, and the confirmation is compared only when
      // a password was typed, so an update with a blank password passes.
      if(!password.equals("") && !password.equals(confirm)) errorMessage += "Passwords do not match, please try again.<br />";
      if(userId ==  -1 && password.equals("")) errorMessage += "You must enter a password.<br />";
      
      try {
        InternetAddress.parse(email, true);
      } catch(AddressException ae) {
        errorMessage += "Invalid email, please enter another.<br />";
      }
      // An address must both parse in strict mode and contain an @ to pass.
      if(email.indexOf("@") == -1) errorMessage += "Invalid email, please enter another.<br />";
      
      if(errorMessage.equals("")) {
        try {
          UserClient.saveUser(userDetails);
        } catch(ObjectAlreadyExistsException oaee) {
          errorMessage = "A user already exists with that user name, please try another.<br />";
        } catch(SQLException se) {
          errorMessage = "It has not been possible to save the user, please try again later.<br />";
        }
      }
      
      // On success an admin returns to the admin area with a message, a newly registered user goes
      // to registered and an existing one to updated.
      if(errorMessage.equals("")) {
        if(user != null && user.isAdmin()) {
          req.setAttribute("message", "User successfully saved");
          defaultApplication = "admin";
          
        } else if(userId == -1) {
          application = "registered";
          
        } else {
          application = "updated";
        }
      } else {
        req.setAttribute("errors", errorMessage);
        req.setAttribute("userGroups", UserClient.listUserGroups());
        if(userDetails != null) req.setAttribute("editUser", userDetails);
        // On errors the form data is sent back; only someone editing another account gets
        // userEdit, while everyone else goes to index.
        if(!accessOwn) application = "userEdit";
      }
      

      
    } else if(mode.equals("delete")) {
      if(user == null || !user.isAdmin()) {
        redirectJsp(req, resp, "error", "nopermission");
        return;
      }
      
      try {
        // Deletes by metaObjectId, not userId; a failure still returns to the admin area, with the
        // error attribute set.
        UserClient.deleteUser(metaObjectId);
      } catch(SQLException se) {
        req.setAttribute("errors", "It has not been possible to delete the user, please try again later.");
      }
      defaultApplication = "admin";
      
    } else if(mode.equals("list")) {
      if(user == null || !user.isAdmin()) {
        redirectJsp(req, resp, "error", "nopermission");
        return;
      }
      req.setAttribute("userList", UserClient.searchUsers(UserClient.buildUserSearch(req)));
      application = "userList";
    }
    
    this.redirectJsp(req, resp, "user", application);
  }
  
  
}
