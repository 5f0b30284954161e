/*
 * Closure that replays deleteProjects for an around advice: its state array holds the service,
 * user, project id list and join point, and run passes them unchanged to
 * deleteProjects_aroundBody2.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure3 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure3(Object[] state) {
      super(state);
   }

   /**
    * Inputs come only from the four state slots; args is not read, and the list cast is raw.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser iUser = (IAuthenticatedUser)state[1];
      List projectIds = (List)state[2];
      JoinPoint thisJoinPoint = (JoinPoint)state[3];
      return WebClientProjectAppService.deleteProjects_aroundBody2(ajc$this, iUser, projectIds, thisJoinPoint);
   }
}
