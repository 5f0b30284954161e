/*
 * Lets around advice proceed into the void updateDataAlertInternalTransaction_aroundBody56 with
 * five captured state values.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure57 extends AroundClosure {

  public DataAlertService$AjcClosure57(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slot 2 holds the entity DataAlert and slot 3 a boxed int; null is returned as the body is
    // void.
    DataAlertService.updateDataAlertInternalTransaction_aroundBody56((DataAlertService)state[0], (DataAlertService)state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[2],Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
