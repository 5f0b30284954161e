/*
 * Calls findByLuid_aroundBody40 with an int, a String and the join point from this AspectJ around
 * closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure41 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure41(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO comes from run's args[0]; state[0] is not read.
    return
        TableAssetDaoJpa.findByLuid_aroundBody40((TableAssetDaoJpa)args[0],
            Conversions.intValue(state[1]), (String)state[2],
            (JoinPoint)state[3]);
  }
}
