/*
 * Replays a captured call into importUsersFromActiveDirectory_aroundBody58 when around advice
 * proceeds, returning its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure59 extends AroundClosure {
   public WebClientUserAppService$AjcClosure59(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The Boolean in state[4] is passed boxed, so null is allowed through; the list is cast raw
      // without checking its elements.
      return WebClientUserAppService.importUsersFromActiveDirectory_aroundBody58((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (String)state[3], (Boolean)state[4], (JoinPoint)state[5]);
   }
}
