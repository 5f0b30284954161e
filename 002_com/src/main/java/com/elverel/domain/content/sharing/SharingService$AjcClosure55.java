/*
 * Keeps the four-slot array handed to its constructor; run casts the slots back in order, passes
 * them to SharingService.cleanupDeletedCollectionsForEntireServerTransactionalBatch_aroundBody54
 * and returns null.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure55 extends AroundClosure {
   public SharingService$AjcClosure55(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      SharingService.cleanupDeletedCollectionsForEntireServerTransactionalBatch_aroundBody54((SharingService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
      return null;
   }
}
