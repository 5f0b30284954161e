/*
 * Replays a captured call to deleteDraftsById_aroundBody20 for AspectJ around advice, and boxes
 * the int result so that run can return it as an Object.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure21 extends AroundClosure 
{
   public FlowDraftService$AjcClosure21(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // Conversions.intObject boxes the primitive int result. State holds the service, user, id
      // collection and join point in that order.
      return Conversions.intObject(FlowDraftService.deleteDraftsById_aroundBody20((FlowDraftService)state[0],
            (IAuthenticatedUser)state[1], (Collection)state[2], (JoinPoint)state[3]));
   }
}
