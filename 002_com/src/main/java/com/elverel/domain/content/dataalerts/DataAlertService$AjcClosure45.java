/*
 * Lets around advice proceed into isUserRecipient_aroundBody44 with four captured state values,
 * boxing its boolean answer.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure45 extends AroundClosure {

  public DataAlertService$AjcClosure45(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slot 2 is a boxed int unboxed for the body, e.g. Integer 5 becomes 5.
    Object result = Conversions.booleanObject(DataAlertService.isUserRecipient_aroundBody44((DataAlertService)state[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]), (JoinPoint)state[3]));
    return result;
  }
}
