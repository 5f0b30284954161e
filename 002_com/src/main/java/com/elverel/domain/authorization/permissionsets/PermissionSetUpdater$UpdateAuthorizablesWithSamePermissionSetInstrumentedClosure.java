/*
 * An around closure for the instrumentation advice on updateAuthorizablesWithSamePermissionSet.
 * Every argument, including the receiver and join point, comes from captured state, and run calls
 * the plain body. It returns null because the method is void.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetUpdater$UpdateAuthorizablesWithSamePermissionSetInstrumentedClosure extends AroundClosure {
   public PermissionSetUpdater$UpdateAuthorizablesWithSamePermissionSetInstrumentedClosure(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      PermissionSetUpdater.updateAuthorizablesWithSamePermissionSetBody((PermissionSetUpdater)state[0], Conversions.intValue(state[1]), (AuthorizableType)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
