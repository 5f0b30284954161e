/*
 * Calls tombstoneDatabaseTables_aroundBody60 with the DAO, an int, an Integer collection, two
 * booleans and the join point from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure61 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure61(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    TableAssetDaoJpa.tombstoneDatabaseTables_aroundBody60((TableAssetDaoJpa)state[0],
        Conversions.intValue(state[1]), (Collection<Integer>)state[2], Conversions.booleanValue(state[3]),
        Conversions.booleanValue(state[4]),
        (JoinPoint)state[5]);

    // No result is passed back, and run always yields null to the advice chain.
    return null;
  }
}
