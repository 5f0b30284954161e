/*
 * Replays a captured call to resetPassword_aroundBody20 when around advice proceeds; the target
 * returns nothing.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure21 extends AroundClosure {
   public WebClientUserAppService$AjcClosure21(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // Reads the array given to the constructor; the run argument is not used.
      Object[] state = this.state;
      WebClientUserAppService.resetPassword_aroundBody20((WebClientUserAppService)state[0], (String)state[1], (String)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
