/*
 * Wraps the body of getPermissionSetsForUser in an AspectJ around-advice closure, so that advice
 * can proceed into the method when it chooses.
 */
package com.elverel.domain.authorization.permissionsets;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetDaoJpa$AjcClosure1 extends AroundClosure {
   public PermissionSetDaoJpa$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target comes from args[0], and the five parameters come from state slots 1 to 5, with
      // the ints unboxed through Conversions.
      return PermissionSetDaoJpa.getPermissionSetsForUser_aroundBody0((PermissionSetDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]));
   }
}
