/*
 * Holds a controller, version, user, String id and TsRequest plus the JoinPoint, and calls
 * addTagsToFlow_aroundBody10 with them whenever run is invoked.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure11
  extends AroundClosure
{
  public RestApiController$AjcClosure11(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // Reads the captured arguments from the state set at construction, in the same order as the
    // body method's parameters.
    Object[] state = this.state;
    return RestApiController.addTagsToFlow_aroundBody10((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (TsRequest)state[4], (JoinPoint)state[5]);
  }
}
