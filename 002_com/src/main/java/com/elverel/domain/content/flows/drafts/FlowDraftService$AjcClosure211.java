/*
 * Replays a captured call to sessionCreatedForDraft_aroundBody210 when AspectJ around advice
 * proceeds, taking every argument from the state array.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure211 extends AroundClosure 
{
   public FlowDraftService$AjcClosure211(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // Slots 0 to 4 hold the service, user, boxed int, string and join point. The int is unboxed
      // before the call, and run returns null.
      FlowDraftService.sessionCreatedForDraft_aroundBody210((FlowDraftService)state[0],
            (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
