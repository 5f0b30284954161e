/*
 * Keeps the five values that getWorkbookConnections_aroundBody114 takes and calls that method with
 * them when the AspectJ runtime proceeds through run.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure115
  extends AroundClosure
{
  public RestApiController$AjcClosure115(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The JoinPoint always sits in the last slot, index 4 here.
    return RestApiController.getWorkbookConnections_aroundBody114((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (JoinPoint)state[4]);
  }
}
