/*
 * Replays the locale lookup for a LocaleCode when AspectJ around advice proceeds; it targets
 * getLocale_aroundBody160, a different body from the lookup that takes an IPublishWorkbookContext.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LocaleCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure161 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure161(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getLocale_aroundBody160((PublishWorkbookAction)state[0], (LocaleCode)state[1], (JoinPoint)state[2]);
   }
}
