/*
 * Calls findByProperties_aroundBody4 with a boolean, an int, two Strings, another int and the join
 * point from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure5 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure5(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO target is read from run's args[0], and state[1] to state[6] supply the rest in
    // order.
    return
        TableAssetDaoJpa.findByProperties_aroundBody4((TableAssetDaoJpa)args[0],
            Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), (String)state[3],
                (String)state[4], Conversions.intValue(state[5]),
            (JoinPoint)state[6]);
  }
}
