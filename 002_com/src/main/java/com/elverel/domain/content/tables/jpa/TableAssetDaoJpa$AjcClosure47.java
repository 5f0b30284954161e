/*
 * Calls findByLuid_aroundBody46 with the DAO, an int, a String, a boolean and the join point from
 * this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure47 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure47(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // run's args are unused; Conversions unboxes the int and the boolean.
    return
        TableAssetDaoJpa.findByLuid_aroundBody46((TableAssetDaoJpa)state[0],
            Conversions.intValue(state[1]), (String)state[2], Conversions.booleanValue(state[3]),
            (JoinPoint)state[4]);
  }
}
