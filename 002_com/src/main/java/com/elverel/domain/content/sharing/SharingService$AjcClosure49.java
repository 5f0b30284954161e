/*
 * Keeps the three-slot array handed to its constructor; run casts the slots back, passes them to
 * SharingService.cleanupDeletedCollectionsForEntireServer_aroundBody48 and returns null, as that
 * body yields nothing.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure49 extends AroundClosure {
   public SharingService$AjcClosure49(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      SharingService.cleanupDeletedCollectionsForEntireServer_aroundBody48((SharingService)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
      return null;
   }
}
