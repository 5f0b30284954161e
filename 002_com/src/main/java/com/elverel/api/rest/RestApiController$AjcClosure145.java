/*
 * Holds the controller, version, user and JoinPoint, and hands them to
 * scheduleExtractConsistencyCheck_aroundBody144 each time run is invoked.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure145
  extends AroundClosure
{
  public RestApiController$AjcClosure145(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Reads the captured state in constructor order and returns the body's result as run's value.
    return RestApiController.scheduleExtractConsistencyCheck_aroundBody144((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (JoinPoint)state[3]);
  }
}
