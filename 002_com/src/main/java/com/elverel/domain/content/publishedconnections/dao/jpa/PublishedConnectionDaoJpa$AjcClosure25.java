/*
 * Resumes the site-scoped findByIds body for around advice, reading the site id, id collection and
 * join point from closure state in the order the body method expects.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure25 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure25(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument, not state slot 0.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      // The site id is held boxed in the Object array and unboxed back to int.
      int siteId = Conversions.intValue(state[1]);
      Collection ids = (Collection)state[2];
      JoinPoint joinPoint = (JoinPoint)state[3];
      return PublishedConnectionDaoJpa.findByIds_aroundBody24(dao, siteId, ids, joinPoint);
   }
}
