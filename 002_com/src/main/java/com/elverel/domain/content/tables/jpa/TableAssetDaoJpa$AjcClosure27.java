/*
 * Invokes findIdsByDatabaseIdsIncludeTombstoned_aroundBody26 with an Integer collection and the
 * join point from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TableAssetDaoJpa$AjcClosure27 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure27(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO target comes from run's args[0] rather than state[0].
    return
        TableAssetDaoJpa.findIdsByDatabaseIdsIncludeTombstoned_aroundBody26((TableAssetDaoJpa)args[0],
            (Collection<Integer>)state[1],
            (JoinPoint)state[2]);
  }
}
