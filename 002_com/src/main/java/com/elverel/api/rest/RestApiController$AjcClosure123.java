/*
 * Holds the controller, version, user, servlet request and response and the JoinPoint, and calls
 * signOut_aroundBody122 with them when run is invoked.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure123
  extends AroundClosure
{
  public RestApiController$AjcClosure123(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // signOut_aroundBody122 yields no value, yet run must return an Object.
    RestApiController.signOut_aroundBody122((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
    // Returning null gives the proceeding advice a null result for this void call.
    return null;
  }
}
