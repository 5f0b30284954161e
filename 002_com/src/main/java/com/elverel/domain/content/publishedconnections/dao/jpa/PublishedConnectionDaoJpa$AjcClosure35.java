/*
 * Resumes the findActivatedByProjectIdSiteIdAndName body for around advice, taking the DAO,
 * project id, site id, name and join point from the state array stored by the constructor.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure35 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure35(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver comes from state slot 0, so the run arguments go unused.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      // Both ids are unboxed from the Object array; slot 1 is the project and slot 2 the site,
      // matching the body method's parameter order.
      int projectId = Conversions.intValue(state[1]);
      int siteId = Conversions.intValue(state[2]);
      String name = (String)state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      return PublishedConnectionDaoJpa.findActivatedByProjectIdSiteIdAndName_aroundBody34(dao, projectId, siteId, name, joinPoint);
   }
}
