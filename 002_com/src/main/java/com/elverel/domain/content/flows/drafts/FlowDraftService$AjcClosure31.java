/*
 * Replays a captured call to getDraftById_aroundBody30 when AspectJ around advice proceeds, taking
 * all of its arguments from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure31 extends AroundClosure 
{
   public FlowDraftService$AjcClosure31(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // Slot 2 holds a boxed int that Conversions.intValue unboxes. The service, user and join
      // point fill slots 0, 1 and 3.
      return FlowDraftService.getDraftById_aroundBody30((FlowDraftService)state[0], (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]), (JoinPoint)state[3]);
   }
}
