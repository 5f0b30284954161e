/*
 * Packs the arguments of an intercepted RestApiPermissionsController call so that AspectJ around
 * advice can resume it. When the advice proceeds, run reads the eleven-slot array given to the
 * constructor by position, casts each slot and calls
 * deleteProjectPermissionTemplateForLenses_aroundBody46, which returns no value.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure47 extends AroundClosure {

  public RestApiPermissionsController$AjcClosure47(Object[] state) { super(state); }

  public Object run(Object[] ___state) {
    // Arguments are taken from the state captured at construction.
    Object[] state = super.state;
    // Slot 0 is the controller instance, and slots 1 to 9 follow the body's parameter order
    // exactly.
    Object this$0 = state[0];
    Object apiVersion = state[1];
    Object asUser = state[2];
    Object siteName = state[3];
    Object granteeType = state[4];
    Object granteeId = state[5];
    Object projectName = state[6];
    Object capabilityName = state[7];
    Object httpServletRequest = state[8];
    Object httpServletResponse = state[9];
    // The join point sits at index 10, after the servlet request and response, so a ten-entry
    // array fails here with ArrayIndexOutOfBoundsException.
    JoinPoint ajc$this_JoinPoint = (JoinPoint) state[10];
    RestApiPermissionsController.deleteProjectPermissionTemplateForLenses_aroundBody46((RestApiPermissionsController) this$0, (RestApiVersion) apiVersion, (IAuthenticatedUser) asUser, (String) siteName, (IPermission.GranteeType) granteeType, (String) granteeId, (String) projectName, (String) capabilityName, (HttpServletRequest) httpServletRequest, (HttpServletResponse) httpServletResponse, ajc$this_JoinPoint);
    // With no result from the body, run returns null to fill its Object return type.
    return null;
  }
}
