/*
 * Calls SharingService.sendNamedSharingEmail_aroundBody58 with a target handed to run and the
 * stored user, SharingContentActionParameters and JoinPoint.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure59 extends AroundClosure {
   public SharingService$AjcClosure59(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // args[0] replaces state[0] as the target, and null is returned because the body yields
      // nothing.
      SharingService.sendNamedSharingEmail_aroundBody58((SharingService)args[0], (IAuthenticatedUser)state[1], (SharingContentActionParameters)state[2], (JoinPoint)state[3]);
      return null;
   }
}
