/*
 * Closure behind around advice on deleteDraftByLuid. Run invokes the static body with the user,
 * the luid string and the join point, and returns the body's boolean result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure11 extends AroundClosure {

   public FlowDraftService$AjcClosure11(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver is taken from run's args[0], not from state. The boolean is boxed because run
      // returns Object.
      return Conversions.booleanObject(FlowDraftService.deleteDraftByLuid_aroundBody10((FlowDraftService)args[0],
            (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]));
   }
}
