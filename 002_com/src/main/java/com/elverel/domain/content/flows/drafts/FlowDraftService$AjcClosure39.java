/*
 * Replays a captured call to getDraftByLuid_aroundBody38 for AspectJ around advice, and returns
 * its result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure39 extends AroundClosure 
{
   public FlowDraftService$AjcClosure39(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The service comes from the run arguments, not state[0]. Slots 1 to 4 give the user,
      // string, FlowDraftAction and join point.
      return FlowDraftService.getDraftByLuid_aroundBody38((FlowDraftService)args[0], (IAuthenticatedUser)state[1],
            (String)state[2], (FlowDraftAction)state[3], (JoinPoint)state[4]);
   }
}
