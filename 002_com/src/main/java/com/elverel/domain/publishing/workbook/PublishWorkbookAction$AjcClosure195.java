/*
 * Replays the language-code lookup on a publish context when AspectJ around advice proceeds, bound
 * to getLanguageCode_aroundBody194 and fed from the captured state array.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure195 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure195(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getLanguageCode_aroundBody194((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
