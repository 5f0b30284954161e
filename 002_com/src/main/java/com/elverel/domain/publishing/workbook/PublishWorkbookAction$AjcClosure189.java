/*
 * Lets AspectJ around advice proceed with password deletion through the helper service, taking a
 * boolean and a String from the captured state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.publishing.shared.PublishingHelperService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure189 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure189(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 2 is a boxed Boolean unboxed by Conversions.booleanValue; the deletion's result is
      // returned as is.
      return PublishWorkbookAction.deletePasswords_aroundBody188((PublishWorkbookAction)state[0], (PublishingHelperService)state[1], Conversions.booleanValue(state[2]), (String)state[3], (JoinPoint)state[4]);
   }
}
