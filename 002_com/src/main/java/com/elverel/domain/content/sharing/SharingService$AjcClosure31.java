/*
 * Returns the result of SharingService.saveShareData_aroundBody30, passing the stored user,
 * SharingContentActionParameters and JoinPoint along with a target handed to run.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure31 extends AroundClosure {
   public SharingService$AjcClosure31(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The SharingService comes from args[0] rather than state[0].
      return SharingService.saveShareData_aroundBody30((SharingService)args[0], (IAuthenticatedUser)state[1], (SharingContentActionParameters)state[2], (JoinPoint)state[3]);
   }
}
