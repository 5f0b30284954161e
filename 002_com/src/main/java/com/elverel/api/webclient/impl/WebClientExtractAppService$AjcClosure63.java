/*
 * The AspectJ around-advice runtime calls this closure to proceed into the body that deletes
 * extract tasks in a transaction. `run` unpacks the captured state array and ignores its own
 * argument.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure63 extends AroundClosure
{
  public WebClientExtractAppService$AjcClosure63(Object[] state)
  {
    super(state);
  }

  public Object run(Object[] ajc$args)
  {
    // The body returns nothing, so `run` returns null. Slot 1 is a second
    // `WebClientExtractAppService` passed to the body as its own argument, apart from slot 0. The
    // list slot must be an `ArrayList`, not any `List`.
    Object[] ajc$state = (Object[])this.state;WebClientExtractAppService.deleteExtractTaskInTransaction_aroundBody62((WebClientExtractAppService)ajc$state[0], (WebClientExtractAppService)ajc$state[1], (IAuthenticatedUser)ajc$state[2], (ArrayList)ajc$state[3], (Integer)ajc$state[4], (JoinPoint)ajc$state[5]);return null;
  }
}
