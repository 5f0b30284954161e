/*
 * Replays the discard-keychain check on publish params when AspectJ around advice proceeds, boxing
 * the boolean result with Conversions.booleanObject because run returns an Object.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure183 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure183(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return Conversions.booleanObject(PublishWorkbookAction.isDiscardKeychain_aroundBody182((PublishWorkbookAction)state[0], (PublishWorkbookParams)state[1], (JoinPoint)state[2]));
   }
}
