/*
 * Calls findByLuids_aroundBody50 with the DAO, an int, a String list and the join point from this
 * AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure51 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure51(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // run's args are not consulted.
    return
        TableAssetDaoJpa.findByLuids_aroundBody50((TableAssetDaoJpa)state[0],
            Conversions.intValue(state[1]), (List<String>)state[2],
            (JoinPoint)state[3]);
  }
}
