/*
 * Calls fetchStructureInfo_aroundBody2 with the DAO, a Set and the join point unpacked from this
 * AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TableAssetDaoJpa$AjcClosure3 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure3(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // run's args are ignored here.
    return
        TableAssetDaoJpa.fetchStructureInfo_aroundBody2((TableAssetDaoJpa)state[0],
            (Set)state[1],
            (JoinPoint)state[2]);
  }
}
