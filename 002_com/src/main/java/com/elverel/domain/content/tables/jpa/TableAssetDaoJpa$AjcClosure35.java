/*
 * Proceeds into getTables_aroundBody34 with FilterParams, a List and PagingParams from this
 * AspectJ around closure's saved state, ending with the join point.
 */
package com.elverel.domain.content.tables.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TableAssetDaoJpa$AjcClosure35 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure35(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // The DAO comes from args[0]; state[1] to state[4] must hold these types in this order.
    return
        TableAssetDaoJpa.getTables_aroundBody34((TableAssetDaoJpa)args[0],
            (FilterParams)state[1],
            (List)state[2],
            (PagingParams)state[3],
            (JoinPoint)state[4]);
  }
}
