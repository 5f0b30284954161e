/*
 * Resumes the findIdsByLuids body for around advice, pulling the site id, luid list and join point
 * from closure state in the order the body method takes them.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure13 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure13(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument, not state slot 0.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      // The site id is held boxed in the Object array and unboxed back to int here.
      int siteId = Conversions.intValue(state[1]);
      List luids = (List)state[2];
      JoinPoint joinPoint = (JoinPoint)state[3];
      return PublishedConnectionDaoJpa.findIdsByLuids_aroundBody12(dao, siteId, luids, joinPoint);
   }
}
