/*
 * Replays a captured call to findDraftForFlow_aroundBody22 for AspectJ around advice, and returns
 * the body's result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure23 extends AroundClosure 
{
   public FlowDraftService$AjcClosure23(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The service comes from the run arguments rather than state[0]. State supplies the user,
      // string and join point in slots 1 to 3.
      return FlowDraftService.findDraftForFlow_aroundBody22((FlowDraftService)args[0], (IAuthenticatedUser)state[1],
            (String)state[2], (JoinPoint)state[3]);
   }
}
