/*
 * Captures the controller, version, a TsRequest and both servlet request and response, with no
 * authenticated user slot, and hands them to signIn_aroundBody120 when run is called.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure121
  extends AroundClosure
{
  public RestApiController$AjcClosure121(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The layout differs from most closures here: slot 2 holds the TsRequest instead of an
    // IAuthenticatedUser, so the indices cannot be copied from the others.
    return RestApiController.signIn_aroundBody120((RestApiController)state[0], (RestApiVersion)state[1], (TsRequest)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
  }
}
