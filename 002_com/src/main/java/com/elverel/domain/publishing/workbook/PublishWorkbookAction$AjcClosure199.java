/*
 * Replays the calculate-checksum lookup on a publish context when AspectJ around advice proceeds,
 * with its arguments cast from the state array captured at construction.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure199 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure199(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getCalculateChecksum_aroundBody198((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
