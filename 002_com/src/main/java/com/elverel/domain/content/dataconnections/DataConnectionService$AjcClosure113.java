/*
 * Defers an updateDataConnectionsAfterExtractRemoval_aroundBody112 call until around advice
 * invokes run.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure113 extends AroundClosure {
  public DataConnectionService$AjcClosure113(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Slot 0 comes from run's argument. Slot 1 is passed on as a boxed Integer, not unboxed, so it
    // may be null.
    DataConnectionService.updateDataConnectionsAfterExtractRemoval_aroundBody112((DataConnectionService)_state[0], ((Integer)state[1]), ((JoinPoint)state[2]));
    return null;
  }
}
