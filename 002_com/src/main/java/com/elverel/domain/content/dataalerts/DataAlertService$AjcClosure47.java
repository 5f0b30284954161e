/*
 * Lets around advice proceed into updateDataAlert_aroundBody46 with the captured service, user,
 * update parameters and JoinPoint.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure47 extends AroundClosure {

  public DataAlertService$AjcClosure47(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // The update params type is nested in IDataAlertService; the boolean result is boxed because
    // run returns Object.
    Object result = Conversions.booleanObject(DataAlertService.updateDataAlert_aroundBody46((DataAlertService)state[0], (IAuthenticatedUser)state[1], (IDataAlertService.DataAlertUpdateParams)state[2], (JoinPoint)state[3]));
    return result;
  }
}
