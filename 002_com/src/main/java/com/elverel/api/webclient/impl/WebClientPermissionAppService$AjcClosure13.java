/*
 * Wraps an enableDatabaseControlledPermissions call so the advice can proceed with it; run
 * forwards service, user, list and join point from the stored array to the static body.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientPermissionAppService$AjcClosure13 extends AroundClosure
{
   public WebClientPermissionAppService$AjcClosure13(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      WebClientPermissionAppService.enableDatabaseControlledPermissions_aroundBody12(
          (WebClientPermissionAppService)state[0],
          (IAuthenticatedUser)state[1],
          (List)state[2],
          (JoinPoint)state[3]);

      // The body's result is not used; proceeding yields null.
      return null;
   }
}
