/*
 * Resumes the findByLuids body for around advice, unpacking the site id, luid list and join point
 * from closure state and calling the static body method with them.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure17 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure17(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument; state slot 0 is not consulted.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      // The site id is held boxed and unboxed back to int.
      int siteId = Conversions.intValue(state[1]);
      List luids = (List)state[2];
      JoinPoint joinPoint = (JoinPoint)state[3];
      return PublishedConnectionDaoJpa.findByLuids_aroundBody16(dao, siteId, luids, joinPoint);
   }
}
