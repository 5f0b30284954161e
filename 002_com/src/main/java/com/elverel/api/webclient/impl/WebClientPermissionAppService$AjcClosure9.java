/*
 * Carries a setProjectControlledPermissions call with a Boolean in slot 3; run forwards all five
 * stored slots to the static body.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientPermissionAppService$AjcClosure9 extends AroundClosure
{
   public WebClientPermissionAppService$AjcClosure9(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      WebClientPermissionAppService.setProjectControlledPermissions_aroundBody8(
          (WebClientPermissionAppService)state[0],
          (IAuthenticatedUser)state[1],
          (List)state[2],
          (Boolean)state[3],
          (JoinPoint)state[4]);

      // Any body result is dropped; the closure returns null.
      return null;
   }
}
