/*
 * Keeps a setExplicitPermissions call for around advice; run passes the four stored slots to the
 * static body, ignoring its own args parameter.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientPermissionAppService$AjcClosure3 extends AroundClosure
{
   public WebClientPermissionAppService$AjcClosure3(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      WebClientPermissionAppService.setExplicitPermissions_aroundBody2(
          (WebClientPermissionAppService)state[0],
          (IAuthenticatedUser)state[1],
          (List)state[2],
          (JoinPoint)state[3]);

      // Any result is discarded, so the closure always returns null to the advice.
      return null;
   }
}
