/*
 * Keeps the controller, version, user, a String and a TsRequest with the JoinPoint, and forwards
 * them to updateWorkbook_aroundBody106 when the closure is run.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure107
  extends AroundClosure
{
  public RestApiController$AjcClosure107(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // A state array shorter than six slots fails with ArrayIndexOutOfBoundsException here.
    Object[] state = this.state;
    return RestApiController.updateWorkbook_aroundBody106((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (TsRequest)state[4], (JoinPoint)state[5]);
  }
}
