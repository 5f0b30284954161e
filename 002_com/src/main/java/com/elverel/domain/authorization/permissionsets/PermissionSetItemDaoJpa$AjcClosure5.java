/*
 * Wraps the body of getForPermissionSetsNullKey in an AspectJ around-advice closure that advice
 * runs when it proceeds.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetItemDaoJpa$AjcClosure5 extends AroundClosure {
   public PermissionSetItemDaoJpa$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target is taken from args[0], and the two int parameters are unboxed from state slots
      // 1 and 2.
      return PermissionSetItemDaoJpa.getForPermissionSetsNullKey_aroundBody4((PermissionSetItemDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]));
   }
}
