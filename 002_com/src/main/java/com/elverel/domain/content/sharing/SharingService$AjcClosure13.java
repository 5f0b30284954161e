/*
 * Returns the result of SharingService.shareContent_aroundBody12, using the user, parameters and
 * JoinPoint held in the inherited state array.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure13 extends AroundClosure {
   public SharingService$AjcClosure13(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The SharingService target comes from args[0] passed to run, not from state[0], so whoever
      // calls run supplies it.
      return SharingService.shareContent_aroundBody12((SharingService)args[0], (IAuthenticatedUser)state[1], (ShareContentParams)state[2], (JoinPoint)state[3]);
   }
}
