/*
 * Returns the result of SharingService.getSharedWithMeSortedDesc_aroundBody20, taking the user,
 * Set and JoinPoint from the inherited state array.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure21 extends AroundClosure {
   public SharingService$AjcClosure21(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The SharingService target is read from args[0] given to run rather than from state[0].
      return SharingService.getSharedWithMeSortedDesc_aroundBody20((SharingService)args[0], (IAuthenticatedUser)state[1], (Set)state[2], (JoinPoint)state[3]);
   }
}
