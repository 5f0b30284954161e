/*
 * Calls findByLuids_aroundBody52 with two DAO references, an int, a String list and the join point
 * from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure53 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure53(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // run's args are unused, and both DAO values come from state.
    return
        TableAssetDaoJpa.findByLuids_aroundBody52((TableAssetDaoJpa)state[0],
            (TableAssetDaoJpa)state[1], Conversions.intValue(state[2]), (List<String>)state[3],
            (JoinPoint)state[4]);
  }
}
