/*
 * Lets around advice proceed into the void updateDataAlertInternalTransaction_aroundBody60,
 * returning null afterwards.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure61 extends AroundClosure {

  public DataAlertService$AjcClosure61(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // the target is taken from the proceed arguments
    DataAlertService.updateDataAlertInternalTransaction_aroundBody60((DataAlertService)args[0], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[1],Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
