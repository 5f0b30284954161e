/*
 * Replays a captured call to updateExpiredPassword_aroundBody22 for around advice, passing four
 * strings between the service instance and the join point.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure23 extends AroundClosure {
   public WebClientUserAppService$AjcClosure23(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientUserAppService.updateExpiredPassword_aroundBody22((WebClientUserAppService)state[0], (String)state[1], (String)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
      // Returns null because the body is void.
      return null;
   }
}
