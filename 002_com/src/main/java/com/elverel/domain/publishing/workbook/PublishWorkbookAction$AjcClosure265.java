/*
 * Resumes an intercepted deleteByOwner call on the data connection service for AspectJ around
 * advice, unpacking owner type and owner id from the captured state before running the body
 * method.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure265 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure265(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IDataConnectionService dataConnectionService = (IDataConnectionService)state[1];
      IDataConnection.OwnerType ownerType = (IDataConnection.OwnerType)state[2];
      // The owner id stays a boxed Integer, so a null stored in this slot reaches the body method
      // unchanged.
      Integer ownerId = (Integer)state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      PublishWorkbookAction.deleteByOwner_aroundBody264(action, dataConnectionService, ownerType, ownerId, joinPoint);
      // Deletion yields no value, so null is returned.
      return null;
   }
}
