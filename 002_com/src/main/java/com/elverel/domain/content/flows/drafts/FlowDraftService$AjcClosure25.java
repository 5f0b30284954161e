/*
 * Replays a captured call to findDraftForFlow_aroundBody24 for AspectJ around advice, reading all
 * four arguments from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure25 extends AroundClosure 
{
   public FlowDraftService$AjcClosure25(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The slot order is service, user, string, join point. The result goes back to the advice
      // unchanged.
      return FlowDraftService.findDraftForFlow_aroundBody24((FlowDraftService)state[0],
            (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
   }
}
