/*
 * Stores the seven values that updateDatasourceConnection_aroundBody100 needs in the closure's
 * state array, and replays them when the AspectJ runtime calls run.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure101
  extends AroundClosure
{
  public RestApiController$AjcClosure101(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Each cast must match the order the array was built in. A slot of the wrong type throws
    // ClassCastException before the controller method is reached.
    return RestApiController.updateDatasourceConnection_aroundBody100((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (String)state[4], (TsRequest)state[5], (JoinPoint)state[6]);
  }
}
