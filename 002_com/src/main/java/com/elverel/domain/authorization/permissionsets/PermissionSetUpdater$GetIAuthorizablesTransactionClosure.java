/*
 * An around closure that the transaction advice proceeds through for getIAuthorizables. It takes
 * the receiver from the proceed arguments and the type and id list from captured state, then
 * returns the body's list.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public class PermissionSetUpdater$GetIAuthorizablesTransactionClosure extends AroundClosure {
   public PermissionSetUpdater$GetIAuthorizablesTransactionClosure(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      Object ret = PermissionSetUpdater.getIAuthorizablesBody((PermissionSetUpdater)args[0], (AuthorizableType)state[1], (List)state[2]);
      return ret;
   }
}
