/*
 * Closure for getFlowDraftsCountForProjects. When the advice proceeds, it calls the static body
 * with every value taken from captured state, including the service at index zero.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure103 extends AroundClosure {

   public FlowDraftService$AjcClosure103(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      // The primitive int count is boxed into an Integer so it can pass through run's Object
      // return type.
      return Conversions.intObject(FlowDraftService.getFlowDraftsCountForProjects_aroundBody102((FlowDraftService)state[0],
            (IAuthenticatedUser)state[1], (Collection)state[2], (JoinPoint)state[3]));
   }
}
