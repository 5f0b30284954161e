/*
 * Resumes the findByLuid body for around advice, reading the DAO, site id, luid and join point
 * from the stored state array and passing them on in that order.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure11 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure11(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Everything, receiver included, comes from state, so the run arguments go unused.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      int siteId = Conversions.intValue(state[1]);
      String luid = (String)state[2];
      JoinPoint joinPoint = (JoinPoint)state[3];
      return PublishedConnectionDaoJpa.findByLuid_aroundBody10(dao, siteId, luid, joinPoint);
   }
}
