/*
 * Calls findIdsByDatabaseIds_aroundBody24 with the DAO, an Integer collection and the join point,
 * all from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TableAssetDaoJpa$AjcClosure25 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure25(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // run's args are ignored, so the call is fixed by state.
    return
        TableAssetDaoJpa.findIdsByDatabaseIds_aroundBody24((TableAssetDaoJpa)state[0],
            (Collection<Integer>)state[1],
            (JoinPoint)state[2]);
  }
}
