/*
 * Lets around advice proceed into the void addUsersToDataAlert_aroundBody52 with six captured
 * state values.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure53 extends AroundClosure {

  public DataAlertService$AjcClosure53(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slots 0 and 1 both hold a DataAlertService; null is returned afterwards because the body
    // yields no value.
    DataAlertService.addUsersToDataAlert_aroundBody52((DataAlertService)state[0], (DataAlertService)state[1], (IAuthenticatedUser)state[2],Conversions.intValue(state[3]), (Set)state[4], (JoinPoint)state[5]);
    return null;
  }
}
