/*
 * Wraps an around-advice continuation for the paged extract lookup. Its run method takes the
 * target from the run arguments, unboxes the two stored values to int with Conversions.intValue,
 * and calls getDatasourcesWithDataEngineExtractsPaged_aroundBody4.
 */
package com.elverel.domain.content.datasources.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceDaoJpa$AjcClosure5 extends AroundClosure {
  public DatasourceDaoJpa$AjcClosure5(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    return DatasourceDaoJpa.getDatasourcesWithDataEngineExtractsPaged_aroundBody4((DatasourceDaoJpa) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
  }
}
