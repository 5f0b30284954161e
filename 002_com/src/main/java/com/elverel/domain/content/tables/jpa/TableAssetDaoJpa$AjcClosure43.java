/*
 * Calls findByLuid_aroundBody42 with the DAO, an int, a String and the join point from this
 * AspectJ around closure's saved state.
 */
package com.elverel.domain.content.tables.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TableAssetDaoJpa$AjcClosure43 extends AroundClosure {

  public TableAssetDaoJpa$AjcClosure43(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;

    // run's args are ignored, and Conversions unboxes the stored Integer.
    return
        TableAssetDaoJpa.findByLuid_aroundBody42((TableAssetDaoJpa)state[0],
            Conversions.intValue(state[1]), (String)state[2],
            (JoinPoint)state[3]);
  }
}
