/*
 * Rebuilds the getByDatabaseId_aroundBody10 call from this AspectJ around closure's saved state:
 * the DAO, two ints, a boolean and the join point.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure11 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure11(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO target is read from state[0], and run's args are ignored.
    return
        TableAssetDaoJpa.getByDatabaseId_aroundBody10((TableAssetDaoJpa)state[0],
            Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.booleanValue(state[3]),
            (JoinPoint)state[4]);
  }
}
