/*
 * Resumes the deleteById body for around advice, reading the id and join point from closure state
 * and returning the body's outcome as an object.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure41 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure41(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument, not state slot 0.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      int id = Conversions.intValue(state[1]);
      JoinPoint joinPoint = (JoinPoint)state[2];
      // The body returns a primitive boolean, which is boxed because run must return Object.
      return Conversions.booleanObject(PublishedConnectionDaoJpa.deleteById_aroundBody40(dao, id, joinPoint));
   }
}
