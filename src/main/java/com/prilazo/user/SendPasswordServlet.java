/*
 * Sends a user their forgotten password by email and forwards to passwordSent, or back to
 * passwordRequest with a message when the address is empty or sending fails.
 */
package com.prilazo.user;

import com.prilazo.framework.SuperServlet;
import com.prilazo.utils.StringUtils;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SendPasswordServlet extends SuperServlet {

  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    doPost(req, resp);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    
    String email = StringUtils.nullString(req.getParameter("email"));
    
    // An empty address is rejected before UserClient is called; only IO and mail errors are
    // caught, so others propagate.
    if(!email.equals("")) {
      try {
        UserClient.sendForgottenPassword(email);
        req.setAttribute("message", "Your password has been sent successfully");
        redirectJsp(req, resp, "user", "passwordSent");
      }  catch(IOException | MessagingException e) {
        req.setAttribute("message", "It has not been possible to send your password, please try again later");
        redirectJsp(req, resp, "user", "passwordRequest");
      }
    } else {
      req.setAttribute("message", "You must enter an email address");
      redirectJsp(req, resp, "user", "passwordRequest");
    }
  }
  
  
}
