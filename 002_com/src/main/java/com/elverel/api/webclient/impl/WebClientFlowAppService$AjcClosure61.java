/*
 * Holds the four arguments of a resumeRunFlowTasks call; run ignores its own args parameter and
 * passes the stored slots to the static body method.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure61 extends AroundClosure
{
   public WebClientFlowAppService$AjcClosure61(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      WebClientFlowAppService.resumeRunFlowTasks_aroundBody60(
          (WebClientFlowAppService)state[0],
          (IAuthenticatedUser)state[1],
          (List)state[2],
          (JoinPoint)state[3]);

      // Any result of the body is dropped, so proceeding always yields null.
      return null;
   }
}
