/*
 * Resumes one more intercepted Workbook getId call for AspectJ around advice.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure277 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure277(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      Workbook workbook = (Workbook)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // Action, workbook and join point sit in slots 0 to 2 in that order. The body's result is
      // already an object reference and is returned directly.
      return PublishWorkbookAction.getId_aroundBody276(action, workbook, joinPoint);
   }
}
