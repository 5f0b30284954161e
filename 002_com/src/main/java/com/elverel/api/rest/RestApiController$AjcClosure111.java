/*
 * Stores the arguments of updateWorkbookConnection_aroundBody110, two Strings followed by a
 * TsRequest, and sends them on to that method when run is called.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure111
  extends AroundClosure
{
  public RestApiController$AjcClosure111(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Slots 3 and 4 are both String, so the casts cannot catch the two being swapped in the state
    // array.
    return RestApiController.updateWorkbookConnection_aroundBody110((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (String)state[4], (TsRequest)state[5], (JoinPoint)state[6]);
  }
}
