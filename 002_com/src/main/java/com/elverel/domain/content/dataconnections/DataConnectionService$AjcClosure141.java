/*
 * Defers a findConnectionFlagsForWorkbookIds_aroundBody140 call until around advice resumes it
 * through run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure141 extends AroundClosure {
  public DataConnectionService$AjcClosure141(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // The instance, user, collection and join point are all read from the stored array in that
    // order.
    return DataConnectionService.findConnectionFlagsForWorkbookIds_aroundBody140((DataConnectionService)state[0], ((IAuthenticatedUser)state[1]), ((Collection)state[2]), ((JoinPoint)state[3]));
  }
}
