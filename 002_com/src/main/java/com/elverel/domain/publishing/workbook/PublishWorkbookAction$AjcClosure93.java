/*
 * Lets around advice on view-parameter computation proceed: run unpacks the action, the
 * PublishWorkbookViewParamsComputer, the workbook, the publish context and the join point from the
 * captured state, then returns the wrapped method's result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure93 extends AroundClosure{
   public PublishWorkbookAction$AjcClosure93(Object[] args) { super(args); }

   public Object run(Object[] args) {
      // The args passed to run are ignored; the values come from the array given to the
      // constructor, which AroundClosure keeps as state.
      Object[] state = ((Object[])super.state);
      return PublishWorkbookAction.computeViewParams_aroundBody92((PublishWorkbookAction)state[0], (PublishWorkbookViewParamsComputer)state[1], (IWorkbook)state[2], (IPublishWorkbookContext)state[3], (JoinPoint)state[4]);
   }
}
