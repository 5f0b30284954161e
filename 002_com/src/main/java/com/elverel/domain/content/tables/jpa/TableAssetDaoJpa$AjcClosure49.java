/*
 * Calls findByLuids_aroundBody48 with an int, a String list and the join point from this AspectJ
 * around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure49 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure49(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO comes from run's args[0]; state[0] goes unread.
    return
        TableAssetDaoJpa.findByLuids_aroundBody48((TableAssetDaoJpa)args[0],
            Conversions.intValue(state[1]), (List<String>)state[2],
            (JoinPoint)state[3]);
  }
}
