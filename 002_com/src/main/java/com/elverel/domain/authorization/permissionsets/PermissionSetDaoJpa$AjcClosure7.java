/*
 * Wraps the body of setDeletionDateForUnreferencedPermissionSets in an AspectJ around-advice
 * closure.
 */
package com.elverel.domain.authorization.permissionsets;

import java.util.Date;

import org.aspectj.runtime.internal.AroundClosure;

public class PermissionSetDaoJpa$AjcClosure7 extends AroundClosure {
   public PermissionSetDaoJpa$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      PermissionSetDaoJpa.setDeletionDateForUnreferencedPermissionSets_aroundBody6((PermissionSetDaoJpa)args[0], (Date)state[1]);
      // The wrapped body returns nothing, so null is handed back to the advice that proceeded.
      return null;
   }
}
