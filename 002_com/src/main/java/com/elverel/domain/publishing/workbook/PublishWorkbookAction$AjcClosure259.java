/*
 * Resumes an intercepted createOrUpdateWorkbook call for AspectJ around advice. The constructor
 * keeps the captured values. run unpacks them by position and hands them to the static body method
 * on PublishWorkbookAction.
 */
package com.elverel.domain.publishing.workbook;

import java.util.Date;
import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure259 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure259(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      PublishWorkbookDatabaseAction databaseAction = (PublishWorkbookDatabaseAction)state[1];
      IPublishWorkbookContext context = (IPublishWorkbookContext)state[2];
      // The existing-workbook Optional arrives as a raw type. Slots 3 through 7 must keep the
      // order in which the caller stored them, or these casts throw ClassCastException.
      Optional existingWorkbook = (Optional)state[3];
      Date publishDate = (Date)state[4];
      String first = (String)state[5];
      String second = (String)state[6];
      Integer id = (Integer)state[7];
      JoinPoint joinPoint = (JoinPoint)state[8];
      return PublishWorkbookAction.createOrUpdateWorkbook_aroundBody258(action, databaseAction, context, existingWorkbook, publishDate, first, second, id, joinPoint);
   }
}
