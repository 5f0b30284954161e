/*
 * Lets around advice proceed into the encryptFlowDraftExtract body numbered 178, which takes a
 * user and three Strings.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure179 extends AroundClosure {
  public FlowDraftService$AjcClosure179(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service comes from run's args[0]; the three Strings are passed from state slots 2 to 4
    // in order, with only a cast.
    return FlowDraftService.encryptFlowDraftExtract_aroundBody178((FlowDraftService)args[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
  }
}
