/*
 * Defers getActionableObjects for around advice; run reads service, user, typed ids and join point
 * from the array stored at construction, not from its parameter, and returns what the static body
 * returns.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.TypedIdsViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientPermissionAppService$AjcClosure7 extends AroundClosure
{
   public WebClientPermissionAppService$AjcClosure7(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      return WebClientPermissionAppService.getActionableObjects_aroundBody6(
          (WebClientPermissionAppService)state[0],
          (IAuthenticatedUser)state[1],
          (TypedIdsViewModel)state[2],
          (JoinPoint)state[3]);
   }
}
