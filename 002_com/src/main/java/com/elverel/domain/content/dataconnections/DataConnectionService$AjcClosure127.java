/*
 * Keeps the arguments of a deferred getResourceForDataConnection_aroundBody126 call until run
 * resumes it.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure127 extends AroundClosure {
  public DataConnectionService$AjcClosure127(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // The instance comes from slot 0 of run's argument; the entity and join point come from the
    // stored state.
    return DataConnectionService.getResourceForDataConnection_aroundBody126((DataConnectionService)_state[0], ((com.elverel.domain.content.dataconnections.entity.DataConnection)state[1]), ((JoinPoint)state[2]));
  }
}
