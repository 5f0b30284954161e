/*
 * Lets around advice proceed into the findByIdAllSites body numbered 162, taking the service and
 * every argument from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure163 extends AroundClosure {
  public FlowDraftService$AjcClosure163(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // run's args parameter is not used here, unlike the closure for body 160, which reads the
    // service from args[0].
    return FlowDraftService.findByIdAllSites_aroundBody162((FlowDraftService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
  }
}
