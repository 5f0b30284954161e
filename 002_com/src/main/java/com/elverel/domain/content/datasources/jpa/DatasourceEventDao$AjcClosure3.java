/*
 * Continues an intercepted deleteDatasourceEvents call. Its run method calls
 * deleteDatasourceEvents_aroundBody2 with the stored target, Date and join point, then boxes the
 * int result with Conversions.intObject so it can return Object.
 */
package com.elverel.domain.content.datasources.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceEventDao$AjcClosure3 extends AroundClosure {
  public DatasourceEventDao$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    return Conversions.intObject(DatasourceEventDao.deleteDatasourceEvents_aroundBody2((DatasourceEventDao) state[0], (Date) state[1], (JoinPoint) state[2]));
  }
}
