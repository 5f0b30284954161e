/*
 * Resumes an intercepted createDataConnectionsForOwner call on the data connection service for
 * AspectJ around advice, passing the service, the authenticated user and the creation params to
 * the body method.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.dataconnections.CreateDataConnectionsForOwnerParams;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure291 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure291(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IDataConnectionService dataConnectionService = (IDataConnectionService)state[1];
      IAuthenticatedUser user = (IAuthenticatedUser)state[2];
      // Slot 3 must hold the CreateDataConnectionsForOwnerParams, and the join point sits last, in
      // slot 4.
      CreateDataConnectionsForOwnerParams params = (CreateDataConnectionsForOwnerParams)state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      // Whatever the service call produces is returned unchanged as the closure result.
      return PublishWorkbookAction.createDataConnectionsForOwner_aroundBody290(action, dataConnectionService, user, params, joinPoint);
   }
}
