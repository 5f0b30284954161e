/*
 * Defers a findByFlowId_aroundBody14 call so around advice can proceed with it through run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure15 extends AroundClosure {
  public DataConnectionService$AjcClosure15(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Slots 0 and 1 are both cast to DataConnectionService and passed first; the flow id in slot 3
    // is unboxed with Conversions.intValue.
    return DataConnectionService.findByFlowId_aroundBody14((DataConnectionService)state[0], ((DataConnectionService)state[1]), ((IAuthenticatedUser)state[2]), Conversions.intValue(state[3]), ((JoinPoint)state[4]));
  }
}
