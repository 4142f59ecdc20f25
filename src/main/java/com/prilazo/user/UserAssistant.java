package com.prilazo.user;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public interface UserAssistant {
  
  /**
   * This method loads attributes from a source (e.g. file or DB), given a UserDetails object.  This
   * allows implementations of this interface to populate the attributes on a UserDetails object.  
   * @param  user the empty UserDetails object to be populated. 
   */    
  public void loadAttributes(UserDetails user);
  
  
  /**
   * This method saves attributes to a resource, given a UserDetails object.  The UserDetails passed
   * in will be populated and the implementation should save those attributes to a resource (e.g. DB
   * or file)
   * @param user the UserDetails object populated that needs persisting 
   */   
  public void saveAttributes(UserDetails user) throws SQLException;
  
  
  /**
   * This method builds attributes from an HttpServletRequest.  This allows special attributes to be
   * retrieved from the request and added to the UserDetails object.
   * @param  req the HttpServletRequest object from which to retrieve values and set on the UserDetails
   * @param user the UserDetails object to set attributes on. 
   */
  
  public void buildAttributes(HttpServletRequest req, UserDetails user);
  
}
