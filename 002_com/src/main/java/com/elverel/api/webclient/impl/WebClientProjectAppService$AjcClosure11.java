/*
 * Closure that lets an around advice run getProjectActions: its state array holds the service,
 * user, project luid and join point, and run passes them unchanged to
 * getProjectActions_aroundBody10.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure11 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure11(Object[] state) {
      super(state);
   }

   /**
    * Reads slots 0 to 3 only; the args parameter is ignored.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      String projectLuid = (String)state[2];
      JoinPoint thisJoinPoint = (JoinPoint)state[3];
      return WebClientProjectAppService.getProjectActions_aroundBody10(ajc$this, user, projectLuid, thisJoinPoint);
   }
}
