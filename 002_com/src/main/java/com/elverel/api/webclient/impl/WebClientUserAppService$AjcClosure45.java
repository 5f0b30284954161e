/*
 * Lets around advice proceed into updateUsersSiteRole_aroundBody44 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure45 extends AroundClosure {
   public WebClientUserAppService$AjcClosure45(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Calls the 44 body; the closure numbered 47 calls updateUsersSiteRole_aroundBody46 with the
      // same slot layout, so each closure stays tied to its own body.
      return WebClientUserAppService.updateUsersSiteRole_aroundBody44((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (String)state[3], (JoinPoint)state[4]);
   }
}
