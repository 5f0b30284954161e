/*
 * Lets around advice proceed into getDataAlertIdsForTimeCheck_aroundBody34 with six captured state
 * values, returning its result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure35 extends AroundClosure {

  public DataAlertService$AjcClosure35(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slots 2 to 4 hold boxed ints, unboxed in order to match the body's three int parameters.
    Object result = DataAlertService.getDataAlertIdsForTimeCheck_aroundBody34((DataAlertService)state[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]), (JoinPoint)state[5]);
    return result;
  }
}
