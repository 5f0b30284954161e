/*
 * Wraps disableDatabaseControlledPermissions; unlike its enable counterpart, run returns the
 * static body's result rather than null, taking service, user, list and join point from the four
 * stored slots.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientPermissionAppService$AjcClosure15 extends AroundClosure
{
   public WebClientPermissionAppService$AjcClosure15(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      return WebClientPermissionAppService.disableDatabaseControlledPermissions_aroundBody14(
          (WebClientPermissionAppService)state[0],
          (IAuthenticatedUser)state[1],
          (List)state[2],
          (JoinPoint)state[3]);
   }
}
