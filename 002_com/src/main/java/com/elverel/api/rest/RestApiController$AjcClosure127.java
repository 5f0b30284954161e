/*
 * Bundles nine arguments, two Strings, a TsRequest, the servlet request and response and the
 * JoinPoint among them, and passes them to updateProject_aroundBody126 when run is called.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure127
  extends AroundClosure
{
  public RestApiController$AjcClosure127(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Slots 3 and 4 are both String, so their order is held only by how the state array was
    // filled. The casts would accept them reversed.
    return RestApiController.updateProject_aroundBody126((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (String)state[4], (TsRequest)state[5], (HttpServletRequest)state[6], (HttpServletResponse)state[7], (JoinPoint)state[8]);
  }
}
