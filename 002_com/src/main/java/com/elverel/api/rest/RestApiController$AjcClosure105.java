/*
 * Captures the arguments of createWorkbookExtract_aroundBody104, including a Boolean flag and a
 * TsRequest body, so the AspectJ runtime can proceed to that method through run.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure105
  extends AroundClosure
{
  public RestApiController$AjcClosure105(Object[] args)
  {
    super(args);
  }
  
  /**
   * Returns whatever the body method returns, so the advice that proceeds gets that same object
   * back unchanged.
   */
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    return RestApiController.createWorkbookExtract_aroundBody104((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (Boolean)state[4], (TsRequest)state[5], (JoinPoint)state[6]);
  }
}
