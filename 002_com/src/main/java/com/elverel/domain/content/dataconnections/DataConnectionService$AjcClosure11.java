/*
 * Defers a findByFlowId_aroundBody10 call so around advice can proceed with it through run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure11 extends AroundClosure {
  public DataConnectionService$AjcClosure11(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // All slots come from the stored array. The flow id is unboxed with Conversions.intValue, so
    // slot 2 must hold a boxed number.
    return DataConnectionService.findByFlowId_aroundBody10((DataConnectionService)state[0], ((IAuthenticatedUser)state[1]), Conversions.intValue(state[2]), ((JoinPoint)state[3]));
  }
}
