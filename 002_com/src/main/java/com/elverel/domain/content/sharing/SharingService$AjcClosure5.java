/*
 * Keeps the array handed to its constructor as inherited state and, when run, passes its four
 * slots in order to SharingService.verifyNamedSharingIsValidForUser_aroundBody4.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharingService$AjcClosure5 extends AroundClosure {
   public SharingService$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 2 is a boxed int, unboxed by Conversions.intValue, and run returns null because the
      // body yields nothing.
      SharingService.verifyNamedSharingIsValidForUser_aroundBody4((SharingService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
