/*
 * Lets the transaction logger advice proceed into the transactional wrapper. The run method takes
 * every value, including the DAO at index 0, from the stored state array, unboxes the three ints
 * and calls findIdsByProjectIds_aroundBody2.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionTableDaoJpa$AjcClosure3 extends AroundClosure {
   public PublishedConnectionTableDaoJpa$AjcClosure3(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      return PublishedConnectionTableDaoJpa.findIdsByProjectIds_aroundBody2((PublishedConnectionTableDaoJpa)closureState[0], (Collection)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (JoinPoint)closureState[5]);
   }
}
