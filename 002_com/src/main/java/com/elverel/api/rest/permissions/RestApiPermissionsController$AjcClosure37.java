/*
 * Packs the arguments of an intercepted RestApiPermissionsController call so that AspectJ around
 * advice can resume it. When the advice proceeds, run reads a seven-slot array by position, casts
 * each slot and returns the result of getProjectTemplatePermissionsForLenses_aroundBody36
 * unchanged.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure37 extends AroundClosure {

  public RestApiPermissionsController$AjcClosure37(Object[] state) { super(state); }

  public Object run(Object[] ___state) {
    // Arguments are taken from the state captured at construction.
    Object[] state = super.state;
    // Slot 0 is cast to RestApiPermissionsController and passed as the static body's first
    // argument.
    Object this$0 = state[0];
    Object apiVersion = state[1];
    Object asUser = state[2];
    Object siteName = state[3];
    Object httpServletRequest = state[4];
    Object httpServletResponse = state[5];
    JoinPoint ajc$this_JoinPoint = (JoinPoint) state[6];
    return RestApiPermissionsController.getProjectTemplatePermissionsForLenses_aroundBody36((RestApiPermissionsController) this$0, (RestApiVersion) apiVersion, (IAuthenticatedUser) asUser, (String) siteName, (HttpServletRequest) httpServletRequest, (HttpServletResponse) httpServletResponse, ajc$this_JoinPoint);
  }
}
