/*
 * Wraps the body of getPermissionSetItems in an AspectJ around-advice closure that advice runs
 * when it proceeds.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetItemDaoJpa$AjcClosure1 extends AroundClosure {
   public PermissionSetItemDaoJpa$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target is taken from args[0]; the site id is unboxed from state[1] and the class
      // entity is cast from state[2].
      return PermissionSetItemDaoJpa.getPermissionSetItems_aroundBody0((PermissionSetItemDaoJpa)args[0], Conversions.intValue(state[1]), (PermissionSetClassEntity)state[2]);
   }
}
