/*
 * Keeps the array handed to its constructor as inherited state; run unpacks four slots and returns
 * the result of SharingService.getViewAndCustomizedViewsByViewIdSortedDesc_aroundBody24.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharingService$AjcClosure25 extends AroundClosure {
   public SharingService$AjcClosure25(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 2 holds a boxed int, turned back into an int by Conversions.intValue.
      return SharingService.getViewAndCustomizedViewsByViewIdSortedDesc_aroundBody24((SharingService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
   }
}
