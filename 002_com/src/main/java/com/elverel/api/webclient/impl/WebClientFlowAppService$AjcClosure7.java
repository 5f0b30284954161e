/*
 * Carries a setFlowsOwner call for around advice; run takes the five slots stored at construction,
 * casts them in that order and returns the static body's result, so a slot out of order fails with
 * ClassCastException.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure7 extends AroundClosure
{
   public WebClientFlowAppService$AjcClosure7(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      return WebClientFlowAppService.setFlowsOwner_aroundBody6(
          (WebClientFlowAppService)state[0],
          (IAuthenticatedUser)state[1],
          (String)state[2],
          (List)state[3],
          (JoinPoint)state[4]);
   }
}
