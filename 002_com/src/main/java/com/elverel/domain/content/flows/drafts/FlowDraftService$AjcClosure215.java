/*
 * Replays a captured call to sessionRemovedForDraft_aroundBody214 for AspectJ around advice, and
 * returns null because the body returns nothing.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure215 extends AroundClosure 
{
   public FlowDraftService$AjcClosure215(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // Only the target service comes from the run arguments. The user, boxed int, string and join
      // point are read from state slots 1 to 4.
      FlowDraftService.sessionRemovedForDraft_aroundBody214((FlowDraftService)args[0], (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
