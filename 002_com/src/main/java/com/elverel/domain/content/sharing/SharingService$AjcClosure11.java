/*
 * Keeps the array handed to its constructor as inherited state; run casts slots 0 to 3 back to
 * their types and returns whatever SharingService.shareContent_aroundBody10 returns.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure11 extends AroundClosure {
   public SharingService$AjcClosure11(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return SharingService.shareContent_aroundBody10((SharingService)state[0], (IAuthenticatedUser)state[1], (ShareContentParams)state[2], (JoinPoint)state[3]);
   }
}
