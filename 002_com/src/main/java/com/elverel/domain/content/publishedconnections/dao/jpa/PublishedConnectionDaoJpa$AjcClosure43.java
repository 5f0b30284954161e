/*
 * Resumes the deleteById body for around advice, taking the DAO, id and join point from the state
 * array stored by the constructor.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure43 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure43(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver comes from state slot 0, so the run arguments go unused.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      int id = Conversions.intValue(state[1]);
      JoinPoint joinPoint = (JoinPoint)state[2];
      // The body's primitive boolean is boxed because run returns Object.
      return Conversions.booleanObject(PublishedConnectionDaoJpa.deleteById_aroundBody42(dao, id, joinPoint));
   }
}
