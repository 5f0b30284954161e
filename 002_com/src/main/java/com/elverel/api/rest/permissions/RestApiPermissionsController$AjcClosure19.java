/*
 * Packs the arguments of an intercepted RestApiPermissionsController call so that AspectJ around
 * advice can resume it. The constructor hands an eight-slot array to AroundClosure. When the
 * advice proceeds, run reads it by position, casts each slot and returns the result of
 * addProjectPermissionTemplatesForDatasources_aroundBody18 unchanged.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure19 extends AroundClosure {

  public RestApiPermissionsController$AjcClosure19(Object[] state) { super(state); }

  public Object run(Object[] ___state) {
    // Arguments are taken from the state captured at construction.
    Object[] state = super.state;
    Object this$0 = state[0];
    Object apiVersion = state[1];
    Object asUser = state[2];
    Object siteName = state[3];
    // Slot 4 is cast to TsRequest at the call, so any other object stored there throws
    // ClassCastException before the body runs.
    Object request = state[4];
    Object httpServletRequest = state[5];
    Object httpServletResponse = state[6];
    JoinPoint ajc$this_JoinPoint = (JoinPoint) state[7];
    return RestApiPermissionsController.addProjectPermissionTemplatesForDatasources_aroundBody18((RestApiPermissionsController) this$0, (RestApiVersion) apiVersion, (IAuthenticatedUser) asUser, (String) siteName, (TsRequest) request, (HttpServletRequest) httpServletRequest, (HttpServletResponse) httpServletResponse, ajc$this_JoinPoint);
  }
}
