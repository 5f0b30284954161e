/*
 * Wraps an around-advice continuation for the paged extract lookup. Its run method reads the
 * target, two boxed ints and the join point from the stored state, unboxes both ints and calls
 * getDatasourcesWithDataEngineExtractsPaged_aroundBody6.
 */
package com.elverel.domain.content.datasources.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceDaoJpa$AjcClosure7 extends AroundClosure {
  public DatasourceDaoJpa$AjcClosure7(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    return DatasourceDaoJpa.getDatasourcesWithDataEngineExtractsPaged_aroundBody6((DatasourceDaoJpa) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
  }
}
