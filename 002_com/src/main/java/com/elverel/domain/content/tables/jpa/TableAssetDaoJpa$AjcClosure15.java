/*
 * Calls getByDatabaseId_aroundBody14 with a DAO, two ints unboxed from saved state and the join
 * point, as this AspectJ around closure's run.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure15 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure15(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The target comes from args[0]; state[0] is left unread.
    return
        TableAssetDaoJpa.getByDatabaseId_aroundBody14((TableAssetDaoJpa)args[0],
            Conversions.intValue(state[1]), Conversions.intValue(state[2]),
            (JoinPoint)state[3]);
  }
}
