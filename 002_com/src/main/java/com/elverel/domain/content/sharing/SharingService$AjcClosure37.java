/*
 * Calls SharingService.cleanupExpiredCustomizedViews_aroundBody36 with a target handed to run plus
 * the stored user and JoinPoint, then returns null.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure37 extends AroundClosure {
   public SharingService$AjcClosure37(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target is read from args[0] rather than state[0].
      SharingService.cleanupExpiredCustomizedViews_aroundBody36((SharingService)args[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
      return null;
   }
}
