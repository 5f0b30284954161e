/*
 * Lets around advice proceed into updateDraftAfterPublish's body with six captured values:
 * service, manager, user, draft entity, flow and join point.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure55 extends AroundClosure {
  public FlowDraftService$AjcClosure55(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The call is a plain statement, so its effects are seen only through what the body changes,
    // and the advice receives null.
    FlowDraftService.updateDraftAfterPublish_aroundBody54(
      ((FlowDraftService) state[0]), ((FlowDraftManager) state[1]), ((IAuthenticatedUser) state[2]), ((FlowDraftEntity) state[3]), ((IFlow) state[4]), ((JoinPoint) state[5]));
    return null;
  }
}
