/*
 * Defers a getDataConnectionsCount_aroundBody148 call until around advice invokes run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure149 extends AroundClosure {
  public DataConnectionService$AjcClosure149(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // The int count is boxed by Conversions.intObject because run must return an Object. The
    // instance comes from run's argument and the id is unboxed from the stored state.
    return Conversions.intObject(DataConnectionService.getDataConnectionsCount_aroundBody148((DataConnectionService)_state[0], ((IAuthenticatedUser)state[1]), Conversions.intValue(state[2]), ((JoinPoint)state[3])));
  }
}
