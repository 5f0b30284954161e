/*
 * Lets around advice proceed into the void removeUsersFromDataAlert_aroundBody54 with six captured
 * state values.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure55 extends AroundClosure {

  public DataAlertService$AjcClosure55(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slot 3 is unboxed to int and the Set in slot 4 is passed as a raw Set; nothing is returned
    // but null.
    DataAlertService.removeUsersFromDataAlert_aroundBody54((DataAlertService)state[0], (DataAlertService)state[1], (IAuthenticatedUser)state[2],Conversions.intValue(state[3]), (Set)state[4], (JoinPoint)state[5]);
    return null;
  }
}
