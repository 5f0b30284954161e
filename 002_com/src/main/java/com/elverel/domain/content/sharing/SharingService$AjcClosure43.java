/*
 * Keeps the five-slot array handed to its constructor; run casts the slots back in order, hands
 * them to SharingService.cleanupExpiredCustomizedViewsTransactionalBatch_aroundBody42 and returns
 * null.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure43 extends AroundClosure {
   public SharingService$AjcClosure43(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      SharingService.cleanupExpiredCustomizedViewsTransactionalBatch_aroundBody42((SharingService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (Date)state[3], (JoinPoint)state[4]);
      return null;
   }
}
