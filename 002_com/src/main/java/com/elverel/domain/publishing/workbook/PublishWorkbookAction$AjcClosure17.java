/*
 * Replays the input lookup on a publish context when AspectJ around advice proceeds; the values
 * come from the state array stored by the AroundClosure constructor.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure17 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure17(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getInput_aroundBody16((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
