/*
 * Calls getByDatabaseId_aroundBody16 with the DAO, two unboxed ints and the join point, all taken
 * from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure17 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure17(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // Indices 0 to 3 must match how state was packed.
    return
        TableAssetDaoJpa.getByDatabaseId_aroundBody16((TableAssetDaoJpa)state[0],
            Conversions.intValue(state[1]), Conversions.intValue(state[2]),
            (JoinPoint)state[3]);
  }
}
