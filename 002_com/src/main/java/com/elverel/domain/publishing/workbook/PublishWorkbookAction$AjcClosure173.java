/*
 * Replays the id lookup on a workbook when AspectJ around advice proceeds, reading the action,
 * workbook and join point from the state array.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure173 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure173(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions.intObject boxes the int id so it fits run's Object return type.
      return Conversions.intObject(PublishWorkbookAction.getId_aroundBody172((PublishWorkbookAction)state[0], (IWorkbook)state[1], (JoinPoint)state[2]));
   }
}
