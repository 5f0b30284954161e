/*
 * Replays a captured call to getDraftByLuid_aroundBody40 when AspectJ around advice proceeds,
 * reading all five arguments from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure41 extends AroundClosure 
{
   public FlowDraftService$AjcClosure41(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The slot order is service, user, string, FlowDraftAction, join point. The result passes
      // back to the advice unchanged.
      return FlowDraftService.getDraftByLuid_aroundBody40((FlowDraftService)state[0], (IAuthenticatedUser)state[1],
            (String)state[2], (FlowDraftAction)state[3], (JoinPoint)state[4]);
   }
}
