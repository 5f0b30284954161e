/*
 * Calls fetchStructureInfo_aroundBody0 with a Set and the join point taken from the state array
 * given to this AspectJ around closure's constructor.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TableAssetDaoJpa$AjcClosure1 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO comes from run's args[0]; state[0] is not read.
    return
        TableAssetDaoJpa.fetchStructureInfo_aroundBody0((TableAssetDaoJpa)args[0],
            (Set)state[1],
            (JoinPoint)state[2]);
  }
}
