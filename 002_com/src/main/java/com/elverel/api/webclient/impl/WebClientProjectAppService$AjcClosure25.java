/*
 * Closure that replays setProjectDescription for an around advice: its state array carries the
 * service, user, project id, description and join point, and run forwards them to
 * setProjectDescription_aroundBody24.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure25 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure25(Object[] state) {
      super(state);
   }

   /**
    * Inputs come only from the five state slots; args is ignored.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      String projectId = (String)state[2];
      String desc = (String)state[3];
      JoinPoint thisJoinPoint = (JoinPoint)state[4];
      WebClientProjectAppService.setProjectDescription_aroundBody24(ajc$this, user, projectId, desc, thisJoinPoint);
      // setProjectDescription_aroundBody24 returns nothing, so null stands as the result.
      return null;
   }
}
