/*
 * Captures two Strings and an HttpServletResponse with the controller, version, user and
 * JoinPoint, and passes them to getViewPreviewImage_aroundBody130 when run is called.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure131
  extends AroundClosure
{
  public RestApiController$AjcClosure131(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The body method returns nothing, so the call is a statement.
    RestApiController.getViewPreviewImage_aroundBody130((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (String)state[4], (HttpServletResponse)state[5], (JoinPoint)state[6]);
    // The null satisfies run's Object return type for this void call.
    return null;
  }
}
