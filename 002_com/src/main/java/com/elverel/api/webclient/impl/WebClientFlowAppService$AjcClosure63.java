/*
 * Replays a getRunFlowTaskSubscriptionFlow call for around advice: run casts the four stored slots
 * to service, user, string and join point, calls the static body method and returns its result
 * unchanged.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure63 extends AroundClosure
{
   public WebClientFlowAppService$AjcClosure63(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      return WebClientFlowAppService.getRunFlowTaskSubscriptionFlow_aroundBody62(
          (WebClientFlowAppService)state[0],
          (IAuthenticatedUser)state[1],
          (String)state[2],
          (JoinPoint)state[3]);
   }
}
