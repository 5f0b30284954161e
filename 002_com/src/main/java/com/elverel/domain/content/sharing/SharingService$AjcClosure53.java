/*
 * Calls SharingService.cleanupDeletedCollectionsForEntireServerTransactionalBatch_aroundBody52
 * with the stored user, List and JoinPoint, and returns null.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure53 extends AroundClosure {
   public SharingService$AjcClosure53(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target comes from args[0] given to run, not state[0], so slots 1 to 3 are the only
      // captured values used.
      SharingService.cleanupDeletedCollectionsForEntireServerTransactionalBatch_aroundBody52((SharingService)args[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
      return null;
   }
}
