/*
 * Resumes an intercepted Workbook getId call for AspectJ around advice, passing action, workbook
 * and join point from slots 0 to 2.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure287 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure287(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      Workbook workbook = (Workbook)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // No boxing is applied because the body already returns an object reference.
      return PublishWorkbookAction.getId_aroundBody286(action, workbook, joinPoint);
   }
}
