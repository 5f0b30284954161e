/*
 * Defers a removePasswordForDataConnectionsOwnedByUser_aroundBody104 call until around advice
 * invokes run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure105 extends AroundClosure {
  public DataConnectionService$AjcClosure105(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // All four slots come from the stored array, with the id unboxed to int by
    // Conversions.intValue.
    DataConnectionService.removePasswordForDataConnectionsOwnedByUser_aroundBody104((DataConnectionService)state[0], ((IAuthenticatedUser)state[1]), Conversions.intValue(state[2]), ((JoinPoint)state[3]));
    // The body has no result, so null is returned to satisfy run's Object return type.
    return null;
  }
}
