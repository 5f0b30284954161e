/*
 * Replays a captured call to getFlowDraftsForInternalOperation_aroundBody218 for AspectJ around
 * advice, and hands the body's result straight back from run.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure219 extends AroundClosure 
{
   public FlowDraftService$AjcClosure219(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The service is read from the run arguments, not state[0]. Slots 1 to 5 carry the user, id
      // collection, two boxed ints and the join point.
      return FlowDraftService.getFlowDraftsForInternalOperation_aroundBody218((FlowDraftService)args[0],
            (IAuthenticatedUser)state[1], (Collection)state[2], Conversions.intValue(state[3]),
            Conversions.intValue(state[4]), (JoinPoint)state[5]);
   }
}
