/*
 * Resumes the listAll body for around advice: the site id and join point are read from closure
 * state and handed to the static body method.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure21 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure21(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument, while state slot 0 is skipped.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      // The site id is stored boxed in the Object array and unboxed to int.
      int siteId = Conversions.intValue(state[1]);
      JoinPoint joinPoint = (JoinPoint)state[2];
      return PublishedConnectionDaoJpa.listAll_aroundBody20(dao, siteId, joinPoint);
   }
}
