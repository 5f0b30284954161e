/*
 * Replays a captured call to getDraftById_aroundBody28 for AspectJ around advice, and returns its
 * result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure29 extends AroundClosure 
{
   public FlowDraftService$AjcClosure29(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The service comes from the run arguments, not state[0]. The id in slot 2 is stored boxed
      // and is unboxed with Conversions.intValue.
      return FlowDraftService.getDraftById_aroundBody28((FlowDraftService)args[0], (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]), (JoinPoint)state[3]);
   }
}
