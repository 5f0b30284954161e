/*
 * Carries a moveFlowsToProject call into around advice: slot 0 holds the service, 1 the user, 2 a
 * string, 3 a list and 4 the join point, and run forwards them to the static body and returns its
 * result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure9 extends AroundClosure
{
   public WebClientFlowAppService$AjcClosure9(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      return WebClientFlowAppService.moveFlowsToProject_aroundBody8(
          (WebClientFlowAppService)state[0],
          (IAuthenticatedUser)state[1],
          (String)state[2],
          (List)state[3],
          (JoinPoint)state[4]);
   }
}
