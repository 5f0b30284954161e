/*
 * Lets around advice proceed into the void setDataAlertOwner_aroundBody72, returning null
 * afterwards.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure73 extends AroundClosure {

  public DataAlertService$AjcClosure73(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // the target is taken from the proceed arguments
    DataAlertService.setDataAlertOwner_aroundBody72((DataAlertService)args[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
