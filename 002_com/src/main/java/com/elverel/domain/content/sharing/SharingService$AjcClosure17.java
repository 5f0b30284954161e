/*
 * Passes five slots of the inherited state array to
 * SharingService.getViewAndCustomizedViewsByViewIdSortedDesc_aroundBody16 and returns its result.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharingService$AjcClosure17 extends AroundClosure {
   public SharingService$AjcClosure17(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 0 and 1 are both cast to SharingService, and slot 3 is a boxed int unboxed by
      // Conversions.intValue.
      return SharingService.getViewAndCustomizedViewsByViewIdSortedDesc_aroundBody16((SharingService)state[0], (SharingService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
   }
}
