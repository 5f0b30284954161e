/*
 * Returns the result of SharingService.getViewAndCustomizedViewsByViewIdSortedDesc_aroundBody26,
 * built from the stored user and int plus a target handed to run.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharingService$AjcClosure27 extends AroundClosure {
   public SharingService$AjcClosure27(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target comes from args[0], not state[0], and slot 2's boxed int is unboxed by
      // Conversions.intValue.
      return SharingService.getViewAndCustomizedViewsByViewIdSortedDesc_aroundBody26((SharingService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
   }
}
