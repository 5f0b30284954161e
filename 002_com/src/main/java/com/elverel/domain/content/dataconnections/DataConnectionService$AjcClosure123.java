/*
 * Keeps the arguments of a deferred getResourceForDataConnection_aroundBody122 call for around
 * advice to resume with run.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure123 extends AroundClosure {
  public DataConnectionService$AjcClosure123(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Two DataConnectionService slots come first, then the DataConnection entity and join point,
    // all from the stored array.
    return DataConnectionService.getResourceForDataConnection_aroundBody122((DataConnectionService)state[0], ((DataConnectionService)state[1]), ((com.elverel.domain.content.dataconnections.entity.DataConnection)state[2]), ((JoinPoint)state[3]));
  }
}
