/*
 * Holds the controller, version, user, a String and a TsRequest with the JoinPoint, and calls
 * addTagsToDatabase_aroundBody12 with them whenever run is invoked.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure13
  extends AroundClosure
{
  public RestApiController$AjcClosure13(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Reads from the state fixed at construction, so every call to run replays the same captured
    // arguments.
    return RestApiController.addTagsToDatabase_aroundBody12((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (TsRequest)state[4], (JoinPoint)state[5]);
  }
}
