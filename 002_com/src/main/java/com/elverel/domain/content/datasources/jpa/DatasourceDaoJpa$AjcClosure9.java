/*
 * Wraps an around-advice continuation. Its run method takes the target from the run arguments,
 * unboxes the stored id from this.state, and calls findByIdTransactional_aroundBody8 with it and
 * the stored join point.
 */
package com.elverel.domain.content.datasources.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceDaoJpa$AjcClosure9 extends AroundClosure {
  public DatasourceDaoJpa$AjcClosure9(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    return DatasourceDaoJpa.findByIdTransactional_aroundBody8((DatasourceDaoJpa) args[0], Conversions.intValue(this.state[1]), (JoinPoint) this.state[2]);
  }
}
