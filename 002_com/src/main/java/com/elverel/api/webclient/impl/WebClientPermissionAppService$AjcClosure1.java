/*
 * Defers a getExplicitPermissions call for around advice; run casts the five stored slots to
 * service, user, localization info, typed ids and join point and returns the static body's result.
 * The args given to run are never read.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.TypedIdsViewModel;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientPermissionAppService$AjcClosure1 extends AroundClosure
{
   public WebClientPermissionAppService$AjcClosure1(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      return WebClientPermissionAppService.getExplicitPermissions_aroundBody0(
          (WebClientPermissionAppService)state[0],
          (IAuthenticatedUser)state[1],
          (LocalizationInfo)state[2],
          (TypedIdsViewModel)state[3],
          (JoinPoint)state[4]);
   }
}
