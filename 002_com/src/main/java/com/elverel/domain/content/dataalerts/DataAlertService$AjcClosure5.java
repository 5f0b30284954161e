/*
 * Lets around advice proceed into checkPermissionsAndGetView_aroundBody4 with five captured state
 * values, returning its result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure5 extends AroundClosure {

  public DataAlertService$AjcClosure5(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slot 2 is unboxed with intValue and slot 3 with booleanValue, matching the body's primitive
    // int and boolean parameters.
    Object result = DataAlertService.checkPermissionsAndGetView_aroundBody4((DataAlertService)state[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]),Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
    return result;
  }
}
