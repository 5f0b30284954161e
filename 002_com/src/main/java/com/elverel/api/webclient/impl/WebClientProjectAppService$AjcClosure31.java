/*
 * Closure that replays getContainerForContent for an around advice: its state array carries the
 * service, user, item id, content type and join point, and run forwards them unchanged to
 * getContainerForContent_aroundBody30.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure31 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure31(Object[] state) {
      super(state);
   }

   /**
    * Reads the five state slots in fixed order; the args parameter is ignored.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      String itemId = (String)state[2];
      String contentType = (String)state[3];
      JoinPoint thisJoinPoint = (JoinPoint)state[4];
      return WebClientProjectAppService.getContainerForContent_aroundBody30(ajc$this, user, itemId, contentType, thisJoinPoint);
   }
}
