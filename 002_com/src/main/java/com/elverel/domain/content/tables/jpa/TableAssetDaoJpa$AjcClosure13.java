/*
 * Replays getByDatabaseId_aroundBody12 from this AspectJ around closure's saved state, passing two
 * DAO references, two ints, a boolean and finally the join point.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure13 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure13(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // state must hold six entries in this order, and Conversions unboxes the stored Integer and
    // Boolean values.
    return
        TableAssetDaoJpa.getByDatabaseId_aroundBody12((TableAssetDaoJpa)state[0],
            (TableAssetDaoJpa)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                Conversions.booleanValue(state[4]),
            (JoinPoint)state[5]);
  }
}
