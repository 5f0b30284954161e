/*
 * Captures a String id and an HttpServletResponse with the controller, version, user and
 * JoinPoint, and passes them to getWorkbookPreviewImage_aroundBody140 when the closure is run.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure141
  extends AroundClosure
{
  public RestApiController$AjcClosure141(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The body returns nothing, so run returns null below to satisfy its Object return type.
    RestApiController.getWorkbookPreviewImage_aroundBody140((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
    return null;
  }
}
