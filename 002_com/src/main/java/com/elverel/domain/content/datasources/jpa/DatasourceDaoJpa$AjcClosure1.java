/*
 * Wraps an around-advice continuation. Its run method calls
 * DatasourceDaoJpa.findNonMatchingRowsOfAssetKeyID_aroundBody0, taking the target from the run
 * arguments and the two Integer values and the join point from the stored state.
 */
package com.elverel.domain.content.datasources.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceDaoJpa$AjcClosure1 extends AroundClosure {
  public DatasourceDaoJpa$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    return DatasourceDaoJpa.findNonMatchingRowsOfAssetKeyID_aroundBody0((DatasourceDaoJpa) args[0], (Integer) state[1], (Integer) state[2], (JoinPoint) state[3]);
  }
}
