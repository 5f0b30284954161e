/*
 * Proceeds into findByDatabaseIds_aroundBody18 with an int and an Integer collection from this
 * AspectJ around closure's saved state, plus the join point.
 */
package com.elverel.domain.content.tables.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure19 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure19(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO comes from run's args[0]; state[0] is not read.
    return
        TableAssetDaoJpa.findByDatabaseIds_aroundBody18((TableAssetDaoJpa)args[0],
            Conversions.intValue(state[1]),
            (Collection<Integer>)state[2],
            (JoinPoint)state[3]);
  }
}
