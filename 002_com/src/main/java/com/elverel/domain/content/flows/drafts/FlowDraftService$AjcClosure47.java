/*
 * Replays a captured call to getDraftByLuid_aroundBody46 for AspectJ around advice, with all four
 * arguments taken from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure47 extends AroundClosure 
{
   public FlowDraftService$AjcClosure47(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The slot order is service, user, string, join point. Unlike the five-slot variants, this
      // call passes no FlowDraftAction.
      return FlowDraftService.getDraftByLuid_aroundBody46((FlowDraftService)state[0], (IAuthenticatedUser)state[1],
            (String)state[2], (JoinPoint)state[3]);
   }
}
