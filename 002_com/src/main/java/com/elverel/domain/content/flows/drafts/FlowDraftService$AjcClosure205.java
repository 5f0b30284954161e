/*
 * Lets AspectJ around advice proceed into transferOwnership_aroundBody204 by unpacking the
 * arguments held in its state array when run is called.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure205 extends AroundClosure 
{
   public FlowDraftService$AjcClosure205(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The slot order is fixed: service, user, two boxed ints that are unboxed here, then the
      // join point. Run returns null because the body returns nothing.
      FlowDraftService.transferOwnership_aroundBody204((FlowDraftService)state[0], (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
