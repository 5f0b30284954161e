/*
 * Lets around advice on getPostProcessingContext_aroundBody94 proceed, rebuilding the action, the
 * publish context and the join point from the captured state and returning the method's result.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure95 extends AroundClosure{
   public PublishWorkbookAction$AjcClosure95(Object[] args) { super(args); }

   public Object run(Object[] args) {
      Object[] state = ((Object[])super.state);
      return PublishWorkbookAction.getPostProcessingContext_aroundBody94((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
