/*
 * Replays a captured call to forcePasswordUpdateOnSiteUsers_aroundBody32 for around advice,
 * returning the body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure33 extends AroundClosure {
   public WebClientUserAppService$AjcClosure33(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // state[0] is the service instance the static body runs against; state[3] is the join point,
      // passed through last.
      return WebClientUserAppService.forcePasswordUpdateOnSiteUsers_aroundBody32((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
