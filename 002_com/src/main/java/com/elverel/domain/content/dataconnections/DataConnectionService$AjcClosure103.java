/*
 * Defers a removePasswordForDataConnectionsOwnedByUser_aroundBody102 call until around advice
 * invokes run, which unpacks the saved arguments.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure103 extends AroundClosure {
  public DataConnectionService$AjcClosure103(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Slot 0 is read from the array passed to run and the rest from the stored state;
    // Conversions.intValue unboxes the id.
    DataConnectionService.removePasswordForDataConnectionsOwnedByUser_aroundBody102((DataConnectionService)_state[0], ((IAuthenticatedUser)state[1]), Conversions.intValue(state[2]), ((JoinPoint)state[3]));
    // The body returns nothing, so run yields null to fill its Object result.
    return null;
  }
}
