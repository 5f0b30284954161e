/*
 * Closure that replays setProjectName for an around advice: its state array carries the service,
 * user, project id, new name and join point, and run forwards them to setProjectName_aroundBody22.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure23 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure23(Object[] state) {
      super(state);
   }

   /**
    * The args parameter is not read; all inputs come from the five state slots.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      String projectId = (String)state[2];
      String name = (String)state[3];
      JoinPoint thisJoinPoint = (JoinPoint)state[4];
      WebClientProjectAppService.setProjectName_aroundBody22(ajc$this, user, projectId, name, thisJoinPoint);
      // The body returns nothing, so null stands as the result that run must return.
      return null;
   }
}
