/*
 * Replays a captured call to getDraftsByIdsInternal_aroundBody34 for AspectJ around advice, taking
 * every argument from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure35 extends AroundClosure 
{
   public FlowDraftService$AjcClosure35(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The slots hold the service, user, collection and join point in that order. The collection
      // is passed through as a raw Collection.
      return FlowDraftService.getDraftsByIdsInternal_aroundBody34((FlowDraftService)state[0],
            (IAuthenticatedUser)state[1], (Collection)state[2], (JoinPoint)state[3]);
   }
}
