/*
 * The AspectJ around-advice runtime calls this closure to proceed into the body that cancels
 * extract creation. `run` returns that body's result and takes all its inputs from the captured
 * state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure9 extends AroundClosure
{
  public WebClientExtractAppService$AjcClosure9(Object[] state)
  {
    super(state);
  }

  public Object run(Object[] ajc$args)
  {
    Object[] ajc$state = (Object[])this.state;
    // The slot order is service, user, list, string, join point, and it must match the array the
    // caller builds.
    return WebClientExtractAppService.cancelExtractCreation_aroundBody8((WebClientExtractAppService)ajc$state[0], (IAuthenticatedUser)ajc$state[1], (List)ajc$state[2], (String)ajc$state[3], (JoinPoint)ajc$state[4]);
  }
}
