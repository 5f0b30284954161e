/*
 * Lets around advice proceed into the void checkUserPermissionsForView_aroundBody32 with four
 * captured state values.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure33 extends AroundClosure {

  public DataAlertService$AjcClosure33(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    DataAlertService.checkUserPermissionsForView_aroundBody32((DataAlertService)state[0], (Integer)state[1],Conversions.intValue(state[2]), (JoinPoint)state[3]);
    // The body returns nothing, yet run must return an Object, so null is returned.
    return null;
  }
}
