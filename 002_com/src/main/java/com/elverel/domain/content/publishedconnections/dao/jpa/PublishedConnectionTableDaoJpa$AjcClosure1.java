/*
 * Runs the findIdsByProjectIds query body when the transactional advice proceeds. The DAO comes
 * from the advice's first argument, and projectIds, the three ints and the join point come from
 * the stored state array, with the ints unboxed.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionTableDaoJpa$AjcClosure1 extends AroundClosure {
   public PublishedConnectionTableDaoJpa$AjcClosure1(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      return PublishedConnectionTableDaoJpa.findIdsByProjectIds_aroundBody0((PublishedConnectionTableDaoJpa)args[0], (Collection)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (JoinPoint)closureState[5]);
   }
}
