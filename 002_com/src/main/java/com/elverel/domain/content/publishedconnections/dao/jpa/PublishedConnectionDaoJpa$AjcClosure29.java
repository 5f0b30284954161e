/*
 * Resumes the findByIdsForAdmin body for around advice: the id collection and join point are read
 * from closure state and passed to the static body method.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionDaoJpa$AjcClosure29 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure29(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument; state slot 0 is not read.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      Collection ids = (Collection)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      return PublishedConnectionDaoJpa.findByIdsForAdmin_aroundBody28(dao, ids, joinPoint);
   }
}
