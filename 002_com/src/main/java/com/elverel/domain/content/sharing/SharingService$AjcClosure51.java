/*
 * Passes six slots of the inherited state array to
 * SharingService.deleteSharedActionForDeletedContent_aroundBody50, with no user among them, and
 * returns null.
 */
package com.elverel.domain.content.sharing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharingService$AjcClosure51 extends AroundClosure {
   public SharingService$AjcClosure51(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 0 and 1 are both SharingService, and slots 2 and 4 are boxed ints unboxed by
      // Conversions.intValue, around a String in slot 3.
      SharingService.deleteSharedActionForDeletedContent_aroundBody50((SharingService)state[0], (SharingService)state[1], Conversions.intValue(state[2]), (String)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
      return null;
   }
}
