/*
 * Closure that replays setProjectsOwner for an around advice: its state array holds the service,
 * user, new owner luid, project luids and join point, and run passes them unchanged to
 * setProjectsOwner_aroundBody26.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure27 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure27(Object[] state) {
      super(state);
   }

   /**
    * Reads the five state slots in fixed order; args is not read, and a misordered slot throws
    * ClassCastException.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      String newOwnerLuid = (String)state[2];
      List projectLuids = (List)state[3];
      JoinPoint thisJoinPoint = (JoinPoint)state[4];
      return WebClientProjectAppService.setProjectsOwner_aroundBody26(ajc$this, user, newOwnerLuid, projectLuids, thisJoinPoint);
   }
}
