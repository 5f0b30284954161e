/*
 * Keeps only the controller, version, user and JoinPoint, and forwards them to
 * getServerInfo_aroundBody142 when the AspectJ runtime calls run.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure143
  extends AroundClosure
{
  public RestApiController$AjcClosure143(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Four slots here. The JoinPoint is at index 3, and the body's result is returned unchanged.
    return RestApiController.getServerInfo_aroundBody142((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (JoinPoint)state[3]);
  }
}
