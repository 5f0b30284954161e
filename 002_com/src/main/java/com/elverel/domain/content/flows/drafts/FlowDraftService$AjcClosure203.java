/*
 * Lets AspectJ around advice proceed into FlowDraftService.transferOwnership_aroundBody202 by
 * replaying the arguments it has captured; run returns null because the body returns nothing.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure203 extends AroundClosure 
{
   /**
    * The array becomes the closure's state, and it must be filled in the slot order that run
    * reads.
    */
   public FlowDraftService$AjcClosure203(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The service is taken from the run arguments, not state[0]. State slots 1 to 4 hold the
      // user, two ints and the join point.
      FlowDraftService.transferOwnership_aroundBody202((FlowDraftService)args[0], (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
