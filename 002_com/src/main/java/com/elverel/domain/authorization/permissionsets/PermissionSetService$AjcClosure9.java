/*
 * Captures a deleteOrphanedAuthorizablePermissionSetsForSite call for around advice. run unpacks
 * the service, one int and the join point, then returns null.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure9 extends
    AroundClosure {

  public PermissionSetService$AjcClosure9(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    // this.state and super.state name the same field inherited from AroundClosure.
    Object[] state = this.state;
    PermissionSetService.deleteOrphanedAuthorizablePermissionSetsForSite_aroundBody8((
        PermissionSetService) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    return null;
  }
}
