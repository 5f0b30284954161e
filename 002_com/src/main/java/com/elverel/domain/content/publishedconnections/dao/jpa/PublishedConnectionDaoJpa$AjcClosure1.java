/*
 * Resumes the fetchStructureInfo body for around advice: the constructor keeps its array as
 * closure state, and run reads the ids set and join point back out of it.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionDaoJpa$AjcClosure1 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument, so state slot 0 is never read here.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      Set ids = (Set)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      return PublishedConnectionDaoJpa.fetchStructureInfo_aroundBody0(dao, ids, joinPoint);
   }
}
