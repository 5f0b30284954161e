/*
 * Resumes the findByLuid body for around advice, reading the site id, luid and join point from
 * closure state and passing them to the static body method.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure9 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument; state slot 0 is not read.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      // The site id is held boxed in the Object array and unboxed back to int.
      int siteId = Conversions.intValue(state[1]);
      String luid = (String)state[2];
      JoinPoint joinPoint = (JoinPoint)state[3];
      return PublishedConnectionDaoJpa.findByLuid_aroundBody8(dao, siteId, luid, joinPoint);
   }
}
