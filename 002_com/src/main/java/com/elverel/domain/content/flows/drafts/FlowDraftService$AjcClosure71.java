/*
 * Lets around advice proceed into the six-argument renameDraft body: service, manager, user, draft
 * entity, a String and the join point, all from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure71 extends AroundClosure {
  public FlowDraftService$AjcClosure71(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Every slot is cast to a fixed type, so a wrong slot order shows up here as a
    // ClassCastException.
    return FlowDraftService.renameDraft_aroundBody70(
      ((FlowDraftService) state[0]), ((FlowDraftManager) state[1]), ((IAuthenticatedUser) state[2]), ((FlowDraftEntity) state[3]), ((String) state[4]), ((JoinPoint) state[5]));
  }
}
