/*
 * Closure that replays moveProjectsToProject for an around advice: its state array holds the
 * service, user, project id list, parent id and join point, and run passes them unchanged to
 * moveProjectsToProject_aroundBody4.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure5 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure5(Object[] state) {
      super(state);
   }

   /**
    * Inputs come only from the state; args is ignored, and parentId stays a boxed Integer, so null
    * passes through.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser iUser = (IAuthenticatedUser)state[1];
      List projectIds = (List)state[2];
      Integer parentId = (Integer)state[3];
      JoinPoint thisJoinPoint = (JoinPoint)state[4];
      return WebClientProjectAppService.moveProjectsToProject_aroundBody4(ajc$this, iUser, projectIds, parentId, thisJoinPoint);
   }
}
