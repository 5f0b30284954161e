/*
 * Resumes a getFlowOutputSteps call: the stored service, user, localization info, string and join
 * point are cast back from state and passed to getFlowOutputSteps_aroundBody18, whose result is
 * returned.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure19 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure19(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Localization info sits at index 2, before the string at 3.
    return WebClientFlowAppService.getFlowOutputSteps_aroundBody18(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (LocalizationInfo) state[2], (String) state[3], (JoinPoint) state[4]);
  }
}
