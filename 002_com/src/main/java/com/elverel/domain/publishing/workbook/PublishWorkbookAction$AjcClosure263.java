/*
 * Resumes an intercepted getId call on a Workbook for AspectJ around advice, passing the captured
 * action, workbook and join point to the body method.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure263 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure263(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      Workbook workbook = (Workbook)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // The body already returns an object reference, so it goes back without boxing.
      return PublishWorkbookAction.getId_aroundBody262(action, workbook, joinPoint);
   }
}
