/*
 * Calls SharingService.cleanupExpiredCustomizedViewsTransactionalBatch_aroundBody40 with the
 * stored user, List, Date and JoinPoint, and returns null.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure41 extends AroundClosure {
   public SharingService$AjcClosure41(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The SharingService target is taken from args[0] given to run, while slots 1 to 4 come from
      // the captured state.
      SharingService.cleanupExpiredCustomizedViewsTransactionalBatch_aroundBody40((SharingService)args[0], (IAuthenticatedUser)state[1], (List)state[2], (Date)state[3], (JoinPoint)state[4]);
      return null;
   }
}
