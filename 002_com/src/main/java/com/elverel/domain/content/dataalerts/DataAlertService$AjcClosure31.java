/*
 * Lets around advice proceed into hasPermissionsToView_aroundBody30 with the five captured state
 * values.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure31 extends AroundClosure {

  public DataAlertService$AjcClosure31(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slots 2 and 3 stay boxed Integers, so a null there passes through to the body; the boolean
    // result is boxed because run returns Object.
    Object result = Conversions.booleanObject(DataAlertService.hasPermissionsToView_aroundBody30((DataAlertService)state[0], (IAuthenticatedUser)state[1], (Integer)state[2], (Integer)state[3], (JoinPoint)state[4]));
    return result;
  }
}
