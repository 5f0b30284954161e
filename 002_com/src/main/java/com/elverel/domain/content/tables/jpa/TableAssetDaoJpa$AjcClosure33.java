/*
 * Calls getDatabaseIdToTableCountMap_aroundBody32 with the DAO, an Integer collection and the join
 * point from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TableAssetDaoJpa$AjcClosure33 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure33(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // Only state drives the call; run's args are unused.
    return
        TableAssetDaoJpa.getDatabaseIdToTableCountMap_aroundBody32((TableAssetDaoJpa)state[0],
            (Collection<Integer>)state[1],
            (JoinPoint)state[2]);
  }
}
