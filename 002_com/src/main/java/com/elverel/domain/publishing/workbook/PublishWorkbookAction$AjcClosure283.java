/*
 * Resumes an intercepted getCode call on a LanguageCode for AspectJ around advice.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure283 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure283(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      LanguageCode languageCode = (LanguageCode)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // The LanguageCode in slot 1 is the receiver of the intercepted call, and the body's result
      // is passed back to the advice as is.
      return PublishWorkbookAction.getCode_aroundBody282(action, languageCode, joinPoint);
   }
}
