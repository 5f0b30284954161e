/*
 * Lets around advice proceed into the void updateDataAlertInternalTransaction_aroundBody62 with
 * four captured state values.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure63 extends AroundClosure {

  public DataAlertService$AjcClosure63(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // The target comes from state[0], so the args given to run are ignored entirely.
    DataAlertService.updateDataAlertInternalTransaction_aroundBody62((DataAlertService)state[0], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[1],Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
