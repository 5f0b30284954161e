/*
 * Resumes an intercepted applyViewOptionsToWorkbook call for AspectJ around advice. Slots 0 and 1
 * both hold a PublishWorkbookAction: the first is passed as the action and the second as the
 * target. They are followed by container params, workbook, options, item list, user and join
 * point.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure299 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure299(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      PublishWorkbookAction target = (PublishWorkbookAction)state[1];
      IContainerParams containerParams = (IContainerParams)state[2];
      IWorkbook workbook = (IWorkbook)state[3];
      // Optional and List arrive as raw types, so these casts do not check their element types.
      Optional options = (Optional)state[4];
      List items = (List)state[5];
      IAuthenticatedUser user = (IAuthenticatedUser)state[6];
      JoinPoint joinPoint = (JoinPoint)state[7];
      PublishWorkbookAction.applyViewOptionsToWorkbook_aroundBody298(action, target, containerParams, workbook, options, items, user, joinPoint);
      // The body returns nothing, so null is the result.
      return null;
   }
}
