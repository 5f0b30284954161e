/*
 * Closure behind around advice on getFlowDraftsCountForProjects. When the advice proceeds, run
 * hands the user, the project collection and the join point to the static body and returns its
 * count.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure101 extends AroundClosure {

   public FlowDraftService$AjcClosure101(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      // The service is read from run's args[0] rather than from state[0]. The int result is boxed
      // as an Integer because run must return Object.
      return Conversions.intObject(FlowDraftService.getFlowDraftsCountForProjects_aroundBody100((FlowDraftService)args[0],
            (IAuthenticatedUser)state[1], (Collection)state[2], (JoinPoint)state[3]));
   }
}
