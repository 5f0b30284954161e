/*
 * Holds a setContentControlledPermissions call for around advice; run casts the stored list to
 * List and slot 3 to Boolean, then returns whatever the static body returns.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientPermissionAppService$AjcClosure11 extends AroundClosure
{
   public WebClientPermissionAppService$AjcClosure11(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      return WebClientPermissionAppService.setContentControlledPermissions_aroundBody10(
          (WebClientPermissionAppService)state[0],
          (IAuthenticatedUser)state[1],
          (List)state[2],
          (Boolean)state[3],
          (JoinPoint)state[4]);
   }
}
