/*
 * Calls findIdsByLuids_aroundBody54 with an int, a String list and the join point from this
 * AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure55 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure55(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO target comes from run's args[0]; state[0] is not read.
    return
        TableAssetDaoJpa.findIdsByLuids_aroundBody54((TableAssetDaoJpa)args[0],
            Conversions.intValue(state[1]), (List<String>)state[2],
            (JoinPoint)state[3]);
  }
}
