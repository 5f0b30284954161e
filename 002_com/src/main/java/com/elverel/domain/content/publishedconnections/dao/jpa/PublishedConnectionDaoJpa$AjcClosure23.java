/*
 * Resumes the listAll body for around advice, reading the DAO, site id and join point from the
 * constructor's state array.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure23 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure23(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver comes from state slot 0; the run arguments go unused.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      // The site id is stored boxed in the Object array and unboxed to int.
      int siteId = Conversions.intValue(state[1]);
      JoinPoint joinPoint = (JoinPoint)state[2];
      return PublishedConnectionDaoJpa.listAll_aroundBody22(dao, siteId, joinPoint);
   }
}
