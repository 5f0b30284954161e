/*
 * The outer closure for updatePermissionSetForAuthorizable, proceeded by the transaction advice.
 * It calls the instrumented body with the receiver passed on proceed and the captured state. The
 * call chain is therefore transaction, then instrumentation, then the real body, and run returns
 * the resulting list.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetUpdater$UpdatePermissionSetTransactionClosure extends AroundClosure {
   public PermissionSetUpdater$UpdatePermissionSetTransactionClosure(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      Object ret = PermissionSetUpdater.updatePermissionSetForAuthorizableInstrumentedBody((PermissionSetUpdater)args[0], Conversions.intValue(state[1]), (AuthorizableType)state[2], Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
      return ret;
   }
}
