/*
 * Resumes the findActivatedByProjectIdSiteIdAndName body for around advice, unpacking the project
 * id, site id, name and join point from closure state and passing them on in that order.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionDaoJpa$AjcClosure33 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure33(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument, not state slot 0.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      // Both ids are held boxed in the Object array and unboxed back to int; swapping slots 1 and
      // 2 would silently swap project and site.
      int projectId = Conversions.intValue(state[1]);
      int siteId = Conversions.intValue(state[2]);
      String name = (String)state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      return PublishedConnectionDaoJpa.findActivatedByProjectIdSiteIdAndName_aroundBody32(dao, projectId, siteId, name, joinPoint);
   }
}
