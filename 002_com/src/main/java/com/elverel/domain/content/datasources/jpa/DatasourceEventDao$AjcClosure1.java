/*
 * Continues an intercepted deleteDatasourceEvents call. Its run method calls
 * deleteDatasourceEvents_aroundBody0 with the target from the run arguments and the stored Date
 * and join point, then boxes the int row count, because run must return Object.
 */
package com.elverel.domain.content.datasources.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceEventDao$AjcClosure1 extends AroundClosure {
  public DatasourceEventDao$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    return Conversions.intObject(DatasourceEventDao.deleteDatasourceEvents_aroundBody0((DatasourceEventDao) args[0], (Date) state[1], (JoinPoint) state[2]));
  }
}
