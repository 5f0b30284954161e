/*
 * Replays a captured call to sessionCreatedForDraft_aroundBody208 for AspectJ around advice, and
 * returns null because the body returns nothing.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure209 extends AroundClosure 
{
   public FlowDraftService$AjcClosure209(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The target service comes from the run arguments rather than state[0], so the caller of run
      // chooses the instance. Slots 1 to 4 supply the other arguments.
      FlowDraftService.sessionCreatedForDraft_aroundBody208((FlowDraftService)args[0], (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
