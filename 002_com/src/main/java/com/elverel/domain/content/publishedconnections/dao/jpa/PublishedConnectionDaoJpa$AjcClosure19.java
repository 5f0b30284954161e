/*
 * Resumes the findByLuids body for around advice, taking the DAO, site id, luid list and join
 * point from the state array kept by the constructor.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure19 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure19(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver comes from state slot 0, so the run arguments are not used.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      // The site id is held boxed and unboxed back to int.
      int siteId = Conversions.intValue(state[1]);
      List luids = (List)state[2];
      JoinPoint joinPoint = (JoinPoint)state[3];
      return PublishedConnectionDaoJpa.findByLuids_aroundBody18(dao, siteId, luids, joinPoint);
   }
}
