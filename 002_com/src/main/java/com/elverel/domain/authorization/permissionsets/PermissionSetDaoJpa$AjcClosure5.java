/*
 * Wraps the body of getByKeySiteAndClass in an AspectJ around-advice closure that advice runs when
 * it proceeds.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetDaoJpa$AjcClosure5 extends AroundClosure {
   public PermissionSetDaoJpa$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target is taken from args[0]; the key, the unboxed site id and the class entity come
      // from state slots 1 to 3.
      return PermissionSetDaoJpa.getByKeySiteAndClass_aroundBody4((PermissionSetDaoJpa)args[0], (String)state[1], Conversions.intValue(state[2]), (PermissionSetClassEntity)state[3]);
   }
}
