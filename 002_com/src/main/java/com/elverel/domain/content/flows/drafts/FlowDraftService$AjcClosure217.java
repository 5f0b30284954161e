/*
 * Replays a captured call to sessionRemovedForDraft_aroundBody216 when AspectJ around advice
 * proceeds, taking all five arguments from its state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure217 extends AroundClosure 
{
   public FlowDraftService$AjcClosure217(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The int in slot 2 is stored boxed and is unboxed with Conversions.intValue before the
      // call. The join point sits in the last slot.
      FlowDraftService.sessionRemovedForDraft_aroundBody216((FlowDraftService)state[0],
            (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
