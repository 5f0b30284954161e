/*
 * Lets around advice proceed into canViewDataAlert_aroundBody42 with the captured service, user,
 * IDataAlert and JoinPoint.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure43 extends AroundClosure {

  public DataAlertService$AjcClosure43(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // The body yields a primitive boolean; Conversions.booleanObject boxes it since run must
    // return Object.
    Object result = Conversions.booleanObject(DataAlertService.canViewDataAlert_aroundBody42((DataAlertService)state[0], (IAuthenticatedUser)state[1], (IDataAlert)state[2], (JoinPoint)state[3]));
    return result;
  }
}
