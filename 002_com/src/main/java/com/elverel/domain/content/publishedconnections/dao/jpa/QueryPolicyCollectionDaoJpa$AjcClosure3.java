/*
 * Proceeds into QueryPolicyCollectionDaoJpa.deleteById_aroundBody2. It takes the DAO, the unboxed
 * int and the join point from state indexes 0 to 2, and boxes the boolean result.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class QueryPolicyCollectionDaoJpa$AjcClosure3 extends AroundClosure {
   public QueryPolicyCollectionDaoJpa$AjcClosure3(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      return Conversions.booleanObject(QueryPolicyCollectionDaoJpa.deleteById_aroundBody2((QueryPolicyCollectionDaoJpa)closureState[0], Conversions.intValue(closureState[1]), (JoinPoint)closureState[2]));
   }
}
