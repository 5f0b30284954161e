/*
 * Wraps the body of getForClassAuthorizableIdTypeAndSite in an AspectJ around-advice closure that
 * advice runs when it proceeds.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;
import com.elverel.domain.content.AuthorizableType;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetItemDaoJpa$AjcClosure7 extends AroundClosure {
   public PermissionSetItemDaoJpa$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target is taken from args[0]; two ints are unboxed from state slots 1 and 2, and then
      // the authorizable type and class entity are cast from state slots 3 and 4.
      return PermissionSetItemDaoJpa.getForClassAuthorizableIdTypeAndSite_aroundBody6((PermissionSetItemDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (AuthorizableType)state[3], (PermissionSetClassEntity)state[4]);
   }
}
