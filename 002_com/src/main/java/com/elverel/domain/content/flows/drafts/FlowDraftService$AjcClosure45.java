/*
 * Replays a captured call to getDraftByLuid_aroundBody44 for AspectJ around advice, and returns
 * the body's result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure45 extends AroundClosure 
{
   public FlowDraftService$AjcClosure45(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The service comes from the run arguments rather than state[0]. The user, string and join
      // point sit in slots 1 to 3.
      return FlowDraftService.getDraftByLuid_aroundBody44((FlowDraftService)args[0], (IAuthenticatedUser)state[1],
            (String)state[2], (JoinPoint)state[3]);
   }
}
