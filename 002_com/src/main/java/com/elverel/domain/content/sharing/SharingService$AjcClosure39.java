/*
 * Keeps the three-slot array handed to its constructor; run casts the slots back, passes them to
 * SharingService.cleanupExpiredCustomizedViews_aroundBody38 and returns null, as that body yields
 * nothing.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure39 extends AroundClosure {
   public SharingService$AjcClosure39(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      SharingService.cleanupExpiredCustomizedViews_aroundBody38((SharingService)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
      return null;
   }
}
