/*
 * Calls findByLuid_aroundBody38 with two DAO references, an int, a String, a boolean and the join
 * point from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure39 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure39(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // Both DAO arguments come from state[0] and state[1]; run's args are unused.
    return
        TableAssetDaoJpa.findByLuid_aroundBody38((TableAssetDaoJpa)state[0],
            (TableAssetDaoJpa)state[1], Conversions.intValue(state[2]), (String)state[3],
                Conversions.booleanValue(state[4]),
            (JoinPoint)state[5]);
  }
}
