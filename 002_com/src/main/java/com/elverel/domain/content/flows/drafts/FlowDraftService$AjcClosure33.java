/*
 * Replays a captured call to getDraftsByIdsInternal_aroundBody32 for AspectJ around advice, and
 * returns its result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure33 extends AroundClosure 
{
   public FlowDraftService$AjcClosure33(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The service is read from the run arguments rather than state[0]. The user, collection and
      // join point come from state slots 1 to 3.
      return FlowDraftService.getDraftsByIdsInternal_aroundBody32((FlowDraftService)args[0],
            (IAuthenticatedUser)state[1], (Collection)state[2], (JoinPoint)state[3]);
   }
}
