/*
 * Keeps the four-slot array handed to its constructor; run casts the slots back and passes them to
 * SharingService.sendNamedSharingEmail_aroundBody60, returning null since that body yields
 * nothing.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure61 extends AroundClosure {
   public SharingService$AjcClosure61(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      SharingService.sendNamedSharingEmail_aroundBody60((SharingService)state[0], (IAuthenticatedUser)state[1], (SharingContentActionParameters)state[2], (JoinPoint)state[3]);
      return null;
   }
}
