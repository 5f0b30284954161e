/*
 * Calls SharingService.cleanupDeletedCollectionsForEntireServer_aroundBody46 with a target handed
 * to run and the stored user and JoinPoint, returning null.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure47 extends AroundClosure {
   public SharingService$AjcClosure47(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // args[0] supplies the target, so state[0] is not read.
      SharingService.cleanupDeletedCollectionsForEntireServer_aroundBody46((SharingService)args[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
      return null;
   }
}
