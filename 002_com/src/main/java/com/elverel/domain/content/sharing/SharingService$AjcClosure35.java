/*
 * Passes six slots of the inherited state array to
 * SharingService.cleanupExpiredCustomizedViewsTransactionalBatch_aroundBody34 and returns null.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure35 extends AroundClosure {
   public SharingService$AjcClosure35(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 0 and 1 are both cast to SharingService, followed by the user, a raw List, a Date
      // and the JoinPoint.
      SharingService.cleanupExpiredCustomizedViewsTransactionalBatch_aroundBody34((SharingService)state[0], (SharingService)state[1], (IAuthenticatedUser)state[2], (List)state[3], (Date)state[4], (JoinPoint)state[5]);
      return null;
   }
}
