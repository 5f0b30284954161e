/*
 * Holds a controller, version, user, String, Boolean and JoinPoint, and passes them in that order
 * to createDatasourceExtract_aroundBody102 when run is invoked.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure103
  extends AroundClosure
{
  public RestApiController$AjcClosure103(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The values come from the array given to the constructor, held by AroundClosure as state, not
    // from the array passed to run.
    Object[] state = this.state;
    return RestApiController.createDatasourceExtract_aroundBody102((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (Boolean)state[4], (JoinPoint)state[5]);
  }
}
