/*
 * Lets around advice proceed into the deleteDraftById body numbered 16, with every argument drawn
 * from the captured state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure17 extends AroundClosure {
  public FlowDraftService$AjcClosure17(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // state[0] supplies the service, so unlike the closure for body 14 this does not read run's
    // args.
    FlowDraftService.deleteDraftById_aroundBody16((FlowDraftService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    // The body is void, so null is returned as run's Object result.
    return null;
  }
}
