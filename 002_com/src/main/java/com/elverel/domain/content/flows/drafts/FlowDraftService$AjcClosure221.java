/*
 * Replays a captured call to getFlowDraftsForInternalOperation_aroundBody220 for AspectJ around
 * advice, passing the body's result back unchanged.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure221 extends AroundClosure 
{
   public FlowDraftService$AjcClosure221(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // There are six state slots, in order: service, user, collection, two ints that are unboxed
      // here, and the join point. The layout must match the signature.
      return FlowDraftService.getFlowDraftsForInternalOperation_aroundBody220((FlowDraftService)state[0],
            (IAuthenticatedUser)state[1], (Collection)state[2], Conversions.intValue(state[3]),
            Conversions.intValue(state[4]), (JoinPoint)state[5]);
   }
}
