/*
 * Resumes the site-scoped findByIds body for around advice, taking the DAO, site id, id collection
 * and join point from the state array the constructor stores.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure27 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure27(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Every value, the receiver included, comes from state, so the run arguments are ignored.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      // The site id is held boxed and unboxed back to int.
      int siteId = Conversions.intValue(state[1]);
      Collection ids = (Collection)state[2];
      JoinPoint joinPoint = (JoinPoint)state[3];
      return PublishedConnectionDaoJpa.findByIds_aroundBody26(dao, siteId, ids, joinPoint);
   }
}
