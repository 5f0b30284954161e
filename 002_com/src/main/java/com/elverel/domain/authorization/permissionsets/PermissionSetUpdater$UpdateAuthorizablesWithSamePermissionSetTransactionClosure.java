/*
 * The outer closure that the transaction advice proceeds through for
 * updateAuthorizablesWithSamePermissionSet. It takes the receiver from the proceed arguments and
 * the rest from state, then enters the instrumented body, so instrumentation runs inside the
 * transaction. It returns null because the method is void.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetUpdater$UpdateAuthorizablesWithSamePermissionSetTransactionClosure extends AroundClosure {
   public PermissionSetUpdater$UpdateAuthorizablesWithSamePermissionSetTransactionClosure(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      PermissionSetUpdater.updateAuthorizablesWithSamePermissionSetInstrumentedBody((PermissionSetUpdater)args[0], Conversions.intValue(state[1]), (AuthorizableType)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
