/*
 * Stores seven values, among them a TsRequest and both servlet request and response, and replays
 * them into switchSite_aroundBody124 when the AspectJ runtime calls run.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure125
  extends AroundClosure
{
  public RestApiController$AjcClosure125(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Slot order is controller, version, user, TsRequest, request, response, then join point.
    // Putting the request and response the other way round fails the casts with
    // ClassCastException.
    return RestApiController.switchSite_aroundBody124((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (TsRequest)state[3], (HttpServletRequest)state[4], (HttpServletResponse)state[5], (JoinPoint)state[6]);
  }
}
