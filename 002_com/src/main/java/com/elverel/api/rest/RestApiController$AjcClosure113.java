/*
 * Carries a controller, version, user, a String and the JoinPoint into getWorkbook_aroundBody112
 * when run is called.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure113
  extends AroundClosure
{
  public RestApiController$AjcClosure113(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The body's return value is passed straight back as the result of run.
    return RestApiController.getWorkbook_aroundBody112((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (JoinPoint)state[4]);
  }
}
