/*
 * Packs the arguments of an intercepted RestApiPermissionsController call so that AspectJ around
 * advice can resume it. When the advice proceeds, run reads the nine-slot array from the
 * constructor by position, casts each slot and calls deleteProjectPermission_aroundBody14.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure15 extends AroundClosure {

  public RestApiPermissionsController$AjcClosure15(Object[] state) { super(state); }

  public Object run(Object[] ___state) {
    // Arguments are taken from the state captured at construction.
    Object[] state = super.state;
    Object this$0 = state[0];
    Object apiVersion = state[1];
    Object asUser = state[2];
    Object siteName = state[3];
    // Slot 4 is cast to IPermission.GranteeType at the call, and slots 5 to 7 to String.
    Object granteeType = state[4];
    Object granteeId = state[5];
    Object projectName = state[6];
    Object capabilityName = state[7];
    JoinPoint ajc$this_JoinPoint = (JoinPoint) state[8];
    RestApiPermissionsController.deleteProjectPermission_aroundBody14((RestApiPermissionsController) this$0, (RestApiVersion) apiVersion, (IAuthenticatedUser) asUser, (String) siteName, (IPermission.GranteeType) granteeType, (String) granteeId, (String) projectName, (String) capabilityName, ajc$this_JoinPoint);
    // The body has no result to pass on, so null goes back through run's Object return type.
    return null;
  }
}
