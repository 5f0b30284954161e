/*
 * Wraps the body of getForNullKeyNoItems in an AspectJ around-advice closure that advice runs when
 * it proceeds.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetDaoJpa$AjcClosure9 extends AroundClosure {
   public PermissionSetDaoJpa$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target is taken from args[0], and the two int parameters are unboxed from state slots
      // 1 and 2.
      return PermissionSetDaoJpa.getForNullKeyNoItems_aroundBody8((PermissionSetDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]));
   }
}
