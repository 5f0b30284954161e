/*
 * Lets around advice proceed into doAlways_aroundBody98, passing the post-processing context and
 * the Runnable taken from the captured state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure99 extends AroundClosure{
   public PublishWorkbookAction$AjcClosure99(Object[] args) { super(args); }

   public Object run(Object[] args) {
      Object[] state = ((Object[])super.state);
      PublishWorkbookAction.doAlways_aroundBody98((PublishWorkbookAction)state[0], (IPublishingPostProcessingContext)state[1], (Runnable)state[2], (JoinPoint)state[3]);
      // The wrapped method returns nothing, so the closure hands back null to the advice.
      return null;
   }
}
