/*
 * Lets around advice proceed into updateDataAlertInternal_aroundBody58 with the captured service,
 * user, entity DataAlert, update parameters and JoinPoint.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure59 extends AroundClosure {

  public DataAlertService$AjcClosure59(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // The body's primitive boolean is boxed by Conversions.booleanObject, since run must hand back
    // an Object to the advice.
    Object result = Conversions.booleanObject(DataAlertService.updateDataAlertInternal_aroundBody58((DataAlertService)state[0], (IAuthenticatedUser)state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[2], (IDataAlertService.DataAlertUpdateParams)state[3], (JoinPoint)state[4]));
    return result;
  }
}
