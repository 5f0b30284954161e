/*
 * Lets around advice proceed into the void verifyUserIsLicensed_aroundBody76 with three captured
 * state values.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertService$AjcClosure77 extends AroundClosure {

  public DataAlertService$AjcClosure77(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slot 1 is an IUser and slot 2 the JoinPoint; null is returned as nothing comes back from the
    // body.
    DataAlertService.verifyUserIsLicensed_aroundBody76((DataAlertService)state[0], (IUser)state[1], (JoinPoint)state[2]);
    return null;
  }
}
