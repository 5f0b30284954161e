/*
 * Calls findByLuid_aroundBody44 with an int, a String, a boolean and the join point from this
 * AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure45 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure45(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO target is taken from run's args[0], not state[0].
    return
        TableAssetDaoJpa.findByLuid_aroundBody44((TableAssetDaoJpa)args[0],
            Conversions.intValue(state[1]), (String)state[2], Conversions.booleanValue(state[3]),
            (JoinPoint)state[4]);
  }
}
