/*
 * Calls tombstoneDatabaseTables_aroundBody58 with an int, an Integer collection, two booleans and
 * the join point from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure59 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure59(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO comes from run's args[0]; state[0] is not read.
    TableAssetDaoJpa.tombstoneDatabaseTables_aroundBody58((TableAssetDaoJpa)args[0],
        Conversions.intValue(state[1]), (Collection<Integer>)state[2], Conversions.booleanValue(state[3]),
            Conversions.booleanValue(state[4]),
        (JoinPoint)state[5]);

      // run always returns null for this call.
      return null;
  }
}
