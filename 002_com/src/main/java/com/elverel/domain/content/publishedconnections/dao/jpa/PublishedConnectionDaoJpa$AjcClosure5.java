/*
 * Resumes the findIdsByProjectIds body for around advice, unpacking the project id collection,
 * site id, user id, limit and join point from closure state in the order the body method takes
 * them.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure5 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument, not state slot 0.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      Collection projectIds = (Collection)state[1];
      // The three ints sit boxed in slots 2 to 4 and are unboxed here; their order must match the
      // body's site, user, limit parameters or values would be silently swapped.
      int siteId = Conversions.intValue(state[2]);
      int userId = Conversions.intValue(state[3]);
      int limit = Conversions.intValue(state[4]);
      JoinPoint joinPoint = (JoinPoint)state[5];
      return PublishedConnectionDaoJpa.findIdsByProjectIds_aroundBody4(dao, projectIds, siteId, userId, limit, joinPoint);
   }
}
