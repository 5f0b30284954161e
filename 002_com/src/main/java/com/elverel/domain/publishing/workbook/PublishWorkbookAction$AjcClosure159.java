/*
 * Replays the locale lookup on a publish context when AspectJ around advice proceeds; run reads
 * its arguments from the stored state, not from its own parameter.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure159 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure159(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getLocale_aroundBody158((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
