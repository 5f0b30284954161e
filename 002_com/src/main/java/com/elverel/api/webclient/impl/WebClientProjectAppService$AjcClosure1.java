/*
 * Closure that replays createProject for an around advice: its state array carries the service
 * instance, user, title, description, parent id and join point, and run forwards them unchanged to
 * the static createProject_aroundBody0.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure1 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure1(Object[] state) {
      super(state);
   }

   /**
    * Every value comes from the captured state and the args parameter is not read; a slot filled
    * out of order fails here with a ClassCastException.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      String title = (String)state[2];
      String desc = (String)state[3];
      Integer parentId = (Integer)state[4];
      JoinPoint thisJoinPoint = (JoinPoint)state[5];
      return WebClientProjectAppService.createProject_aroundBody0(ajc$this, user, title, desc, parentId, thisJoinPoint);
   }
}
