/*
 * Lets around advice proceed into getDataAlertsForView_aroundBody38, returning its result
 * unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure39 extends AroundClosure {

  public DataAlertService$AjcClosure39(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // the target is taken from the proceed arguments
    Object result = DataAlertService.getDataAlertsForView_aroundBody38((DataAlertService)args[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return result;
  }
}
