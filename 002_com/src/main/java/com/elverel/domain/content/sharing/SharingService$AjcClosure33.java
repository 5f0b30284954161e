/*
 * Keeps the array handed to its constructor as inherited state; run casts slots 0 to 3 back and
 * returns what SharingService.saveShareData_aroundBody32 returns.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure33 extends AroundClosure {
   public SharingService$AjcClosure33(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return SharingService.saveShareData_aroundBody32((SharingService)state[0], (IAuthenticatedUser)state[1], (SharingContentActionParameters)state[2], (JoinPoint)state[3]);
   }
}
