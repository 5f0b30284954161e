/*
 * Lets around advice proceed into getErrorCodeForUser_aroundBody6 with four captured state values,
 * returning its result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure7 extends AroundClosure {

  public DataAlertService$AjcClosure7(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slot 1 is cast to IUser, not IAuthenticatedUser, and slot 2 is unboxed to int.
    Object result = DataAlertService.getErrorCodeForUser_aroundBody6((DataAlertService)state[0], (IUser)state[1],Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return result;
  }
}
