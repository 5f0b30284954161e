/*
 * Replays a captured call to sessionCreatedForDraft_aroundBody206 when AspectJ around advice
 * proceeds, reading every argument from its state array.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure207 extends AroundClosure 
{
   public FlowDraftService$AjcClosure207(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // There are six slots, in order: service, draft manager, user, boxed int, string and join
      // point. If the array layout does not match this signature, a cast fails.
      FlowDraftService.sessionCreatedForDraft_aroundBody206((FlowDraftService)state[0], (FlowDraftManager)state[1],
            (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
      return null;
   }
}
