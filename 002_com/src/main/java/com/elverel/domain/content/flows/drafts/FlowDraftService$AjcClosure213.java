/*
 * Replays a captured call to sessionRemovedForDraft_aroundBody212 for AspectJ around advice,
 * passing the manager and draft entity held in state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure213 extends AroundClosure 
{
   public FlowDraftService$AjcClosure213(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The state order is service, manager, entity, join point. A layout that differs would throw
      // ClassCastException at these casts, and run returns null.
      FlowDraftService.sessionRemovedForDraft_aroundBody212((FlowDraftService)state[0], (FlowDraftManager)state[1],
            (FlowDraftEntity)state[2], (JoinPoint)state[3]);
      return null;
   }
}
