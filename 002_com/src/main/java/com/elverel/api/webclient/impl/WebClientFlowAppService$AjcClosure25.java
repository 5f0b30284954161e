/*
 * Resumes getMostRecentFlowOutputStepRun from stored state and returns the result of
 * getMostRecentFlowOutputStepRun_aroundBody24.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientFlowAppService$AjcClosure25 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure25(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Index 4 holds a boxed value that Conversions.booleanValue turns into a primitive boolean for
    // the target's parameter; the other slots are plain casts.
    return WebClientFlowAppService.getMostRecentFlowOutputStepRun_aroundBody24(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (LocalizationInfo) state[2], (String) state[3],
        Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
  }
}
