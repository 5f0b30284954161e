/*
 * Closure for deleteDraftByLuid that takes the service, the user, the luid string and the join
 * point from captured state when around advice proceeds.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure13 extends AroundClosure {

   public FlowDraftService$AjcClosure13(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      // Unlike a variant reading args[0], every value comes from state. The boolean result is
      // boxed for run's Object return.
      return Conversions.booleanObject(FlowDraftService.deleteDraftByLuid_aroundBody12((FlowDraftService)state[0],
            (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]));
   }
}
