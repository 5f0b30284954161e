/*
 * Wraps a pending call so around advice can proceed into
 * WebClientUserAppService.getUsersSiteRoles_aroundBody14 and get its result back.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure15 extends AroundClosure {
   public WebClientUserAppService$AjcClosure15(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots follow a fixed order: service instance, authenticated user, list, then the join
      // point; a slot of the wrong type throws ClassCastException.
      return WebClientUserAppService.getUsersSiteRoles_aroundBody14((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
