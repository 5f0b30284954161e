/*
 * Lets advice wrapped around PublishWorkbookAction.setThumbUserId_aroundBody90 proceed into that
 * method: run casts the target, workbook, user id and join point out of the captured state array.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure91 extends AroundClosure{
   public PublishWorkbookAction$AjcClosure91(Object[] args) { super(args); }

   public Object run(Object[] args) {
      Object[] state = ((Object[])super.state);
      PublishWorkbookAction.setThumbUserId_aroundBody90((PublishWorkbookAction)state[0], (Workbook)state[1], (Integer)state[2], (JoinPoint)state[3]);
      // The wrapped method returns nothing, so the closure hands back null to the advice.
      return null;
   }
}
