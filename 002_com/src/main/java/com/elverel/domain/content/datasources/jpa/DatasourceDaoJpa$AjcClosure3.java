/*
 * Wraps an around-advice continuation. Its run method passes the stored target, both stored
 * Integer values and the join point to
 * DatasourceDaoJpa.findNonMatchingRowsOfAssetKeyID_aroundBody2, all read from the closure state.
 */
package com.elverel.domain.content.datasources.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceDaoJpa$AjcClosure3 extends AroundClosure {
  public DatasourceDaoJpa$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    return DatasourceDaoJpa.findNonMatchingRowsOfAssetKeyID_aroundBody2((DatasourceDaoJpa) state[0], (Integer) state[1], (Integer) state[2], (JoinPoint) state[3]);
  }
}
