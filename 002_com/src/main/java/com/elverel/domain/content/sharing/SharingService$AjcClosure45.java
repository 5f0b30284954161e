/*
 * Passes five slots of the inherited state array to
 * SharingService.cleanupDeletedCollectionsForEntireServerTransactionalBatch_aroundBody44 and
 * returns null.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure45 extends AroundClosure {
   public SharingService$AjcClosure45(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 0 and 1 are both cast to SharingService, then come the user, a raw List and the
      // JoinPoint.
      SharingService.cleanupDeletedCollectionsForEntireServerTransactionalBatch_aroundBody44((SharingService)state[0], (SharingService)state[1], (IAuthenticatedUser)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
