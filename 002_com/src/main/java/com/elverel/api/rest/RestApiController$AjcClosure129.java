/*
 * Keeps a controller, version, user, two Strings and the JoinPoint, and forwards them to
 * getWorkbookViews_aroundBody128 when the closure is run.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure129
  extends AroundClosure
{
  public RestApiController$AjcClosure129(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The body's result is returned as is. Swapped String slots would not be caught by the casts.
    return RestApiController.getWorkbookViews_aroundBody128((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
  }
}
