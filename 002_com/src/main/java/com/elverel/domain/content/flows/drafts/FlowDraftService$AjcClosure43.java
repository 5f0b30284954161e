/*
 * Replays a captured call to getDraftByLuid_aroundBody42 for AspectJ around advice, where state
 * carries two FlowDraftService references ahead of the other arguments.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure43 extends AroundClosure 
{
   public FlowDraftService$AjcClosure43(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // Slots 0 and 1 are both cast to FlowDraftService and passed as the first two arguments. The
      // user, string, action and join point follow.
      return FlowDraftService.getDraftByLuid_aroundBody42((FlowDraftService)state[0], (FlowDraftService)state[1],
            (IAuthenticatedUser)state[2], (String)state[3], (FlowDraftAction)state[4], (JoinPoint)state[5]);
   }
}
