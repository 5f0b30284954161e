/*
 * Lets around advice proceed into the deleteDraftsById body, which takes a user and a Collection.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure19 extends AroundClosure {
  public FlowDraftService$AjcClosure19(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service comes from run's args[0]; the Collection is passed from state[2] as a raw type,
    // and the int result is boxed with intObject.
    return Conversions.intObject(FlowDraftService.deleteDraftsById_aroundBody18((FlowDraftService)args[0], (IAuthenticatedUser)state[1], (Collection)state[2], (JoinPoint)state[3]));
  }
}
