/*
 * Lets around advice proceed into getNextPasswordValidationAttemptDate_aroundBody38 and returns
 * its result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure39 extends AroundClosure {
   public WebClientUserAppService$AjcClosure39(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Only three slots are read: the service, a string and the join point.
      return WebClientUserAppService.getNextPasswordValidationAttemptDate_aroundBody38((WebClientUserAppService)state[0], (String)state[1], (JoinPoint)state[2]);
   }
}
