/*
 * Resumes the fetchStructureInfo body for around advice, taking the DAO, ids set and join point
 * from the state array stored by the constructor.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionDaoJpa$AjcClosure3 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver comes from state slot 0, so the run arguments go unused.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      Set ids = (Set)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      return PublishedConnectionDaoJpa.fetchStructureInfo_aroundBody2(dao, ids, joinPoint);
   }
}
