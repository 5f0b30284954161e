/*
 * Lets around advice proceed into the void resumeDataAlert_aroundBody68 with four captured state
 * values.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure69 extends AroundClosure {

  public DataAlertService$AjcClosure69(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Unlike DataAlertService$AjcClosure67, the target comes from state[0], not the proceed args,
    // and null is returned after the void call.
    DataAlertService.resumeDataAlert_aroundBody68((DataAlertService)state[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
