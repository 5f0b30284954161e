/*
 * Lets around advice proceed into the void setDataAlertOwner_aroundBody74 with five captured state
 * values.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure75 extends AroundClosure {

  public DataAlertService$AjcClosure75(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Unlike DataAlertService$AjcClosure73, the target is state[0]; slots 2 and 3 are both unboxed
    // ints, so swapping them would swap the body's arguments.
    DataAlertService.setDataAlertOwner_aroundBody74((DataAlertService)state[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
