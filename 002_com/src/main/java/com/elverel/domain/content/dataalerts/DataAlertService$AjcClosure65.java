/*
 * Lets around advice proceed into performDataAlertEditWithPermissionChecks_aroundBody64 with six
 * captured state values, returning its result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.function.Function;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure65 extends AroundClosure {

  public DataAlertService$AjcClosure65(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slot 2 is unboxed to int, slot 3 is a String and slot 4 a raw Function passed on as is.
    Object result = DataAlertService.performDataAlertEditWithPermissionChecks_aroundBody64((DataAlertService)state[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]), (String)state[3], (Function)state[4], (JoinPoint)state[5]);
    return result;
  }
}
