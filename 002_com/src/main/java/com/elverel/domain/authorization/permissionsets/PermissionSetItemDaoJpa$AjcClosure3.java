/*
 * Wraps the body of getItemsByKeySiteAndClass in an AspectJ around-advice closure that advice runs
 * when it proceeds.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetItemDaoJpa$AjcClosure3 extends AroundClosure {
   public PermissionSetItemDaoJpa$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target is taken from args[0], followed by the key from state[1], the unboxed site id
      // from state[2] and the class entity from state[3].
      return PermissionSetItemDaoJpa.getItemsByKeySiteAndClass_aroundBody2((PermissionSetItemDaoJpa)args[0], (String)state[1], Conversions.intValue(state[2]), (PermissionSetClassEntity)state[3]);
   }
}
