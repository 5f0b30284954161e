/*
 * Lets around advice proceed into getDataAlertsForView_aroundBody40 with four captured state
 * values, returning its result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure41 extends AroundClosure {

  public DataAlertService$AjcClosure41(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Unlike DataAlertService$AjcClosure39, the target here is read from state[0], so the proceed
    // arguments have no effect.
    Object result = DataAlertService.getDataAlertsForView_aroundBody40((DataAlertService)state[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return result;
  }
}
