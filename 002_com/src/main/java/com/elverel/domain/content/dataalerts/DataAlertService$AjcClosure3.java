/*
 * Lets around advice proceed into getErrorCodesForUsers_aroundBody2, replaying the five captured
 * state values and returning the body's result.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure3 extends AroundClosure {

  public DataAlertService$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slot 3 holds the int argument boxed; Conversions.intValue turns it back into a primitive,
    // e.g. Integer 12 becomes 12.
    Object result = DataAlertService.getErrorCodesForUsers_aroundBody2((DataAlertService)state[0], (IAuthenticatedUser)state[1], (Collection)state[2],Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return result;
  }
}
