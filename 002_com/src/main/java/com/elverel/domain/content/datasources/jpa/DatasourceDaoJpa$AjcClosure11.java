/*
 * Holds the state of an intercepted findByIdTransactional call. Its run method unboxes the stored
 * id with Conversions.intValue and passes it, with the stored target and join point, to
 * findByIdTransactional_aroundBody10.
 */
package com.elverel.domain.content.datasources.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceDaoJpa$AjcClosure11 extends AroundClosure {
  public DatasourceDaoJpa$AjcClosure11(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    return DatasourceDaoJpa.findByIdTransactional_aroundBody10((DatasourceDaoJpa) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
  }
}
