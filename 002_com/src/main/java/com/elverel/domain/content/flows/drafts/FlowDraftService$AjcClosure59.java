/*
 * Resumes publish's body from around advice, taking the service, user, publish params and join
 * point from the captured state array.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure59 extends AroundClosure {
  public FlowDraftService$AjcClosure59(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Any value the body returns passes through unchanged as run's Object result.
    return FlowDraftService.publish_aroundBody58(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), ((FlowDraftPublishParams) state[2]), ((JoinPoint) state[3]));
  }
}
