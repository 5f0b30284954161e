/*
 * Calls getByDatabaseId_aroundBody8 with two ints, a boolean and the join point from this AspectJ
 * around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure9 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure9(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO target comes from run's args[0]; state[0] is not read.
    return
        TableAssetDaoJpa.getByDatabaseId_aroundBody8((TableAssetDaoJpa)args[0],
            Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.booleanValue(state[3]),
            (JoinPoint)state[4]);
  }
}
