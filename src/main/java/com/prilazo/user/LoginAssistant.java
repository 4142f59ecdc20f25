package com.prilazo.user;

import javax.servlet.http.HttpServletRequest;

public interface LoginAssistant {

  /**
   * Simple method to validate the user logging in.
   * @param request the HttpServletRequest object passed in from the servlet
   * @return a UserDetails object containing user details upon successful validation, null otherwise
   */
  UserDetails validateLogin(HttpServletRequest request);

  /**
   * Returns a boolean value to indicate whether the user being
   * validated should go to the admin section or the user
   * section after successful login.
   * @param request the HttpServletRequest object passed
   *                in from the servlet
   * @param details the UserDetails object retrieved from the validateLogin method.
   * @return whether the user should be directed to the admin section or the
   * normal user section
   */
  boolean sendToAdmin(HttpServletRequest request, UserDetails details);

  /**
   * Returns a boolean value to indicate whether the user is
   * accessing the admin section or not.
   * @param request the HttpServletRequest object passed in from the
   *                servlet
   * @return whether the user is accessing the admin section or not
   */
  boolean accessingAdmin(HttpServletRequest request);

  /**
   * Sets relative attributes for the request.  These attributes
   * can pertain to different data used by the application.  See
   * corresponding implementations for more details.
   * @param request the HttpServletRequest object for the request
   * @param details the UserDetails object
   */
  void setAttributes(HttpServletRequest request, UserDetails details);


}
