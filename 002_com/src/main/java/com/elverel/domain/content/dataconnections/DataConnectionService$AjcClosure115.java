/*
 * Defers an updateDataConnectionsAfterExtractRemoval_aroundBody114 call until around advice
 * invokes run.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure115 extends AroundClosure {
  public DataConnectionService$AjcClosure115(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // All slots come from the stored array; the Integer is passed through boxed and null is
    // returned.
    DataConnectionService.updateDataConnectionsAfterExtractRemoval_aroundBody114((DataConnectionService)state[0], ((Integer)state[1]), ((JoinPoint)state[2]));
    return null;
  }
}
