/*
 * Resumes publish's body from around advice for a user and FlowDraftPublishParams, passing the
 * body's result back.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure57 extends AroundClosure {
  public FlowDraftService$AjcClosure57(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Unlike the captured values, the receiving service is taken from run's args[0].
    return FlowDraftService.publish_aroundBody56(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), ((FlowDraftPublishParams) state[2]), ((JoinPoint) state[3]));
  }
}
