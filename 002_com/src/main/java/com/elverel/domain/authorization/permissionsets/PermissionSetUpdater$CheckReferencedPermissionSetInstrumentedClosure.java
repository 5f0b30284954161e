/*
 * An AspectJ around closure for checkReferencedPermissionSet. Its state array holds the receiver,
 * siteId, authorizableId, type, class, comparable and join point, in that order. When the
 * instrumentation advice proceeds, run unpacks these slots and calls the plain body with them.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.content.AuthorizableType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetUpdater$CheckReferencedPermissionSetInstrumentedClosure extends AroundClosure {
   public PermissionSetUpdater$CheckReferencedPermissionSetInstrumentedClosure(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions.intValue unboxes the Integer slots that the caller filled with
      // Conversions.intObject.
      Integer result = PermissionSetUpdater.checkReferencedPermissionSetBody((PermissionSetUpdater)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (AuthorizableType)state[3], (PermissionSetClass)state[4], (PermissionSetComparable)state[5], (JoinPoint)state[6]);
      return result;
   }
}
