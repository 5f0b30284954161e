/*
 * Calls getDatabaseIdToTableCountMap_aroundBody30 with an Integer collection and the join point
 * from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TableAssetDaoJpa$AjcClosure31 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure31(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO comes from run's args[0]; state[0] is not read.
    return
        TableAssetDaoJpa.getDatabaseIdToTableCountMap_aroundBody30((TableAssetDaoJpa)args[0],
            (Collection<Integer>)state[1],
            (JoinPoint)state[2]);
  }
}
