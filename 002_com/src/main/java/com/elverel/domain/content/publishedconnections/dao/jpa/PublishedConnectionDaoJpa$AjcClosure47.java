/*
 * Resumes the unscoped findByIds body for around advice, reading the DAO, id collection and join
 * point from the constructor's state array.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionDaoJpa$AjcClosure47 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure47(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Every value, the receiver included, is read from state; the run arguments are ignored.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      Collection ids = (Collection)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      return PublishedConnectionDaoJpa.findByIds_aroundBody46(dao, ids, joinPoint);
   }
}
