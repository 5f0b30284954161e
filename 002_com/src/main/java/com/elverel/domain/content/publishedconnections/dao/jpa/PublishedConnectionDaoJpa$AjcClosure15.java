/*
 * Resumes the findIdsByLuids body for around advice, taking the DAO, site id, luid list and join
 * point from the state array stored by the constructor.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure15 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure15(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is read from state slot 0, so the run arguments are ignored.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      // The site id is held boxed in the Object array and unboxed back to int.
      int siteId = Conversions.intValue(state[1]);
      List luids = (List)state[2];
      JoinPoint joinPoint = (JoinPoint)state[3];
      return PublishedConnectionDaoJpa.findIdsByLuids_aroundBody14(dao, siteId, luids, joinPoint);
   }
}
