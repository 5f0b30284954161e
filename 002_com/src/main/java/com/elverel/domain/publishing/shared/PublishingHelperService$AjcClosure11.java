/*
 * AroundClosure that, when run, unpacks the six-slot state array saved by the constructor and
 * calls the static get_aroundBody10 with it. The args passed to run are not read, and the body's
 * result is returned unchanged.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocalizedStrings;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishingHelperService$AjcClosure11 extends AroundClosure {
   public PublishingHelperService$AjcClosure11(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishingHelperService.get_aroundBody10((PublishingHelperService)state[0], (ILocalizedStrings)state[1], (String)state[2], (ILanguageCode)state[3], (Object[])state[4], (JoinPoint)state[5]);
   }
}
