/*
 * Resumes the unscoped findByIds body for around advice: the id collection and join point come
 * from closure state, and the static body method receives them.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionDaoJpa$AjcClosure45 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure45(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument; state slot 0 is skipped.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      Collection ids = (Collection)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      return PublishedConnectionDaoJpa.findByIds_aroundBody44(dao, ids, joinPoint);
   }
}
