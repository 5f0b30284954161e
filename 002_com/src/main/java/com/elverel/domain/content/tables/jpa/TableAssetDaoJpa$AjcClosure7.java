/*
 * Calls findByProperties_aroundBody6 with the DAO, a boolean, an int, two Strings, another int and
 * the join point from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure7 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure7(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // run's args are unused, and state must hold seven entries in this order.
    return
        TableAssetDaoJpa.findByProperties_aroundBody6((TableAssetDaoJpa)state[0],
            Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), (String)state[3],
                (String)state[4], Conversions.intValue(state[5]),
            (JoinPoint)state[6]);
  }
}
