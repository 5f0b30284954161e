/*
 * Resumes the findIdsByProjectIds body for around advice, taking the DAO, project id collection,
 * site id, user id, limit and join point from the state array stored by the constructor.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure7 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver comes from state slot 0, so the run arguments go unused.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      Collection projectIds = (Collection)state[1];
      // Slots 2 to 4 hold boxed site id, user id and limit, unboxed in the order the body method
      // expects them.
      int siteId = Conversions.intValue(state[2]);
      int userId = Conversions.intValue(state[3]);
      int limit = Conversions.intValue(state[4]);
      JoinPoint joinPoint = (JoinPoint)state[5];
      return PublishedConnectionDaoJpa.findIdsByProjectIds_aroundBody6(dao, projectIds, siteId, userId, limit, joinPoint);
   }
}
