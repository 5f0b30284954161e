/*
 * Resumes an intercepted persistence-context flush for AspectJ around advice, unpacking the
 * captured action, DAO and join point and running the body method.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.basedao.IPersistenceContextDao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure261 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure261(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IPersistenceContextDao persistenceContextDao = (IPersistenceContextDao)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      PublishWorkbookAction.flush_aroundBody260(action, persistenceContextDao, joinPoint);
      // The flush body returns nothing, so run returns null to satisfy the Object result of
      // AroundClosure.
      return null;
   }
}
