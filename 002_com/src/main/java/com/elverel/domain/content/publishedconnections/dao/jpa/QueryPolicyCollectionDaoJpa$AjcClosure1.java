/*
 * Proceeds into QueryPolicyCollectionDaoJpa.deleteById_aroundBody0 for an around advice. The DAO
 * comes from the advice's first argument, the int and join point come from state indexes 1 and 2,
 * and the boolean result is boxed.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class QueryPolicyCollectionDaoJpa$AjcClosure1 extends AroundClosure {
   public QueryPolicyCollectionDaoJpa$AjcClosure1(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      return Conversions.booleanObject(QueryPolicyCollectionDaoJpa.deleteById_aroundBody0((QueryPolicyCollectionDaoJpa)args[0], Conversions.intValue(closureState[1]), (JoinPoint)closureState[2]));
   }
}
