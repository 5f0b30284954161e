/*
 * Invokes findIdsByDatabaseIdsIncludeTombstoned_aroundBody28 with the DAO, an Integer collection
 * and the join point read from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TableAssetDaoJpa$AjcClosure29 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure29(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // run's args are not consulted.
    return
        TableAssetDaoJpa.findIdsByDatabaseIdsIncludeTombstoned_aroundBody28((TableAssetDaoJpa)state[0],
            (Collection<Integer>)state[1],
            (JoinPoint)state[2]);
  }
}
