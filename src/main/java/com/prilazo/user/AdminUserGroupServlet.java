/*
 * Admin-only upkeep of user groups. A request with no session user goes to the timeout page, and
 * one from a non-admin goes to nopermission. Mode edit loads a group by handle into "group.edit"
 * and shows groupEdit. Save and delete perform their action; then every mode except edit puts the
 * group list under "group.list" and shows groupList.
 */
package com.prilazo.user;

import com.prilazo.framework.SuperServlet;
import com.prilazo.utils.NumberUtils;
import com.prilazo.utils.StringUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminUserGroupServlet extends SuperServlet {
  
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    doPost(req, resp);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    HttpSession session = req.getSession(true);
    UserDetails user = UserDetails.getUser(session, false);

    if(user == null) {
      redirectJsp(req, resp, "user", "timeout");
      return;
    }

    if(!user.isAdmin()) {
      redirectJsp(req, resp, "error", "nopermission");
      return;
    }    
    
    int groupId = NumberUtils.parseInt(req.getParameter("groupId"), -1);
    // Absent values become -1 and are passed into UserGroup as they are.
    int sessionTimeout = NumberUtils.parseInt(req.getParameter("sessionTimeout"), -1);
    
    String page = "groupList";
    
    
    String mode = StringUtils.nullString(req.getParameter("mode"));
    String name = StringUtils.nullString(req.getParameter("name"));
    String handle = StringUtils.nullString(req.getParameter("handle"));
      
    if(mode.equals("edit")) {
      req.setAttribute("group.edit", UserClient.getUserGroup(handle));
      page = "groupEdit";
    }  else if(mode.equals("save")) {
      // Name, handle and timeout are taken straight from the request.
      UserClient.saveUserGroup(new UserGroup(groupId, name, handle, sessionTimeout));
    }  else if(mode.equals("delete")) {
      UserClient.deleteUserGroup(handle);
    }

    // The list is read after any save or delete, so it shows the change.
    if(!mode.equals("edit")) req.setAttribute("group.list", UserClient.listUserGroups());

    redirectJsp(req, resp, "user", page);
  }
  
  
}
