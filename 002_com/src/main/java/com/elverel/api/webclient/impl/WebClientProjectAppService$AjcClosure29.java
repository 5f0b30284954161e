/*
 * Closure that replays moveContentToContainer for an around advice: its state array carries the
 * service, user, container type and id, item luids and join point, and run forwards them unchanged
 * to moveContentToContainer_aroundBody28.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure29 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure29(Object[] state) {
      super(state);
   }

   /**
    * The args parameter is ignored; slots 0 to 5 must be filled in exactly this order.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      String containerType = (String)state[2];
      String containerId = (String)state[3];
      // Raw List cast, so element types are unchecked here.
      List itemLuids = (List)state[4];
      JoinPoint thisJoinPoint = (JoinPoint)state[5];
      return WebClientProjectAppService.moveContentToContainer_aroundBody28(ajc$this, user, containerType, containerId, itemLuids, thisJoinPoint);
   }
}
