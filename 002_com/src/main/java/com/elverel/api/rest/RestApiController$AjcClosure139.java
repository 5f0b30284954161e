/*
 * Holds the controller, version, user, a String, a Boolean and a fields list with the JoinPoint,
 * and calls getView_aroundBody138 with them when run is invoked.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure139
  extends AroundClosure
{
  public RestApiController$AjcClosure139(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The Boolean slot is cast, not unboxed, so a null there reaches the body as null.
    return RestApiController.getView_aroundBody138((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (Boolean)state[4], (RestApiFieldsList)state[5], (JoinPoint)state[6]);
  }
}
