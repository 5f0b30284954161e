/*
 * Proceeds into getTables_aroundBody36 with the DAO, FilterParams, a List, PagingParams and the
 * join point, all from this AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TableAssetDaoJpa$AjcClosure37 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure37(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // run's args are unused, and a state array laid out differently fails with ClassCastException
    // at these casts.
    return
        TableAssetDaoJpa.getTables_aroundBody36((TableAssetDaoJpa)state[0],
            (FilterParams)state[1],
            (List)state[2],
            (PagingParams)state[3],
            (JoinPoint)state[4]);
  }
}
