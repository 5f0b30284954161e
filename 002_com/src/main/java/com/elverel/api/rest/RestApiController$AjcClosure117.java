/*
 * Packs the controller, version, user, PagingParams and two Strings with the JoinPoint, and
 * replays them into getWorkbooksForUser_aroundBody116 when run is called.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure117
  extends AroundClosure
{
  public RestApiController$AjcClosure117(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The two String slots at indices 4 and 5 share a type, so only their position tells them
    // apart.
    return RestApiController.getWorkbooksForUser_aroundBody116((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (PagingParams)state[3], (String)state[4], (String)state[5], (JoinPoint)state[6]);
  }
}
