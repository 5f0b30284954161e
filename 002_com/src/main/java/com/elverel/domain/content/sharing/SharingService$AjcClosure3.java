/*
 * Invokes SharingService.verifyNamedSharingIsValidForUser_aroundBody2 with the stored user and int
 * and a target handed to run.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharingService$AjcClosure3 extends AroundClosure {
   public SharingService$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // args[0] supplies the target instead of state[0], slot 2 is unboxed by
      // Conversions.intValue, and null is returned because the body yields nothing.
      SharingService.verifyNamedSharingIsValidForUser_aroundBody2((SharingService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
