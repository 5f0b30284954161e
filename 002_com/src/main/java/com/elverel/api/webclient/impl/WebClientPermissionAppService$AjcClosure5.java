/*
 * Defers getEffectivePermissions: the slots hold service, user, a list, a typed-ids view model and
 * the join point, in that order, and run returns the static body's result; a slot out of order
 * fails at its cast.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.TypedIdsViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientPermissionAppService$AjcClosure5 extends AroundClosure
{
   public WebClientPermissionAppService$AjcClosure5(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      return WebClientPermissionAppService.getEffectivePermissions_aroundBody4(
          (WebClientPermissionAppService)state[0],
          (IAuthenticatedUser)state[1],
          (List)state[2],
          (TypedIdsViewModel)state[3],
          (JoinPoint)state[4]);
   }
}
