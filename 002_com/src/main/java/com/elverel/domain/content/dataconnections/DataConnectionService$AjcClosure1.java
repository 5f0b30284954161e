/*
 * Wraps a deferred findByWorkbookId_aroundBody0 call so around advice can resume it; the
 * constructor's array is kept as super.state and unpacked by run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure1 extends AroundClosure {
  public DataConnectionService$AjcClosure1(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Only the target instance comes from slot 0 of the array passed to run; the user, the int id
    // and the join point come from the stored array.
    return DataConnectionService.findByWorkbookId_aroundBody0((DataConnectionService)_state[0], ((IAuthenticatedUser)state[1]), Conversions.intValue(state[2]), ((JoinPoint)state[3]));
  }
}
