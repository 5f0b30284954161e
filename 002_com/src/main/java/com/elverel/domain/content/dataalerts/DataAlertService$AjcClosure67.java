/*
 * Lets around advice proceed into the void resumeDataAlert_aroundBody66, returning null afterwards
 * since run must return an Object.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure67 extends AroundClosure {

  public DataAlertService$AjcClosure67(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // the target is taken from the proceed arguments
    DataAlertService.resumeDataAlert_aroundBody66((DataAlertService)args[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
