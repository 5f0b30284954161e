/*
 * Lets around advice proceed into the findByIdAllSites body numbered 160, which takes a user and
 * an int.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure161 extends AroundClosure {
  public FlowDraftService$AjcClosure161(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service comes from run's args[0]; the user, the unboxed int and the join point come from
    // state.
    return FlowDraftService.findByIdAllSites_aroundBody160((FlowDraftService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
  }
}
