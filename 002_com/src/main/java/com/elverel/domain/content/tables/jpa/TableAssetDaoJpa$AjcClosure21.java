/*
 * Proceeds into findByDatabaseIds_aroundBody20, reading the DAO, an int, an Integer collection and
 * the join point from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure21 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure21(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // run's args are unused here, so only the packed state decides the call.
    return
        TableAssetDaoJpa.findByDatabaseIds_aroundBody20((TableAssetDaoJpa)state[0],
            Conversions.intValue(state[1]),
            (Collection<Integer>)state[2],
            (JoinPoint)state[3]);
  }
}
