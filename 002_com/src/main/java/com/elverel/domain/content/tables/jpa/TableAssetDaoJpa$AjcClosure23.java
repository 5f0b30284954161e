/*
 * Calls findIdsByDatabaseIds_aroundBody22 with an Integer collection and the join point from this
 * AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TableAssetDaoJpa$AjcClosure23 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure23(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO is read from args[0]; state[0] is skipped.
    return
        TableAssetDaoJpa.findIdsByDatabaseIds_aroundBody22((TableAssetDaoJpa)args[0],
            (Collection<Integer>)state[1],
            (JoinPoint)state[2]);
  }
}
