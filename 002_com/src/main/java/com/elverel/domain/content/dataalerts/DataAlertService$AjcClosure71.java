/*
 * Lets around advice proceed into the void clearStateAndRunDataAlert_aroundBody70 with four
 * captured state values.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure71 extends AroundClosure {

  public DataAlertService$AjcClosure71(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slot 1 must hold the entity DataAlert and slot 2 a boxed int; null is returned as the body
    // is void.
    DataAlertService.clearStateAndRunDataAlert_aroundBody70((DataAlertService)state[0], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[1],Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
