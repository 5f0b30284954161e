/*
 * Wraps a pending revertFlow call so around advice can run it later: the constructor keeps an
 * eight-slot array, and run casts each slot back and passes them, in order, to the flow service's
 * static body method, returning its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure59 extends AroundClosure
{
   public WebClientFlowAppService$AjcClosure59(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      return WebClientFlowAppService.revertFlow_aroundBody58(
          (WebClientFlowAppService)state[0],
          (IAuthenticatedUser)state[1],
          (String)state[2],
          (Integer)state[3],
          (List)state[4],
          (String)state[5],
          (LocalizationInfo)state[6],
          (JoinPoint)state[7]);
   }
}
