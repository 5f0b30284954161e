/*
 * The innermost closure for updatePermissionSetForAuthorizable. When the instrumentation advice
 * proceeds, it unboxes the captured siteId, authorizableId and warnOnUpdate and runs the body that
 * does the work. It returns that body's list of authorizable permission sets.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetUpdater$UpdatePermissionSetInstrumentedClosure extends AroundClosure {
   public PermissionSetUpdater$UpdatePermissionSetInstrumentedClosure(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PermissionSetUpdater.updatePermissionSetForAuthorizableBody((PermissionSetUpdater)state[0], Conversions.intValue(state[1]), (AuthorizableType)state[2], Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
   }
}
