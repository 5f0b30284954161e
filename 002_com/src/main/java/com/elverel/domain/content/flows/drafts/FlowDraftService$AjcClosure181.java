/*
 * Lets around advice proceed into the encryptFlowDraftExtract body numbered 180, taking the
 * service and every argument from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure181 extends AroundClosure {
  public FlowDraftService$AjcClosure181(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The Object result is passed back as it is, and state slot 5 carries the join point.
    return FlowDraftService.encryptFlowDraftExtract_aroundBody180((FlowDraftService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
  }
}
